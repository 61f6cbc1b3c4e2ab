/*
 * Carries rows across a schema change in a fixed order. It snapshots each existing table named by
 * the given DAO classes, lets the listener drop and recreate the tables, then refills each
 * recreated table from its snapshot and drops the snapshot. A table that did not exist beforehand
 * is only created, never refilled. migrate and restoreData find the snapshot through the shared
 * TEMP_SUFFIX naming.
 */
package cc.norsavio.dblib.greendao;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据库升级：保留数据
 * The rows of every table named by a DAO class are copied to a temporary table, all tables are
 * dropped and created at the new schema through the listener, and the rows are copied back for the
 * columns both schemas have. A new NOT NULL column gets 0 (or "" for TEXT).
 */
public final class MigrationHelper {

    /**
     * migrate calls onDropAllTables(db, true) first and then onCreateAllTables(db, false), so the
     * create step must not meet a table the drop step left behind.
     */
    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    /**
     * Appended to each table name, e.g. a table NOTE is snapshotted as NOTE_MIGRATION_TEMP.
     */
    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // Derives the table name from the DAO class itself, so no DAO session is needed here.
            String table = new DaoConfig(db, daoClass).tablename;
            if (tableExists(db, table)) {
                // Removes a snapshot left by an earlier run so that CREATE … AS SELECT does not
                // fail on an existing name.
                db.execSQL("DROP TABLE IF EXISTS " + quote(table + TEMP_SUFFIX));
                // A TEMPORARY table lives only on this connection and vanishes when it closes, so
                // restoreData must use it within this same migrate call.
                db.execSQL("CREATE TEMPORARY TABLE " + quote(table + TEMP_SUFFIX)
                        + " AS SELECT * FROM " + quote(table));
                // Only snapshotted tables are remembered, so a table new in this schema stays
                // empty.
                tables.add(table);
            }
        }
        // ifExists true tolerates tables that never existed, while ifNotExists false makes the
        // create step throw if any table survived the drop.
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (String table : tables) {
            restoreData(db, table);
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", table});
        try {
            // Counts only entries of type table, so a view with the same name is not taken as the
            // table; a count above 0 means the table exists.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static void restoreData(Database db, String table) {
        String temp = table + TEMP_SUFFIX;
        // Column names of the snapshot, used to tell kept columns from new ones; old columns
        // missing from the new schema are simply never selected.
        Set<String> oldColumns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(temp) + ")", null);
        try {
            while (cursor.moveToNext()) {
                oldColumns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        List<String> columns = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                boolean notNull = cursor.getInt(cursor.getColumnIndex("notnull")) != 0;
                // Only a declared type of exactly TEXT, in any case, gets an empty string; every
                // other type, VARCHAR included, gets 0.
                Object fallback = "TEXT".equalsIgnoreCase(type) ? "" : 0L;
                // A kept column is copied, and IFNULL swaps an old NULL for the fallback when the
                // new column is NOT NULL, e.g. an old NULL in a now NOT NULL INTEGER column
                // becomes 0.
                if (oldColumns.contains(name)) {
                    columns.add(quote(name));
                    if (notNull) {
                        values.add("IFNULL(" + quote(name) + ", ?)");
                        args.add(fallback);
                    } else {
                        values.add(quote(name));
                    }
                } else if (notNull) {
                    columns.add(quote(name));
                    values.add("?");
                    args.add(fallback);
                }
            }
        } finally {
            cursor.close();
        }
        // Skips the INSERT when no column qualifies, since an empty column list is not valid SQL;
        // the snapshot is dropped either way.
        if (!columns.isEmpty()) {
            // Example: new columns A (kept, nullable), B (kept, NOT NULL) and C (new, NOT NULL
            // TEXT) give INSERT INTO "T" ("A", "B", "C") SELECT "A", IFNULL("B", ?), ? FROM
            // "T_MIGRATION_TEMP" with args [0, ""]. Args line up with the placeholders because
            // both are appended in the same loop.
            db.execSQL("INSERT INTO " + quote(table) + " (" + TextUtils.join(", ", columns) + ") SELECT "
                    + TextUtils.join(", ", values) + " FROM " + quote(temp), args.toArray());
        }
        db.execSQL("DROP TABLE " + quote(temp));
    }

    private static String quote(String name) {
        // Double quotes let reserved words serve as table and column names.
        return "\"" + name + "\"";
    }
}
