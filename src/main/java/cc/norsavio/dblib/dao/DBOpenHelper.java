/*
 * Supplies the SQLite open helper for the document database and replaces the inherited upgrade
 * step: a version change runs MigrationHelper.migrate, handing it a listener through which the
 * migration creates and drops every greenDAO table via DaoMaster.
 */
package cc.norsavio.dblib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.norsavio.dblib.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

/**
 * SQLiteOpenHelper 数据库版本管理
 *
 */
public class DBOpenHelper extends DaoMaster.DevOpenHelper {

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // 数据库升级
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                // ifNotExists comes from the migration and is passed on unchanged.
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        });
    }
}
