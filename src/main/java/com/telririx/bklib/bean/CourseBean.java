/*
 * Describes one course as a serializable object graph: the course holds its LecturerBean and an
 * ordered list of ChapterBean, and each chapter holds its own list of CourseChapterContentsBean
 * entries. Java serialization needs every object it reaches from a CourseBean to be Serializable,
 * and every nested type here implements it. Only imgUrl and isBuy have setters; every other field
 * is written only by reflection or deserialization.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;
import java.util.List;

public class CourseBean implements Serializable {
    private int id;
    private String name;
    private String imgUrl;
    /**
     * Stored as a float, so a price such as 19.9 is held as about 19.8999996; round it before
     * display or comparison.
     */
    private float price;
    private int isVip;
    private int stuNum;
    private int colNum;
    private boolean isBuy;
    private LecturerBean lecturer;
    private List<ChapterBean> chapters;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public int getIsVip() {
        return isVip;
    }

    public int getStuNum() {
        return stuNum;
    }

    public int getColNum() {
        return colNum;
    }

    public boolean isBuy() {
        return isBuy;
    }

    public void setBuy(boolean isBuy) {
        this.isBuy = isBuy;
    }

    public LecturerBean getLecturer() {
        return lecturer;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this course.
     */
    public List<ChapterBean> getChapters() {
        return chapters;
    }

    public static class LecturerBean implements Serializable {
        private String name;
        private String brief;
        private String imgUrl;

        public String getName() {
            return name;
        }

        public String getBrief() {
            return brief;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }

    public static class ChapterBean implements Serializable {
        private String name;
        private List<CourseChapterContentsBean> contents;

        public String getName() {
            return name;
        }

        public List<CourseChapterContentsBean> getContents() {
            return contents;
        }
    }
}
