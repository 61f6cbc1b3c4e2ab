/*
 * Holds one document row that greenDAO maps to its own table through @Entity, one column per
 * field. The boxed fields (id, userId, cloudId) can hold NULL. The primitive ones become NOT NULL
 * columns and read back as 0 or false when never set. When a field is added,
 * MigrationHelper.migrate carries the old rows into the rebuilt table and fills a new NOT NULL
 * column with 0, or an empty string for TEXT.
 */
package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class NorsavioDoc {

    /**
     * Left null on a new object so SQLite assigns the key on insert; with autoincrement SQLite
     * never hands out a key again after its row is deleted.
     */
    @Id(autoincrement = true)
    private Long id;
    private String key;
    private String name;
    private int type;
    private String mkey;
    private long prev;
    private long position;
    private long ver;
    private long tokens;
    private long folderId;
    private Long userId;
    private Long cloudId;
    private boolean status;
    private boolean localStatus;
    private long createTime;
    private long updateTime;

    /**
     * Takes every column in declaration order; prev, position, ver, tokens and folderId are five
     * adjacent long parameters, so passing (…, 3, 1, …) where (…, 1, 3, …) was meant still
     * compiles and is stored without complaint.
     */
    public NorsavioDoc(Long id, String key, String name, int type, String mkey, long prev, long position, long ver, long tokens, long folderId, Long userId, Long cloudId, boolean status, boolean localStatus, long createTime, long updateTime) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.type = type;
        this.mkey = mkey;
        this.prev = prev;
        this.position = position;
        this.ver = ver;
        this.tokens = tokens;
        this.folderId = folderId;
        this.userId = userId;
        this.cloudId = cloudId;
        this.status = status;
        this.localStatus = localStatus;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Leaves id, userId and cloudId null, every primitive long 0 and both booleans false, so a row
     * saved straight from here gets only a generated key.
     */
    public NorsavioDoc() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMkey() {
        return this.mkey;
    }

    public void setMkey(String mkey) {
        this.mkey = mkey;
    }

    public long getPrev() {
        return this.prev;
    }

    public void setPrev(long prev) {
        this.prev = prev;
    }

    public long getPosition() {
        return this.position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getVer() {
        return this.ver;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }

    public long getTokens() {
        return this.tokens;
    }

    public void setTokens(long tokens) {
        this.tokens = tokens;
    }

    public long getFolderId() {
        return this.folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    /**
     * Returns null for a row saved without an owner, and unboxing that into a long throws
     * NullPointerException; getCloudId behaves the same way.
     */
    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getCloudId() {
        return this.cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

    public boolean getStatus() {
        return this.status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean getLocalStatus() {
        return this.localStatus;
    }

    public void setLocalStatus(boolean localStatus) {
        this.localStatus = localStatus;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
