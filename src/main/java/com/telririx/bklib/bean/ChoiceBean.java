/*
 * Carries one choice entry, made of a reason string, a long index and a nested ChoiceMessageBean,
 * each stored and returned as given.
 */
package com.telririx.bklib.bean;

public class ChoiceBean {
    /**
     * The underscore is kept in the accessor names, so JavaBeans property naming exposes this
     * property as finish_reason rather than finishReason.
     */
    private String finish_reason;
    private long index;
    private ChoiceMessageBean message;

    public String getFinish_reason() {
        return finish_reason;
    }

    public void setFinish_reason(String finish_reason) {
        this.finish_reason = finish_reason;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public ChoiceMessageBean getMessage() {
        return message;
    }

    public void setMessage(ChoiceMessageBean message) {
        this.message = message;
    }
}
