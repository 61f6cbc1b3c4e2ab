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

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public int getPromptTokens() {
        return promptTokens;
    }

    public void setPromptTokens(int promptTokens) {
        this.promptTokens = promptTokens;
    }

    public List<LlmMessageBean> getMessages() {
        return messages;
    }

    public void setMessages(List<LlmMessageBean> messages) {
        this.messages = messages;
    }
}
