package cc.norsavio.converter;

public final class R {

    private R() {
        
    }
}
