package cc.norsavio.dblib.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoManagerTest {

    private static final String DBNAME = "norsavio_document.db";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // DaoManager is a process singleton with a static user; each test starts from a fresh store
        for (String name : new String[]{"daoManager", "userId"}) {
            Field field = DaoManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("userId") ? (Object) 0L : null);
        }
        context.deleteDatabase(DBNAME);
    }

    private static boolean contains(List<NorsavioDoc> docs, long id) {
        for (NorsavioDoc doc : docs) {
            if (doc.getId() == id) return true;
        }
        return false;
    }

    @Test
    public void docOfOneUserIsNotListedForAnother() {
        DaoManager dao = DaoManager.getInstance(context);
        dao.addUser("union-a", "A", 1);
        dao.addUser("union-b", "B", 1);
        dao.setUserId("union-a");
        long docId = dao.createDoc("SLIDE-A", "演示", 3, 1);
        assertEquals(dao.findUnionid("union-a").getId(), dao.findDoc(docId).getUserId());
        assertTrue(contains(dao.getDocs(1, false), docId));

        dao.setUserId("union-b");
        assertFalse(contains(dao.getDocs(1, null), docId));
        dao.setUserId(null);
        assertFalse(contains(dao.getDocs(1, null), docId));
    }

    @Test
    public void renameAndDeleteDoc() {
        DaoManager dao = DaoManager.getInstance(context);
        long docId = dao.createDoc("SLIDE-R", "演示", 3, 1);
        dao.renameDoc(docId, "年度汇报");
        assertEquals("年度汇报", dao.findDoc("SLIDE-R").getName());

        assertTrue(dao.deleteDoc(docId));
        assertNull(dao.findDoc(docId));
        assertNull(dao.findDoc("SLIDE-R"));
        assertFalse(dao.deleteDoc(docId));
    }

    @Test
    public void docInfoKeepsTemplateAndOutline() {
        DaoManager dao = DaoManager.getInstance(context);
        long outlineId = dao.createDoc("OUTLINE-1", "演示大纲", 7, 1);
        dao.updateDocTokens(outlineId, 30);
        NorsavioDoc outline = dao.findDoc(outlineId);
        long docId = dao.createDoc("SLIDE-T", "演示", 3, outline.getTokens(), outline.getFolderId(), 12, outline.getId());

        NorsavioDocInfo info = dao.findDocInfo(docId);
        assertEquals(Integer.valueOf(12), info.getTemplateId());
        assertEquals(Long.valueOf(outlineId), info.getOutlineId());
        assertEquals(30, dao.findDoc(docId).getTokens());
        assertNull(dao.findDocInfo(outlineId).getTemplateId());
    }

    @Test
    public void upgradeKeepsRows() {
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, DBNAME, null, DaoMaster.SCHEMA_VERSION - 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // an older schema: no doc info table, docs without TOKENS and LOCAL_STATUS
                db.execSQL("CREATE TABLE \"NORSAVIO_DOC\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"KEY\" TEXT,"
                        + "\"NAME\" TEXT,\"TYPE\" INTEGER NOT NULL,\"MKEY\" TEXT,\"PREV\" INTEGER NOT NULL,"
                        + "\"POSITION\" INTEGER NOT NULL,\"VER\" INTEGER NOT NULL,\"FOLDER_ID\" INTEGER NOT NULL,"
                        + "\"USER_ID\" INTEGER,\"CLOUD_ID\" INTEGER,\"STATUS\" INTEGER NOT NULL,"
                        + "\"CREATE_TIME\" INTEGER NOT NULL,\"UPDATE_TIME\" INTEGER NOT NULL );");
                db.execSQL("CREATE TABLE \"NORSAVIO_USER\" (\"_id\" INTEGER PRIMARY KEY ,\"UNION_ID\" TEXT,"
                        + "\"NICKNAME\" TEXT,\"TYPE\" INTEGER NOT NULL );");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase db = old.getWritableDatabase();
        ContentValues user = new ContentValues();
        user.put("UNION_ID", "union-old");
        user.put("NICKNAME", "老用户");
        user.put("TYPE", 1);
        long userId = db.insert("NORSAVIO_USER", null, user);
        ContentValues doc = new ContentValues();
        doc.put("KEY", "SLIDE-OLD");
        doc.put("NAME", "旧演示");
        doc.put("TYPE", 3);
        doc.put("MKEY", "MKEY-OLD");
        doc.put("PREV", 5);
        doc.put("POSITION", 9);
        doc.put("VER", 2);
        doc.put("FOLDER_ID", 1);
        doc.put("USER_ID", userId);
        doc.put("CLOUD_ID", 77);
        doc.put("STATUS", 1);
        doc.put("CREATE_TIME", 1700000000L);
        doc.put("UPDATE_TIME", 1700000100L);
        long docId = db.insert("NORSAVIO_DOC", null, doc);
        old.close();

        DaoManager dao = DaoManager.getInstance(context);
        NorsavioDoc kept = dao.findDoc("SLIDE-OLD");
        assertNotNull(kept);
        assertEquals(docId, (long) kept.getId());
        assertEquals("旧演示", kept.getName());
        assertEquals("MKEY-OLD", kept.getMkey());
        assertEquals(9, kept.getPosition());
        assertEquals(Long.valueOf(77), kept.getCloudId());
        assertTrue(kept.getStatus());
        assertFalse(kept.getLocalStatus());
        assertEquals(0, kept.getTokens());
        assertEquals(1700000100L, kept.getUpdateTime());
        assertEquals(Long.valueOf(userId), dao.findUnionid("union-old").getId());
        // the table the old schema lacked is there now, and new ids go on after the kept row
        long newId = dao.createDoc("SLIDE-NEW", "演示", 3, 1);
        assertTrue(newId > docId);
        assertNotNull(dao.findDocInfo(newId));
    }
}
