/*
 * Checks that adding an imported document whose name is already taken gives it a different name,
 * while both rows share the same base-path record. setUp resets the DaoManager singleton by
 * reflection and deletes its database, so each test starts empty. addDoc builds a saved KdocData
 * with only a name and a format and passes it to DaoManager.addDoc.
 */
package com.selredex.activity.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telririx.doclib.data.KdocData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DaoManagerTest {

    private Context context;
    private DaoManager dao;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // DaoManager is a process singleton: each test starts from a fresh store
        Field field = DaoManager.class.getDeclaredField("daoManager");
        field.setAccessible(true);
        field.set(null, null);
        context.deleteDatabase("selredex_document.db");
        dao = DaoManager.getInstance(context);
    }

    /**
     * Only name, format and save status are set, so any other field the manager needs must fall
     * back to its default.
     */
    private Doc addDoc(String name, String format) {
        KdocData kdocData = new KdocData();
        kdocData.setName(name);
        kdocData.setFormat(format);
        kdocData.setSaveStatus(true);
        return dao.addDoc(kdocData, context);
    }

    @Test
    public void importedNameAlreadyTakenGetsANewOne() {
        Doc first = addDoc("方案", "pptx");
        Doc second = addDoc("方案", "pptx");
        // The second name must differ from the first but still begin with the name that was asked
        // for.
        assertNotEquals(first.getName(), second.getName());
        assertTrue(second.getName().startsWith("方案"));
        // Both rows point to one base-path record, and that record resolves to BASEFILEPATH.
        assertEquals(first.getPathId(), second.getPathId());
        assertEquals(DaoManager.BASEFILEPATH, dao.findBasePath(first.getPathId()).getBasePath());
    }
}
