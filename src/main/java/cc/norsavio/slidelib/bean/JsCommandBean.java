/*
 * Write-only holder of a command name, its value and an id; it has setters only, and value must
 * already be text.
 */
package cc.norsavio.slidelib.bean;

/**
 * Command payload: {command, value, id}.
 */
public class JsCommandBean {
    private String command;
    private String value;
    private String id;

    public void setCommand(String command) {
        this.command = command;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setId(String id) {
        this.id = id;
    }
}
