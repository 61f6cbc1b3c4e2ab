/*
 * Forms a tree in which each node holds one mark string and an optional list of child nodes of the
 * same type; contents stays null until set, so code walking the tree must check it.
 */
package cc.norsavio.slideextlib.bean;

import java.util.List;

/**
 * 大纲的一行（markdown），主题行下挂章节行
 */
public class GenerateDataBean {
    private String mark;
    private List<GenerateDataBean> contents;

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public List<GenerateDataBean> getContents() {
        return contents;
    }

    public void setContents(List<GenerateDataBean> contents) {
        this.contents = contents;
    }
}
