/*
 * Holds the strings model, platform, uri and prompt, an int promptTokens and a list of
 * LlmMessageBean; the list getter returns the stored reference, so callers can edit messages in
 * place through setContent.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class LlmBean {
    private String model;
    private String platform;
    private String uri;
    private String prompt;
    private int promptTokens;
    private List<LlmMessageBean> messages;

    public String getModel() {
        return model;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUri() {
        return uri;
    }

    public String getPrompt() {
        return prompt;
    }

    public int getPromptTokens() {
        return promptTokens;
    }

    public List<LlmMessageBean> getMessages() {
        return messages;
    }
}
