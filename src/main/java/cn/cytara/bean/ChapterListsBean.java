/*
 * Status code with a list of ChapterBean summaries, null until filled.
 */
package cn.cytara.bean;

import java.util.List;

public class ChapterListsBean {
    private int code;
    private List<ChapterBean> data;

    public int getCode() {
        return code;
    }

    public List<ChapterBean> getData() {
        return data;
    }
}
