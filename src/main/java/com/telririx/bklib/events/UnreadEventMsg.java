package com.telririx.bklib.events;

/**
 * Number of unread customer-service messages.
 */
public class UnreadEventMsg {
    private int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
