/*
 * Carries the pieces of a shared link: title, url, two image urls, a path and a description. With
 * getters only, each field reads as null unless filled directly.
 */
package cc.norsavio.sharelib.bean;

/**
 * @Description: 分享出去的链接数据
 */
public class ShareDataBean {
    private String title;
    private String url;
    private String imgUrl;
    private String mpImgUrl;
    private String path;
    private String desc;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMpImgUrl() {
        return mpImgUrl;
    }

    public String getPath() {
        return path;
    }

    public String getDesc() {
        return desc;
    }
}
