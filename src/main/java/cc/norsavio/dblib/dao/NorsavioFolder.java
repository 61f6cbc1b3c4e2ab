/*
 * Describes a folder row in a greenDAO table, with a name, an owner id and a cloud id that may
 * both be absent, and two timestamps.
 */
package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class NorsavioFolder {

    /**
     * Unlike NorsavioDoc there is no autoincrement flag: a null id still lets SQLite choose one on
     * insert, but after the highest row is deleted its id can be handed out again.
     */
    @Id
    private Long id;
    private String name;
    /**
     * userId and cloudId are boxed so NULL survives a round trip; callers must null-check before
     * unboxing.
     */
    private Long userId;
    private Long cloudId;
    /**
     * createTime and updateTime are primitive, so they read back as 0 when never set.
     */
    private long createTime;
    private long updateTime;

    public NorsavioFolder(Long id, String name, Long userId, Long cloudId, long createTime, long updateTime) {
        this.id = id;
        this.name = name;
        this.userId = userId;
        this.cloudId = cloudId;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public NorsavioFolder() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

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
