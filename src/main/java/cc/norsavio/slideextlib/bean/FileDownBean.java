/*
 * Describes one download as four settable strings; nothing here validates or joins them, and each
 * reads as null until set.
 */
package cc.norsavio.slideextlib.bean;

/**
 * 下载文件：类型、地址、保存目录、文件名
 */
public class FileDownBean {
    private String type;
    private String url;
    private String basePath;
    private String fileName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
