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

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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
