/*
 * Plain mutable holder for a slide's JSON text and four Long values; it does no checking or
 * conversion of its own.
 */
package cc.norsavio.slideextlib.bean;

public class SlideDataBean {
    private String jsonData;
    /**
     * These Long fields start at 0 rather than null, but the setters accept null, so a getter can
     * still return null after a set.
     */
    private Long timeStamp = 0L;
    private Long pos = 0L;
    private Long prev = 0L;
    private Long ver = 0L;

    public SlideDataBean() {
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Long getPos() {
        return pos;
    }

    public void setPos(Long pos) {
        this.pos = pos;
    }

    public Long getPrev() {
        return prev;
    }

    public void setPrev(Long prev) {
        this.prev = prev;
    }

    public Long getVer() {
        return ver;
    }

    public void setVer(Long ver) {
        this.ver = ver;
    }
}
