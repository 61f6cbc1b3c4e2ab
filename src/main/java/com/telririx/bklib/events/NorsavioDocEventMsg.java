package com.telririx.bklib.events;

/**
 * A cloud document with this key was created, changed or deleted.
 */
public class NorsavioDocEventMsg {
    public enum Type {
        INSERT, UPDATE, DEL
    }

    private Type type;
    private String key;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
