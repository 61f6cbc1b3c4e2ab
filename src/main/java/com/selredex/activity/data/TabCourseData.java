package com.selredex.activity.data;

import com.telririx.bklib.bean.CourseBean;

/**
 * A course page tab: its title and the course.
 */
public class TabCourseData {
    private String title;
    private CourseBean data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CourseBean getData() {
        return data;
    }

    public void setData(CourseBean data) {
        this.data = data;
    }
}
