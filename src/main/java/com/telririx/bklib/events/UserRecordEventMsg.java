/*
 * Holds one Type, whose only value is TOKENS; null until setType.
 */
package com.telririx.bklib.events;

public class UserRecordEventMsg {
    public enum Type {
        TOKENS
    }

    private Type type;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
