/*
 * Describes one content entry of a chapter: its id, name, an int isFree flag, a duration kept as a
 * string, a videoUrl and a student count that setStuNum can change in place.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;

public class CourseChapterContentsBean implements Serializable {
    private int id;
    private String name;
    private int isFree;
    private String duration;
    private int stuNum;
    /** The content's video, which CourseDetailsActivity.setContents hands to the player. */
    private String videoUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsFree() {
        return isFree;
    }

    public String getDuration() {
        return duration;
    }

    public int getStuNum() {
        return stuNum;
    }

    public void setStuNum(int stuNum) {
        this.stuNum = stuNum;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
