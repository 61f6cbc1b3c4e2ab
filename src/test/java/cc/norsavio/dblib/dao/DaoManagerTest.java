/*
 * Exercises DaoManager's document store under Robolectric. Before each test, the singleton
 * instance and its static user id are reset by reflection and the database file is deleted, so
 * every test starts against an empty store. The tests cover three things: documents are filtered
 * by the current user, rename and delete work by id and by code, and the doc info created with a
 * document keeps its template and outline links.
 */
package cc.norsavio.dblib.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
            // daoManager gets null, so the next getInstance builds a new manager, and userId gets
            // 0L.
            field.set(null, name.equals("userId") ? (Object) 0L : null);
        }
        // The database is dropped after the singleton is cleared, so the new manager opens a
        // fresh, empty file.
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
        // The document is stamped with the id of the user found by union id "union-a", the user
        // that was current when it was created.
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
        // Deleting an id that is already gone returns false rather than throwing.
        assertFalse(dao.deleteDoc(docId));
    }

    @Test
    public void docInfoKeepsTemplateAndOutline() {
        DaoManager dao = DaoManager.getInstance(context);
        long outlineId = dao.createDoc("OUTLINE-1", "演示大纲", 7, 1);
        dao.updateDocTokens(outlineId, 30);
        NorsavioDoc outline = dao.findDoc(outlineId);
        // The seven-argument form passes the outline's tokens (30), its folder, template 12 and
        // the outline's id, and the test expects all of these in the new document's info.
        long docId = dao.createDoc("SLIDE-T", "演示", 3, outline.getTokens(), outline.getFolderId(), 12, outline.getId());

        NorsavioDocInfo info = dao.findDocInfo(docId);
        assertEquals(Integer.valueOf(12), info.getTemplateId());
        assertEquals(Long.valueOf(outlineId), info.getOutlineId());
        assertEquals(30, dao.findDoc(docId).getTokens());
        // The outline was made through the four-argument createDoc, which leaves its info with no
        // template id.
        assertNull(dao.findDocInfo(outlineId).getTemplateId());
    }
}
