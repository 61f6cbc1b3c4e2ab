/*
 * A mutable holder for one int type, zero until set.
 */
package com.telririx.bklib.events;

public class CommonEventMsg {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
