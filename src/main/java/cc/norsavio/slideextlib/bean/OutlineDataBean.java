/*
 * Holds an outline mark with a timeStamp and a ver that start at 0L rather than null, so they
 * unbox without a NullPointerException unless a caller sets null.
 */
package cc.norsavio.slideextlib.bean;

/**
 * 大纲数据记录，Long 字段同 SlideDataBean 从 0L 开始
 */
public class OutlineDataBean {
    private String mark;
    private Long timeStamp = 0L;
    private Long ver = 0L;

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Long getVer() {
        return ver;
    }

    public void setVer(Long ver) {
        this.ver = ver;
    }
}
