/*
 * Describes one share target with an order index, an int resource, package and activity names and
 * a label; the natural order is by idx alone.
 */
package cc.norsavio.sharelib.bean;

/**
 * @Description: 分享图标（目标应用），按idx排序
 */
public class ShareIconBean implements Comparable<ShareIconBean> {
    private int idx;
    private int res;
    private String packageName;
    private String actName;
    private String name;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Integer.compare avoids the overflow that idx - o.idx could hit, and idx 2 sorts before 5;
     * equal idx gives 0, and Collections.sort is stable, so ties keep their input order.
     */
    @Override
    public int compareTo(ShareIconBean o) {
        return Integer.compare(idx, o.idx);
    }
}
