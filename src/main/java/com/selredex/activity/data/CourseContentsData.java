/*
 * Holds a chapter name paired with its CourseChapterContentsBean payload, as a plain mutable
 * holder with one getter and one setter for each field and no other logic.
 */
package com.selredex.activity.data;

import com.telririx.bklib.bean.CourseChapterContentsBean;

public class CourseContentsData {
    private String chapterName;
    private CourseChapterContentsBean data;

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public CourseChapterContentsBean getData() {
        return data;
    }

    public void setData(CourseChapterContentsBean data) {
        this.data = data;
    }
}
