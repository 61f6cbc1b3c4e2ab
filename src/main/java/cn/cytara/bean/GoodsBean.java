/*
 * One goods item, used by the search, selection, collection and recommendation lists and by
 * HomeSelectsBean. Its id, cover, title, createTime, counters and the ints vip and gold are read
 * only.
 */
package cn.cytara.bean;

public class GoodsBean {
    private int id;
    /**
     * Unlike the other fields, width and height have setters, so they can be written after the
     * rest is filled.
     */
    private int width;
    private int height;
    private String cover;
    private String title;
    private String createTime;
    private int browseNum;
    private int downNum;
    private int collectNum;
    private int vip;
    private int gold;

    public int getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getBrowseNum() {
        return browseNum;
    }

    public int getDownNum() {
        return downNum;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public int getVip() {
        return vip;
    }

    public int getGold() {
        return gold;
    }
}
