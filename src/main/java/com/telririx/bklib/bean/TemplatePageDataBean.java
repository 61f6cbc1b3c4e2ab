package com.telririx.bklib.bean;

public class TemplatePageDataBean {
    private String elements;

    public String getElements() {
        return elements;
    }

    public void setElements(String elements) {
        this.elements = elements;
    }
}
