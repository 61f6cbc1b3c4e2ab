/*
 * Public fields set directly by the caller; ShareDialog reads title, url and SUMMARY.
 */
package cn.cytara.bean;

public class ShareBean {
    public String title;
    public String SUMMARY;
    public String IMAGE_URL;
    public String url;
}
