/*
 * Maps a user row to a greenDAO table, pairing a locally assigned id with unionID, nickname and an
 * int type.
 */
package cc.norsavio.dblib.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class NorsavioUser {

    @Id
    private Long id;
    /**
     * unionID carries no unique constraint here, so the same value can sit in several rows.
     */
    private String unionID;
    private String nickname;
    /**
     * Primitive, so a user saved without a type reads back as 0.
     */
    private int type;

    public NorsavioUser(Long id, String unionID, String nickname, int type) {
        this.id = id;
        this.unionID = unionID;
        this.nickname = nickname;
        this.type = type;
    }

    public NorsavioUser() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUnionID() {
        return this.unionID;
    }

    public void setUnionID(String unionID) {
        this.unionID = unionID;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
