package com.telririx.bklib.bean;

public class TemplatePageDataBean {
    // id and background are read from this bean's JSON (SlideEditorActivity -> generatePageData)
    private String id;
    private com.google.gson.JsonObject background;
    private String elements;

    public String getElements() {
        return elements;
    }

    public void setElements(String elements) {
        this.elements = elements;
    }
}
