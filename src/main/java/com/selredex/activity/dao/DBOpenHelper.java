/*
 * Opens the database through DaoMaster's dev helper and overrides only its upgrade. On upgrade, it
 * hands MigrationHelper the four DAO classes, plus callbacks that drop and recreate every table
 * through DaoMaster.
 */
package com.selredex.activity.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.norsavio.dblib.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

/**
 * SQLiteOpenHelper 数据库版本管理: an upgrade keeps the rows of every table (dblib's MigrationHelper).
 */
public class DBOpenHelper extends DaoMaster.DevOpenHelper {

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * A new entity's DAO class has to join the class list below to be migrated with the rest.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // 数据库升级
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, ApplyUseDao.class, BasePathDao.class, DocDao.class, UserOrderDao.class);
    }
}
