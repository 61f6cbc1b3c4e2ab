/*
 * Wraps one greenDAO session over a single SQLite file and offers create, find, update and delete
 * helpers for users, documents, their detail rows and folders. getInstance builds one shared
 * instance whose constructor opens the database through DBOpenHelper, so table creation or
 * migration happens at first use. A static userId, resolved from a union id by setUserId, is
 * stamped on new documents and folders. It also hands ownerless documents to that user when they
 * are updated, and it decides which documents getDocs returns. Times that this class generates
 * itself are Unix seconds from getCurrentTime.
 */
package cc.norsavio.dblib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cc.norsavio.dblib.config.DocConfig;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库操作类
 *
 */
public class DaoManager {

    private DBOpenHelper mHelper;                       //获取SQLiteOpenHelper对象
    private DaoMaster mDaoMaster;                       //获取DaoMaster对象
    private DaoSession mDaoSession;                     //获取DaoSession对象
    /**
     * Kept so the database getters can rebuild the helper when it is null.
     */
    private Context context;

    /**
     * The single shared instance; volatile so the unlocked first read in getInstance sees a fully
     * built object.
     */
    private static volatile DaoManager daoManager;

    /**
     * These DAOs are filled lazily by the isNorsavio...Dao helpers, so a method must call its helper,
     * or a finder that does, before it uses one.
     */
    private NorsavioDocDao norsavioDocDao;
    private NorsavioDocInfoDao norsavioDocInfoDao;
    private NorsavioFolderDao norsavioFolderDao;
    private NorsavioUserDao norsavioUserDao;
    private NorsavioSearchDao norsavioSearchDao;

    /**
     * Row id of the current user, shared by all instances because it is static; it is only
     * assigned in setUserId, to 0 for no user or to a stored user's id.
     */
    private static long userId = 0;
    private static final String DBNAME = "norsavio_document.db";

    /**
     * 构造
     *
     * @param context
     */
    public DaoManager(Context context) {
        // Opening the writable database here creates or migrates the schema before any query runs,
        // so an open failure surfaces from the constructor.
        this.context = context;
        // A null cursor factory makes the platform use its default cursors.
        mHelper = new DBOpenHelper(context, DBNAME, null);
        mDaoMaster = new DaoMaster(getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        // Queries do not log their SQL or bound values.
        QueryBuilder.LOG_SQL = false;
        // Both flags are static on QueryBuilder, so this setting reaches every query builder in
        // the process, not only this manager's.
        QueryBuilder.LOG_VALUES = false;
    }

    /**
     * Rebuilds the helper if it is null, then asks it for a connection; the platform helper opens
     * the file and runs onCreate or onUpgrade on its first call.
     */
    private SQLiteDatabase getWritableDatabase() {
        if (mHelper == null) {
            mHelper = new DBOpenHelper(context, DBNAME, null);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return db;
    }

    private SQLiteDatabase getReadableDatabase() {
        if (mHelper == null) {
            mHelper = new DBOpenHelper(context, DBNAME, null);
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return db;
    }


    /**
     * Double-checked locking: only the first caller's context is used to build the instance, and
     * that context is then held for as long as the instance lives; contexts passed later are
     * ignored.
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

    /**
     * 是否初如化 NorsavioDocDao
     */
    private void isNorsavioDocDao() {
        if (norsavioDocDao == null) {
            norsavioDocDao = mDaoSession.getNorsavioDocDao();
        }
    }

    /**
     * 是否初如化 NorsavioDocInfoDao
     */
    private void isNorsavioDocInfoDao() {
        if (norsavioDocInfoDao == null) {
            norsavioDocInfoDao = mDaoSession.getNorsavioDocInfoDao();
        }
    }

    /**
     * 是否初如化 NorsavioFolderDao
     */
    private void isNorsavioFolderDao() {
        if (norsavioFolderDao == null) {
            norsavioFolderDao = mDaoSession.getNorsavioFolderDao();
        }
    }

    /**
     * 是否初如化 NorsavioUserDao
     */
    private void isNorsavioUserDao() {
        if (norsavioUserDao == null) {
            norsavioUserDao = mDaoSession.getNorsavioUserDao();
        }
    }

    /**
     * 是否初如化 NorsavioSearchDao
     */
    private void isNorsavioSearchDao() {
        if (norsavioSearchDao == null) {
            norsavioSearchDao = mDaoSession.getNorsavioSearchDao();
        }
    }

    /**
     * 获取当前登录者的id
     *
     * @param unionId
     */
    public void setUserId(String unionId) {
        // An empty union id clears the current user, so later documents get owner 0 and getDocs
        // lists only documents owned by 0 or null.
        if (TextUtils.isEmpty(unionId)) {
            userId = 0;
            return;
        }
        // A union id with no stored row also resets userId to 0, so addUser must have run for a
        // new account before this call can select it.
        NorsavioUser norsavioUser = findUnionid(unionId);
        if (norsavioUser != null) {
            userId = norsavioUser.getId();
        } else {
            userId = 0;
        }
    }

    /**
     * 新增用户
     *
     * @param unionId
     * @param nickname
     * @param type
     */
    public NorsavioUser addUser(String unionId, String nickname, int type) {
        // Returns null instead of inserting a user without a union id.
        if (TextUtils.isEmpty(unionId)) {
            return null;
        }
        // If the unionId already exists, the stored user is returned unchanged and nickname and
        // type are ignored. This lookup also initializes norsavioUserDao, which the insert below
        // depends on.
        NorsavioUser norsavioUser = findUnionid(unionId);
        if (norsavioUser != null) {
            return norsavioUser;
        }
        norsavioUser = new NorsavioUser();
        norsavioUser.setUnionID(unionId);
        norsavioUser.setNickname(nickname);
        norsavioUser.setType(type);
        // greenDAO's insert writes the generated row id back into norsavioUser, so the returned
        // object carries it.
        norsavioUserDao.insert(norsavioUser);
        return norsavioUser;
    }

    /**
     * 查询用户
     *
     * @param unionId
     */
    public NorsavioUser findUnionid(String unionId) {
        if (TextUtils.isEmpty(unionId)) {
            return null;
        }
        isNorsavioUserDao();
        // limit(1) keeps unique() from throwing when several rows share a union id; the first row
        // found is returned, or null when none match.
        NorsavioUser doc = norsavioUserDao.queryBuilder().where(NorsavioUserDao.Properties.UnionID.eq(unionId))
                .limit(1).unique();
        return doc;
    }

    public NorsavioUser findUser(long id) {
        // Zero and negative ids return null without a query.
        if (id <= 0) {
            return null;
        }
        isNorsavioUserDao();
        NorsavioUser user = norsavioUserDao.queryBuilder().where(NorsavioUserDao.Properties.Id.eq(id))
                .limit(1).unique();
        return user;
    }

    /**
     * 新增文档
     *
     * @param docKey
     * @param docName
     * @param type
     * @param folderId
     */
    public long createDoc(String docKey, String docName, int type, long folderId) {
        // Creates a purely local document with no tokens, template or order id, and returns its
        // row id.
        return createDoc(docKey, docName, type, 0, folderId, null, null);
    }

    /**
     * 新增文档
     *
     * @param docKey
     * @param docName
     * @param type
     * @param tokens
     * @param folderId
     * @param templateId
     * @param orderId
     */
    public long createDoc(String docKey, String docName, int type,
                          long tokens, long folderId, Integer templateId, Long orderId) {
        // Fills the sync fields with empty values: no mkey, prev, position and version 0, no
        // cloudId, status false, and both times set to the current second.
        NorsavioDoc doc = createDoc(docKey, docName, type, null, 0, 0, 0, tokens, folderId,
                null, getCurrentTime(), getCurrentTime(), false, null, templateId, orderId);
        if (doc != null) {
            // Returns the row id assigned by the insert, or -1 when no document comes back.
            return doc.getId();
        }
        return -1;
    }

    /**
     * 新增文档
     *
     * @param docKey
     * @param docName
     * @param type
     * @param mkey
     * @param position
     * @param ver
     * @param tokens
     * @param folderId
     * @param cloudId
     * @param createTime
     * @param updateTime
     * @param isOnline
     * @param docDescription
     * @param templateId
     * @param orderId
     * @return
     */
    public NorsavioDoc createDoc(String docKey, String docName, int type, String mkey, long prev, long position,
                              long ver, long tokens, long folderId, Long cloudId, long createTime,
                              long updateTime, boolean isOnline, String docDescription, Integer templateId, Long orderId) {
        // No existing key, name or cloudId is looked up here; each call inserts a new document row
        // and, when the insert yields a positive id, one detail row. Callers such as addDoc
        // deduplicate first.
        isNorsavioDocDao();
        //新增文档档案
        NorsavioDoc norsavioDoc = new NorsavioDoc();
        norsavioDoc.setKey(docKey);            //文档key
        norsavioDoc.setName(docName);          //文档名
        norsavioDoc.setType(type);             //文档类型
        norsavioDoc.setStatus(isOnline);       //是否离线文件
        norsavioDoc.setMkey(mkey);             //mkey
        norsavioDoc.setPrev(prev);
        norsavioDoc.setPosition(position);      //mkey位置
        norsavioDoc.setVer(ver);               //版本号
        norsavioDoc.setTokens(tokens);         //令牌个数
        norsavioDoc.setFolderId(folderId);      //所属目录
        // A document created with no current user gets owner 0, which getDocs lists for every user
        // and for no user.
        norsavioDoc.setUserId((userId < 0) ? 0 : userId);        //所属用户
        norsavioDoc.setCloudId(cloudId);        //在线文档ID
        norsavioDoc.setCreateTime(createTime);
        norsavioDoc.setUpdateTime(updateTime);
        // The insert assigns the generated id to norsavioDoc. The detail row is only created once
        // that id is positive, and it is keyed by it.
        norsavioDocDao.insert(norsavioDoc);
        //文档档案如果添加成功
        if (norsavioDoc.getId() > 0) {
            //新增文档详细信息
            createDocInfo(norsavioDoc.getId(), templateId, orderId, docDescription);
        }
        return norsavioDoc;
    }

    /**
     * 新增离线文档
     *
     * @param docKey
     * @param docName
     * @param type
     * @param mkey
     * @param prev
     * @param position
     * @param ver
     * @param tokens
     * @param folderId
     * @param cloudId
     */
    public NorsavioDoc addDoc(String docKey, String docName, int type, String mkey, long prev,
                           long position, long ver, long tokens, long folderId, long cloudId, long createTime, long updateTime) {
        // Forwards with no description, template or order id.
        return addDoc(docKey, docName, type, mkey, prev, position, ver, tokens, folderId, cloudId, createTime, updateTime, null, null, null);
    }

    /**
     * 新增离线文档
     *
     * @param docKey
     * @param docName
     * @param type
     * @param mkey
     * @param position
     * @param ver
     * @param tokens
     * @param folderId
     * @param cloudId
     */
    public NorsavioDoc addDoc(String docKey, String docName, int type, String mkey, long prev,
                           long position, long ver, long tokens, long folderId, long cloudId,
                           long createTime, long updateTime, String docDescription, Integer templateId, Long orderId) {
        // Rejects a missing key or name, a negative folder, a cloudId below 1 and negative times;
        // for example cloudId 0 returns null here.
        if (TextUtils.isEmpty(docKey) || TextUtils.isEmpty(docName)
                || folderId < 0 || cloudId < 1 || createTime < 0 || updateTime < 0) {
            return null;
        }
        // Deduplicates by cloudId: if a row with this cloudId exists it is returned as stored and
        // all other arguments are ignored, so repeated imports of one cloud document do not insert
        // copies.
        NorsavioDoc doc = findDocByCloudId(cloudId);
        if (doc == null) {
            // Rows added through this path are created with isOnline true.
            doc = createDoc(docKey, docName, type, mkey, prev, position, ver,
                    tokens, folderId, cloudId, createTime, updateTime,
                    true, docDescription, templateId, orderId);
        }
        return doc;
    }

    /**
     * 查询文档
     *
     * @param docId
     */
    public NorsavioDoc findDoc(long docId) {
        if (docId <= 0) {
            return null;
        }
        isNorsavioDocDao();
        NorsavioDoc doc = norsavioDocDao.queryBuilder().where(NorsavioDocDao.Properties.Id.eq(docId))
                .limit(1).unique();
        return doc;
    }

    /**
     * 查询文档
     *
     * @param docKey
     */
    public NorsavioDoc findDoc(String docKey) {
        if (TextUtils.isEmpty(docKey)) {
            return null;
        }
        isNorsavioDocDao();
        // If several documents share a key, the first one found is returned.
        NorsavioDoc doc = norsavioDocDao.queryBuilder().where(NorsavioDocDao.Properties.Key.eq(docKey))
                .limit(1).unique();
        return doc;
    }

    /**
     * 查询文档
     *
     * @param cloudId
     */
    public NorsavioDoc findDocByCloudId(long cloudId) {
        if (cloudId <= 0) {
            return null;
        }
        isNorsavioDocDao();
        NorsavioDoc doc = norsavioDocDao.queryBuilder().where(NorsavioDocDao.Properties.CloudId.eq(cloudId))
                .limit(1).unique();
        return doc;
    }

    /**
     * 查询文档
     *
     * @param docName
     * @param docType
     */
    public NorsavioDoc findDoc(String docName, int docType) {
        if (TextUtils.isEmpty(docName)) {
            return null;
        }
        isNorsavioDocDao();
        // Matches name and type only, so a document of any owner and in any folder, including the
        // recycle folder, can be returned.
        NorsavioDoc doc = norsavioDocDao.queryBuilder().where(NorsavioDocDao.Properties.Name.eq(docName))
                .where(NorsavioDocDao.Properties.Type.eq(docType))
                .limit(1).unique();
        return doc;
    }

    /**
     * 删除文档
     *
     * @param docId
     */
    public Boolean deleteDoc(long docId) {
        if (docId <= 0) {
            return false;
        }
        // findDoc also initializes norsavioDocDao, which the delete below needs.
        NorsavioDoc doc = findDoc(docId);
        // The delete skips the session cache, so a NorsavioDoc instance already loaded may still be
        // returned by later loads in this session.
        if (doc != null) {

            //不删除文档详细信息

            //删除文档档案
            norsavioDocDao.queryBuilder().where(NorsavioDocDao.Properties.Id.eq(docId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            // The detail row keyed by this id stays in place, so findDocInfo(docId) still returns
            // it after the document row is gone.
            return true;
        }
        return false;
    }

    /**
     * 修改文档名称
     *
     * @param docId
     * @param docName
     */
    public NorsavioDoc renameDoc(long docId, String docName) {
        // The name is checked before the lookup; an unknown or non-positive docId makes findDoc
        // return null, so null is returned and nothing is written.
        if (TextUtils.isEmpty(docName)) {
            return null;
        }
        NorsavioDoc doc = findDoc(docId);
        if (doc != null) {
            doc.setName(docName);
            doc.setUpdateTime(getCurrentTime());
            // Hands an ownerless document to the current user: when someone is set and the owner
            // is null or 0, userId is written, after which getDocs no longer shows the document to
            // other users or to no user. Every document update method here applies the same rule.
            if (userId > 0 && (doc.getUserId() == null || doc.getUserId() == 0)) {
                doc.setUserId(userId);
            }
            // norsavioDocDao was set by the findDoc call above, and update only runs on a row that
            // was found.
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改文档状态
     *
     * @param docId
     * @param isOnline
     */
    public NorsavioDoc updateDocStatus(long docId, Boolean isOnline) {
        // isOnline is written as given, and the new updateTime moves the document to the front of
        // getDocs' newest-first list.
        NorsavioDoc doc = findDoc(docId);
        if (doc != null) {
            doc.setStatus(isOnline);
            doc.setUpdateTime(getCurrentTime());
            if (userId > 0 && (doc.getUserId() == null || doc.getUserId() == 0)) {
                doc.setUserId(userId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改编辑状态
     *
     * @param docId
     * @param localStatus
     */
    public NorsavioDoc updateLocalSatus(long docId, Boolean localStatus) {
        NorsavioDoc doc = findDoc(docId);
        if (doc != null) {
            // Unlike status, name and folder changes, this leaves updateTime unchanged, so the
            // document keeps its place in getDocs ordering.
            doc.setLocalStatus(localStatus);
            if (userId > 0 && (doc.getUserId() == null || doc.getUserId() == 0)) {
                doc.setUserId(userId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 移动文档目录
     *
     * @param docId
     * @param fileId
     */
    public NorsavioDoc updateDocFolderId(long docId, long fileId) {

        // Folder 0 (RECYCLEFOLDER) and -1 (DELETEFOLDER, where a document purged from the recycle
        // bin goes) are allowed here; other negative ids are rejected.
        if (fileId < DocConfig.DELETEFOLDER) {
            return null;
        }
        NorsavioDoc doc = findDoc(docId);
        if (doc != null) {
            // A document moved to folder -1 is no longer listed by getDocs, which returns null for
            // negative folder ids.
            doc.setFolderId(fileId);
            doc.setUpdateTime(getCurrentTime());
            if (userId > 0 && (doc.getUserId() == null || doc.getUserId() == 0)) {
                doc.setUserId(userId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改文档mKey
     *
     * @param docId
     * @param mkey
     * @param ver
     * @return
     */
    public NorsavioDoc updateDocMkey(Long docId, String mkey, Long ver) {
        // ver is unboxed in this check and docId when passed to findDoc(long), so neither may be
        // null once mkey is non-empty; version 0 is accepted and a negative version returns null.
        if (TextUtils.isEmpty(mkey) || ver < 0) {
            return null;
        }
        NorsavioDoc doc = findDoc(docId);
        if (doc != null) {
            doc.setMkey(mkey);
            doc.setVer(ver);
            doc.setUpdateTime(getCurrentTime());
            if (userId > 0 && (doc.getUserId() == null || doc.getUserId() == 0)) {
                doc.setUserId(userId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改文档关联的在线文件
     *
     * @param docId
     * @param cloudId
     */
    public NorsavioDoc updateDocCloudID(long docId, long cloudId) {
        // Only negative cloud ids are rejected, so 0 can be written here even though addDoc
        // requires at least 1.
        if (cloudId < 0) {
            return null;
        }
        NorsavioDoc doc = findDoc(docId);
        if (doc != null) {
            doc.setCloudId(cloudId);
            doc.setUpdateTime(getCurrentTime());
            if (userId > 0 && (doc.getUserId() == null || doc.getUserId() == 0)) {
                doc.setUserId(userId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }
    
    /**
     * 修改文档位置
     *
     * @param docId
     * @param prev
     * @param position
     * @return
     */
    public NorsavioDoc updateDocPosition(long docId, long prev, long position) {
        // prev and position are written as given, with no range check, and updateTime is not
        // changed.
        NorsavioDoc doc = findDoc(docId);
        if (doc != null) {
            doc.setPrev(prev);
            doc.setPosition(position);
            if (userId > 0 && (doc.getUserId() == null || doc.getUserId() == 0)) {
                doc.setUserId(userId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /**
     * 修改文档令牌
     *
     * @param docId
     * @param tokens
     * @return
     */
    public NorsavioDoc updateDocTokens(long docId, long tokens) {
        // Tokens are written as given, with no range check, and updateTime is not changed.
        NorsavioDoc doc = findDoc(docId);
        if (doc != null) {
            doc.setTokens(tokens);
            if (userId > 0 && (doc.getUserId() == null || doc.getUserId() == 0)) {
                doc.setUserId(userId);
            }
            norsavioDocDao.update(doc);
        }
        return doc;
    }

    /*
     * 查询目录的文档
     * @param folderId
     */
    public List<NorsavioDoc> getDocs(long folderId, Boolean isOnline) {
        // A negative folder id, including -1, yields null rather than an empty list, so callers
        // must handle null.
        if (folderId < 0) {
            return null;
        }
        isNorsavioDocDao();
        List<NorsavioDoc> NorsavioDocs;
        // The four branches differ only in two filters: the status filter applies only when
        // isOnline is non-null, and a current user also sees their own documents besides the owner
        // 0 and owner null rows seen by all. For example with userId 7, documents owned by 7, 0 or
        // null are listed and one owned by 8 is not. Results come newest updateTime first.
        if (userId > 0) {
            if (isOnline != null) {
                NorsavioDocs = norsavioDocDao.queryBuilder()
                        .where(NorsavioDocDao.Properties.FolderId.eq(folderId))
                        .where(NorsavioDocDao.Properties.Status.eq(isOnline))
                        .whereOr(NorsavioDocDao.Properties.UserId.eq(0), NorsavioDocDao.Properties.UserId.eq(userId), NorsavioDocDao.Properties.UserId.isNull())
                        .orderDesc(NorsavioDocDao.Properties.UpdateTime).list();
            } else {
                NorsavioDocs = norsavioDocDao.queryBuilder()
                        .where(NorsavioDocDao.Properties.FolderId.eq(folderId))
                        .whereOr(NorsavioDocDao.Properties.UserId.eq(0), NorsavioDocDao.Properties.UserId.eq(userId), NorsavioDocDao.Properties.UserId.isNull())
                        .orderDesc(NorsavioDocDao.Properties.UpdateTime).list();
            }
        } else {
            if (isOnline != null) {
                NorsavioDocs = norsavioDocDao.queryBuilder()
                        .where(NorsavioDocDao.Properties.FolderId.eq(folderId))
                        .where(NorsavioDocDao.Properties.Status.eq(isOnline))
                        .whereOr(NorsavioDocDao.Properties.UserId.eq(0), NorsavioDocDao.Properties.UserId.isNull())
                        .orderDesc(NorsavioDocDao.Properties.UpdateTime).list();
            } else {
                NorsavioDocs = norsavioDocDao.queryBuilder()
                        .where(NorsavioDocDao.Properties.FolderId.eq(folderId))
                        .whereOr(NorsavioDocDao.Properties.UserId.eq(0), NorsavioDocDao.Properties.UserId.isNull())
                        .orderDesc(NorsavioDocDao.Properties.UpdateTime).list();
            }
        }
        return NorsavioDocs;
    }

    /**
     * 新增文档详细信息
     *
     * @param docId
     * @param templateId
     * @param orderId
     */
    public NorsavioDocInfo createDocInfo(long docId, Integer templateId, Long orderId, String description) {
        // A non-positive docId returns null; nothing checks that the document exists or already
        // has a detail row, and templateId, orderId and description may be null.
        if (docId <= 0) {
            return null;
        }
        isNorsavioDocInfoDao();
        NorsavioDocInfo docInfo = new NorsavioDocInfo();
        docInfo.setDocId(docId);
        docInfo.setTemplateId(templateId);
        docInfo.setOutlineId(orderId);
        docInfo.setDescription(description);
        norsavioDocInfoDao.insert(docInfo);
        return docInfo;
    }

    /**
     * 查询文档详细信息
     *
     * @param docId
     */
    public NorsavioDocInfo findDocInfo(long docId) {
        // docId is not range-checked; with no detail row the result is null, and with several the
        // first one found is returned.
        isNorsavioDocInfoDao();
        NorsavioDocInfo docInfo = norsavioDocInfoDao.queryBuilder()
                .where(NorsavioDocInfoDao.Properties.DocId.eq(docId))
                .limit(1).unique();
        return docInfo;
    }

    /**
     * 修改文档模板id
     *
     * @param docId
     * @param templateId
     * @return
     */
    public NorsavioDocInfo updateDocInfoTemplateId(long docId, Integer templateId) {
        // findDocInfo also initializes norsavioDocInfoDao for the update; a document with no
        // detail row returns null and nothing is written.
        NorsavioDocInfo docInfo = findDocInfo(docId);
        if (docInfo != null) {
            docInfo.setTemplateId(templateId);
            norsavioDocInfoDao.update(docInfo);
        }
        return docInfo;
    }

    /**
     * 修改文档应用的大纲
     *
     * @param docId
     * @param orderId
     * @return
     */
    public NorsavioDocInfo updateDocInfoOrderId(long docId, Long orderId) {
        // Same flow as the template update, writing orderId through setOrderId.
        NorsavioDocInfo docInfo = findDocInfo(docId);
        if (docInfo != null) {
            docInfo.setOrderId(orderId);
            norsavioDocInfoDao.update(docInfo);
        }
        return docInfo;
    }

    /**
     * 新增目录
     *
     * @param folderName
     */
    public NorsavioFolder createFolder(String folderName) {
        if (TextUtils.isEmpty(folderName)) {
            return null;
        }
        // With user 0 the name lookup spans all users, so an existing folder with this name is
        // returned whoever owns it. The lookup also initializes norsavioFolderDao for the insert.
        NorsavioFolder norsavioFolder = findFolder(folderName, 0);
        if (norsavioFolder == null) {
            norsavioFolder = new NorsavioFolder();
            norsavioFolder.setName(folderName);
            // Without a current user the folder's owner is left unset.
            if (userId > 0) {
                norsavioFolder.setUserId(userId);
            }
            norsavioFolder.setCreateTime(getCurrentTime());
            norsavioFolder.setUpdateTime(getCurrentTime());
            norsavioFolderDao.insert(norsavioFolder);
        }
        return norsavioFolder;
    }

    /**
     * 新增目录
     *
     * @param folderName
     * @param cloudId
     * @param createTime
     */
    public NorsavioFolder addFolder(String folderName, Long cloudId, long createTime) {
        // Unlike createFolder there is no lookup by name, so each call inserts a new row even when
        // the name exists; createTime must be positive and is also used as updateTime.
        if (TextUtils.isEmpty(folderName) || createTime <= 0) {
            return null;
        }
        isNorsavioFolderDao();
        NorsavioFolder norsavioFolder = new NorsavioFolder();
        norsavioFolder.setName(folderName);
        if (userId > 0) {
            norsavioFolder.setUserId(userId);
        }
        // A null or non-positive cloudId leaves the column unset.
        if (cloudId != null && cloudId > 0) {
            norsavioFolder.setCloudId(cloudId);
        }
        norsavioFolder.setCreateTime(createTime);
        norsavioFolder.setUpdateTime(createTime);
        norsavioFolderDao.insert(norsavioFolder);
        return norsavioFolder;
    }

    /**
     * 查询目录
     *
     * @param folderId
     */
    public NorsavioFolder findFolder(long folderId) {
        // Folder id 0 (RECYCLEFOLDER) is queried normally; only negative ids return null.
        if (folderId < 0) {
            return null;
        }
        isNorsavioFolderDao();
        NorsavioFolder norsavioFolder = norsavioFolderDao.queryBuilder()
                .where(NorsavioFolderDao.Properties.Id.eq(folderId))
                .limit(1).unique();
        return norsavioFolder;
    }

    /**
     * 查询目录
     *
     * @param cloudId
     */
    public NorsavioFolder findFolderByCloudID(long cloudId) {
        // Zero is queried normally; only negative cloud ids return null.
        if (cloudId < 0) {
            return null;
        }
        isNorsavioFolderDao();
        NorsavioFolder norsavioFolder = norsavioFolderDao.queryBuilder()
                .where(NorsavioFolderDao.Properties.CloudId.eq(cloudId))
                .limit(1).unique();
        return norsavioFolder;
    }

    /**
     * 查询目录
     *
     * @param folderName
     * @param userId
     */
    public NorsavioFolder findFolder(String folderName, long userId) {
        // The userId parameter hides the static current user, so the caller picks the scope: 0 or
        // less matches the name in any user's folders, a positive id only that user's.
        if (TextUtils.isEmpty(folderName)) {
            return null;
        }
        isNorsavioFolderDao();
        NorsavioFolder norsavioFolder;
        if (userId <= 0) {
            norsavioFolder = norsavioFolderDao.queryBuilder()
                    .where(NorsavioFolderDao.Properties.Name.eq(folderName))
                    .limit(1).unique();
        } else {
            norsavioFolder = norsavioFolderDao.queryBuilder()
                    .where(NorsavioFolderDao.Properties.Name.eq(folderName))
                    .where(NorsavioFolderDao.Properties.UserId.eq(userId))
                    .limit(1).unique();
        }
        return norsavioFolder;
    }

    /**
     * 修改目录名
     *
     * @param folderId
     * @param folderName
     * @return
     */
    public NorsavioFolder updateFolder(long folderId, String folderName) {
        // Ids of 1 and below are refused, so the default folder (1), the recycle folder (0) and -1
        // cannot be renamed.
        if (TextUtils.isEmpty(folderName) || folderId <= 1) {
            return null;
        }
        NorsavioFolder norsavioFolder = findFolder(folderId);
        if (norsavioFolder != null) {
            norsavioFolder.setName(folderName);
            norsavioFolder.setUpdateTime(getCurrentTime());
            norsavioFolderDao.update(norsavioFolder);
        }
        return norsavioFolder;
    }

    /**
     * 绑定目录的在线目录ID
     *
     * @param folderId
     * @param cloudId
     * @return
     */
    public NorsavioFolder updateFolderCloudID(long folderId, long cloudId) {
        // Same guard as updateFolder: folders 1 and below keep their cloud id, and the new cloud
        // id must be positive.
        if (folderId <= 1 || cloudId <= 0) {
            return null;
        }
        NorsavioFolder norsavioFolder = findFolder(folderId);
        if (norsavioFolder != null) {
            norsavioFolder.setCloudId(cloudId);
            norsavioFolder.setUpdateTime(getCurrentTime());
            norsavioFolderDao.update(norsavioFolder);
        }
        return norsavioFolder;
    }

    /**
     * 删除目录
     *
     * @param folderId
     */
    public Boolean deleteFolder(long folderId) {
        // The default and recycle folders, and every id of 1 or below, cannot be deleted.
        if (folderId <= 1) {
            return false;
        }
        NorsavioFolder folder = findFolder(folderId);
        if (folder != null) {
            // Emptiness is judged through getDocs with no status filter, so only documents visible
            // to the current userId are counted; a folder still holding such documents returns
            // false, so callers must move them out first.
            List<NorsavioDoc> norsavioDocs = getDocs(folderId, null);
            if (norsavioDocs == null || norsavioDocs.size() == 0) {
                //如果已经没有文件
                norsavioFolderDao.queryBuilder().where(NorsavioFolderDao.Properties.Id.eq(folderId))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                // Deleting by query bypasses the session cache, so a folder object loaded earlier
                // may still be returned by later loads in this session.
                return true;
            }
        }
        return false;
    }

    /**
     * 新建默认目录
     */
    public void initFolder() {
        // The default folder is found through cloudId 1 and inserted with the fixed id 1, which
        // matches DocConfig.DEFALUTFOLDER. This lookup also initializes norsavioFolderDao.
        NorsavioFolder norsavioFolder = findFolderByCloudID(1);
        if (norsavioFolder == null) {
            norsavioFolder = new NorsavioFolder();
            // Setting the id makes the insert store row id 1 instead of a generated one.
            norsavioFolder.setId(1l);
            norsavioFolder.setName("根目录");
            norsavioFolder.setCloudId(1l);
            norsavioFolder.setCreateTime(getCurrentTime());
            norsavioFolder.setUpdateTime(getCurrentTime());
            norsavioFolderDao.insert(norsavioFolder);
        }
    }

    /**
     * 获取当前时间戳
     *
     * @return
     */
    private long getCurrentTime() {
        // Integer division truncates to whole seconds, for example 12999 ms becomes 12; times
        // passed to addDoc and addFolder sort correctly against these in getDocs only if they are
        // seconds too.
        return System.currentTimeMillis() / 1000;
    }
}
