package com.selredex.activity.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selredex.activity.data.ApplyItemData;
import com.telririx.bklib.bean.CreateOrderBean;
import com.telririx.bklib.bean.OrderQueryBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.doclib.data.KdocData;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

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

    private static boolean contains(List<Doc> docs, long id) {
        for (Doc doc : docs) {
            if (doc.getID() == id) return true;
        }
        return false;
    }

    private Doc addDoc(String name, String format) {
        KdocData kdocData = new KdocData();
        kdocData.setName(name);
        kdocData.setFormat(format);
        kdocData.setSaveStatus(true);
        return dao.addDoc(kdocData, context);
    }

    @Test
    public void deletedDocGoesToRecycleBinAndBack() {
        long root = SharedUtils.getRootFolderID(context);
        long recycle = SharedUtils.getRecycleFolderID(context);
        Doc doc = addDoc("周报", "pptx");
        assertTrue(contains(dao.getDocLists(root, null), doc.getID()));

        dao.recycleDoc(doc.getID(), context);
        assertTrue(!contains(dao.getDocLists(root, null), doc.getID()));
        assertTrue(contains(dao.getDocLists(recycle, null), doc.getID()));

        dao.recoveryDoc(doc.getID(), context);
        assertTrue(contains(dao.getDocLists(root, null), doc.getID()));
        assertTrue(!contains(dao.getDocLists(recycle, null), doc.getID()));

        dao.delDoc(Collections.singletonList(doc.getID()));
        assertNull(dao.findDoc(doc.getID()));
    }

    @Test
    public void importedNameAlreadyTakenGetsANewOne() {
        Doc first = addDoc("方案", "pptx");
        Doc second = addDoc("方案", "pptx");
        assertNotEquals(first.getName(), second.getName());
        assertTrue(second.getName().startsWith("方案"));
        assertEquals(first.getPathId(), second.getPathId());
        assertEquals(DaoManager.BASEFILEPATH, dao.findBasePath(first.getPathId()).getBasePath());
    }

    @Test
    public void renameMovesTheSavedFile() throws Exception {
        Doc doc = addDoc("草稿", "pptx");
        String basePath = dao.findBasePath(doc.getPathId()).getBasePath();
        assertTrue(new File(basePath + "草稿.pptx").createNewFile());

        dao.updateDocName(doc.getID(), "定稿", "pptx");
        assertEquals("定稿", dao.findDoc(doc.getID()).getName());
        assertTrue(new File(basePath + "定稿.pptx").exists());
        assertTrue(!new File(basePath + "草稿.pptx").exists());
        assertEquals(basePath, dao.getKdocData(doc).getBasePath());
    }

    @Test
    public void recentApplyUsesAreMostRecentFirstAndOnce() {
        for (int type : new int[]{18, 4, 12, 4}) {
            ApplyItemData item = new ApplyItemData();
            item.setType(type);
            dao.addApplyUse(item);
        }
        List<ApplyUse> uses = dao.getApplyUseLists();
        assertEquals(3, uses.size());
        assertEquals(4, uses.get(0).getType());
        assertEquals(12, uses.get(1).getType());
        assertEquals(18, uses.get(2).getType());
    }

    @Test
    public void userOrderTakesTheQueriedStatus() {
        CreateOrderBean created = new Gson().fromJson(
                "{\"stateCode\":0,\"data\":{\"id\":7,\"no\":\"N7\",\"keyId\":3,\"type\":4}}", CreateOrderBean.class);
        dao.addUserOrder(created.getData());
        assertEquals(0, dao.findUserOrder("N7").getStatus());

        OrderQueryBean paid = new Gson().fromJson(
                "{\"stateCode\":0,\"data\":{\"id\":7,\"no\":\"N7\",\"status\":1,\"type\":4,\"keyId\":3}}", OrderQueryBean.class);
        dao.updateUserOrder(paid.getData());
        assertEquals(1, dao.findUserOrder("N7").getStatus());

        // an order not created here (e.g. opened from the order list) is stored by its query
        OrderQueryBean other = new Gson().fromJson(
                "{\"stateCode\":0,\"data\":{\"id\":8,\"no\":\"N8\",\"status\":1,\"type\":1,\"keyId\":2}}", OrderQueryBean.class);
        dao.updateUserOrder(other.getData());
        assertEquals(1, dao.findUserOrder("N8").getStatus());
        assertNull(dao.findUserOrder("N9"));
    }
}
