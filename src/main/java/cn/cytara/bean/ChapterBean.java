/*
 * Read-only summary of one chapter: id, cover, title, categoryName and three counters. No field
 * has a setter, so values come only from outside the class.
 */
package cn.cytara.bean;

public class ChapterBean {
    private int id;
    private String cover;
    private String title;
    private String categoryName;
    /**
     * The counters are ints, so an absent value reads as 0, not null.
     */
    private int commentNum;
    private int collectNum;
    private int browseNum;

    public int getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public int getBrowseNum() {
        return browseNum;
    }
}
