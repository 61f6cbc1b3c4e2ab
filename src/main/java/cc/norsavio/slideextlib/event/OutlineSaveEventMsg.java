/*
 * Carries a save notice with a type, a key, mkey, a cloud flag and a boxed version. Type has the
 * single value CHANGE, and version starts null, so receivers must check it before unboxing. Each
 * field is filled through its own setter.
 */
package cc.norsavio.slideextlib.event;

/**
 * Posted when an outline document's data was saved; mkey is the backup key set while it is
 * handled.
 */
public class OutlineSaveEventMsg {
    public enum Type {
        CHANGE
    }

    private Type type;
    private String key;
    private String mkey;
    private boolean cloud;
    private Long version;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMkey() {
        return mkey;
    }

    public void setMkey(String mkey) {
        this.mkey = mkey;
    }

    public boolean isCloud() {
        return cloud;
    }

    public void setCloud(boolean cloud) {
        this.cloud = cloud;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
