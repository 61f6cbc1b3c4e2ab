/*
 * Keeps one search entry per row in a greenDAO table: a name, an optional owner and a creation
 * time.
 */
package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class NorsavioSearch {

    /**
     * Null on a new object so SQLite assigns the key; name carries no unique constraint, so saving
     * the same name twice yields two rows.
     */
    @Id
    private Long id;
    private String name;
    private Long userId;
    private long createTime;

    public NorsavioSearch(Long id, String name, Long userId, long createTime) {
        this.id = id;
        this.name = name;
        this.userId = userId;
        this.createTime = createTime;
    }

    public NorsavioSearch() {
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

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
