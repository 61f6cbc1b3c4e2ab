package com.selredex.activity.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A folder documents are saved in; it ends with "/" so a file name can follow it.
 */
@Entity
public class BasePath {

    @Id
    private Long id;
    private String basePath;

    public BasePath(Long id, String basePath) {
        this.id = id;
        this.basePath = basePath;
    }

    public BasePath() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBasePath() {
        return this.basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }
}
