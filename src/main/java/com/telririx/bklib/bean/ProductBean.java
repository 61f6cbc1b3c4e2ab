/*
 * Describes one product as a serializable record that can nest further ProductBean instances
 * through recommends, alongside image lists, a video string and BannerItemBean albums. Only
 * imgUrl, colNum and isCollect have setters, so a caller can change those three in place while the
 * rest stays as filled.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;
import java.util.List;

public class ProductBean implements Serializable {
    private int id;
    private String title;
    private String imgUrl;
    private int broNum;
    private int colNum;
    private List<String> imgs;
    private String video;
    private List<BannerItemBean> albums;
    /**
     * A list of the same type, so serializing a product also serializes every recommended product
     * it reaches.
     */
    private List<ProductBean> recommends;
    private boolean isCollect;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getBroNum() {
        return broNum;
    }

    public int getColNum() {
        return colNum;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getVideo() {
        return video;
    }

    public List<BannerItemBean> getAlbums() {
        return albums;
    }

    public List<ProductBean> getRecommends() {
        return recommends;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }
}
