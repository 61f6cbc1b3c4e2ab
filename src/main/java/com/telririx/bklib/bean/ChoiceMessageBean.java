/*
 * Holds one message with a role and content; only content has a getter.
 */
package com.telririx.bklib.bean;

public class ChoiceMessageBean {
    private String role;
    private String content;

    public String getContent() {
        return content;
    }
}
