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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getMpImgUrl() {
        return mpImgUrl;
    }

    public void setMpImgUrl(String mpImgUrl) {
        this.mpImgUrl = mpImgUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
