package cc.norsavio.oslib;

public final class R {
    private R(){

    }
}
