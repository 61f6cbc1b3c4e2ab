package com.selredex.activity.dao;

import android.content.Context;
import android.text.TextUtils;

import com.selredex.activity.data.ApplyItemData;
import com.telririx.bklib.bean.CreateOrderBean;
import com.telririx.bklib.bean.OrderQueryBean;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.doclib.data.KdocData;
import com.telririx.doclib.utils.FileDocUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import cn.cytara.sousuilib.base.BaseApplication;

/**
 * 数据库操作类: local documents (in the root or the recycle folder of SharedUtils), the folders
 * they are saved in, orders created here and the recently used apply entries.
 */
public class DaoManager {

    /**
     * Folder new local documents are saved in.
     */
    public static String BASEFILEPATH = BaseApplication.AppPath + "/assets/doc/";

    private static final String DBNAME = "selredex_document.db";

    private static DaoManager daoManager;

    private DBOpenHelper mHelper;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    public DaoManager(Context context) {
        mHelper = new DBOpenHelper(context, DBNAME, null);
        mDaoMaster = new DaoMaster(mHelper.getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
    }

    /**
     * The first caller's context opens the database for the life of the process.
     */
    public static DaoManager getInstance(Context context) {
        if (daoManager == null) {
            synchronized (DaoManager.class) {
                if (daoManager == null) {
                    daoManager = new DaoManager(context);
                }
            }
        }
        return daoManager;
    }

    // ----------------------------- 文档 -----------------------------

    /**
     * Stores a new document in the root folder, saved in the data's base path (BASEFILEPATH when
     * it has none). A name another stored document has there gets the time appended (as
     * CustomerOnlineActivity does for a taken file). Returns the stored document, or null without
     * a format.
     */
    public Doc addDoc(KdocData kdocData, Context context) {
        if (kdocData == null || TextUtils.isEmpty(kdocData.getFormat())) {
            return null;
        }
        BasePath basePath = getBasePath(TextUtils.isEmpty(kdocData.getBasePath()) ? BASEFILEPATH : kdocData.getBasePath());
        String name = kdocData.getName();
        if (isNameTaken(basePath, name, kdocData.getFormat())) {
            name = name + FileDocUtils.dxformatter.format(new Date(System.currentTimeMillis()));
        }
        long now = DateUtils.getCurrentTime(true);
        Doc doc = new Doc(null, name, kdocData.getFormat(), basePath.getId(), SharedUtils.getRootFolderID(context),
                kdocData.isSaveStatus() ? 1 : 0, 0L, now, now);
        mDaoSession.getDocDao().insert(doc);
        return doc;
    }

    /**
     * Whether a stored document already has this file; a file alone (one just downloaded for this
     * record) does not count.
     */
    private boolean isNameTaken(BasePath basePath, String name, String format) {
        return mDaoSession.getDocDao().queryBuilder()
                .where(DocDao.Properties.PathId.eq(basePath.getId()), DocDao.Properties.Name.eq(name),
                        DocDao.Properties.Format.eq(format))
                .count() > 0;
    }

    /**
     * Writes the data's name, format, base path and save status to its stored document and marks
     * it updated now. Does nothing for an unknown id.
     */
    public void updateDoc(KdocData kdocData, Context context) {
        if (kdocData == null || kdocData.getId() == null) {
            return;
        }
        Doc doc = findDoc(kdocData.getId());
        if (doc == null) {
            return;
        }
        if (!TextUtils.isEmpty(kdocData.getName())) {
            doc.setName(kdocData.getName());
        }
        if (!TextUtils.isEmpty(kdocData.getFormat())) {
            doc.setFormat(kdocData.getFormat());
        }
        if (!TextUtils.isEmpty(kdocData.getBasePath())) {
            doc.setPathId(getBasePath(kdocData.getBasePath()).getId());
        }
        doc.setStatus(kdocData.isSaveStatus() ? 1 : 0);
        doc.setUpdateTime(DateUtils.getCurrentTime(true));
        mDaoSession.getDocDao().update(doc);
    }

    /**
     * Removes the records only; the files stay.
     */
    public void delDoc(List<Long> docIds) {
        if (docIds == null || docIds.size() == 0) {
            return;
        }
        mDaoSession.getDocDao().deleteByKeyInTx(docIds);
    }

    public Doc findDoc(long docId) {
        return mDaoSession.getDocDao().load(docId);
    }

    /**
     * The documents of a folder, newest update first; a format keeps only that format.
     */
    public List<Doc> getDocLists(long folderId, String format) {
        QueryBuilder<Doc> queryBuilder = mDaoSession.getDocDao().queryBuilder()
                .where(DocDao.Properties.FolderId.eq(folderId));
        if (!TextUtils.isEmpty(format)) {
            queryBuilder.where(DocDao.Properties.Format.eq(format));
        }
        return queryBuilder.orderDesc(DocDao.Properties.UpdateTime).list();
    }

    /**
     * The document as the document screens take it.
     */
    public KdocData getKdocData(Doc doc) {
        KdocData kdocData = new KdocData();
        kdocData.setId(doc.getID());
        kdocData.setName(doc.getName());
        kdocData.setFormat(doc.getFormat());
        BasePath basePath = findBasePath(doc.getPathId());
        if (basePath != null) {
            kdocData.setBasePath(basePath.getBasePath());
        }
        kdocData.setSaveStatus(doc.getStatus() == 1);
        return kdocData;
    }

    /**
     * Moves the document to the recycle folder.
     */
    public void recycleDoc(Long docId, Context context) {
        setDocFolder(docId, SharedUtils.getRecycleFolderID(context));
    }

    /**
     * Moves the document back to the root folder.
     */
    public void recoveryDoc(Long docId, Context context) {
        setDocFolder(docId, SharedUtils.getRootFolderID(context));
    }

    private void setDocFolder(Long docId, long folderId) {
        if (docId == null) {
            return;
        }
        Doc doc = findDoc(docId);
        if (doc != null) {
            doc.setFolderId(folderId);
            mDaoSession.getDocDao().update(doc);
        }
    }

    /**
     * Renames the document and its saved file.
     */
    public void updateDocName(Long docId, String name, String format) {
        if (docId == null || TextUtils.isEmpty(name)) {
            return;
        }
        Doc doc = findDoc(docId);
        if (doc == null) {
            return;
        }
        BasePath basePath = findBasePath(doc.getPathId());
        if (basePath != null) {
            File file = new File(basePath.getBasePath() + doc.getName() + "." + doc.getFormat());
            if (!(TextUtils.equals(name, doc.getName()) && TextUtils.equals(format, doc.getFormat()))
                    && isNameTaken(basePath, name, format)) {
                name = name + FileDocUtils.dxformatter.format(new Date(System.currentTimeMillis()));
            }
            if (file.exists()) {
                file.renameTo(new File(basePath.getBasePath() + name + "." + format));
            }
        }
        doc.setName(name);
        doc.setFormat(format);
        doc.setUpdateTime(DateUtils.getCurrentTime(true));
        mDaoSession.getDocDao().update(doc);
    }

    public BasePath findBasePath(Long pathId) {
        if (pathId == null) {
            return null;
        }
        return mDaoSession.getBasePathDao().load(pathId);
    }

    /**
     * The stored folder of this path, stored (and made on disk) the first time.
     */
    private BasePath getBasePath(String path) {
        List<BasePath> list = mDaoSession.getBasePathDao().queryBuilder()
                .where(BasePathDao.Properties.BasePath.eq(path)).limit(1).list();
        if (list.size() > 0) {
            return list.get(0);
        }
        new File(path).mkdirs();
        BasePath basePath = new BasePath(null, path);
        mDaoSession.getBasePathDao().insert(basePath);
        return basePath;
    }

    // ----------------------------- 订单 -----------------------------

    /**
     * Stores a created order as unpaid; an order number already stored is kept as it is.
     */
    public void addUserOrder(CreateOrderBean.DataBean data) {
        if (data == null || TextUtils.isEmpty(data.getNo()) || findUserOrder(data.getNo()) != null) {
            return;
        }
        long now = DateUtils.getCurrentTime(true);
        mDaoSession.getUserOrderDao().insert(new UserOrder(null, data.getId(), data.getNo(), data.getKeyId(),
                data.getType(), 0, now, now));
    }

    /**
     * Takes the queried status of an order, storing the order if it is not stored yet.
     */
    public void updateUserOrder(OrderQueryBean.DataBean data) {
        if (data == null || TextUtils.isEmpty(data.getNo())) {
            return;
        }
        long now = DateUtils.getCurrentTime(true);
        UserOrder userOrder = findUserOrder(data.getNo());
        if (userOrder == null) {
            mDaoSession.getUserOrderDao().insert(new UserOrder(null, data.getId(), data.getNo(), data.getKeyId(),
                    data.getType(), data.getStatus(), now, now));
            return;
        }
        userOrder.setStatus(data.getStatus());
        userOrder.setUpdateTime(now);
        mDaoSession.getUserOrderDao().update(userOrder);
    }

    public UserOrder findUserOrder(String no) {
        if (TextUtils.isEmpty(no)) {
            return null;
        }
        List<UserOrder> list = mDaoSession.getUserOrderDao().queryBuilder()
                .where(UserOrderDao.Properties.No.eq(no)).limit(1).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    // ----------------------------- 最近使用 -----------------------------

    /**
     * Apply entries by their last use, most recent first, each type once.
     */
    public List<ApplyUse> getApplyUseLists() {
        return mDaoSession.getApplyUseDao().queryBuilder().orderDesc(ApplyUseDao.Properties.Id).list();
    }

    /**
     * Records a use of the entry: its type moves to the front of the recent list.
     */
    public void addApplyUse(ApplyItemData applyItemData) {
        if (applyItemData == null) {
            return;
        }
        ApplyUseDao applyUseDao = mDaoSession.getApplyUseDao();
        applyUseDao.deleteInTx(applyUseDao.queryBuilder()
                .where(ApplyUseDao.Properties.Type.eq(applyItemData.getType())).list());
        applyUseDao.insert(new ApplyUse(null, applyItemData.getType()));
    }
}
