/*
 * Pairs a role with content; only content can be read or replaced.
 */
package com.telririx.bklib.bean;

public class LlmMessageBean {
    private String role;
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
