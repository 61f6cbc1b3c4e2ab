package com.telririx.bklib.events;

/**
 * Posted when the server answers stateCode 60009 (token expired); type 4444.
 */
public class ExpiredEventMsg {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
