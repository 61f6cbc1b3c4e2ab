package cc.norsavio.slideextlib.event;

/**
 * Posted when an editor needs a signed-in user (LOGIN).
 */
public class SlideUserEventMsg {
    public enum Type {
        LOGIN
    }

    private Type type;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
