/*
 * Handles a save event for an outline document. It merges the cached draft with the current saved
 * file and writes the chosen version to a freshly named JSON file. It then removes the file named
 * by the document's previous mkey and either records the new mkey locally or uploads the file to
 * OBS. writeData passes the new name back by setting it on the event, so handle compares the mkey
 * before and after the write to tell whether anything was saved.
 */
package cc.norsavio.slideextlib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.obslib.callback.OBSResultHandleCallback;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.slideextlib.bean.OutlineDataBean;
import cc.norsavio.slideextlib.event.OutlineSaveEventMsg;
import cc.norsavio.slideextlib.listener.OnDataHandleListener;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import com.google.gson.Gson;
import com.obs.services.model.GenericRequest;

public class OutlineDataHandleUtils {

    public static void handle(Context context, OutlineSaveEventMsg msg, OnDataHandleListener onDataHandleListener) {
        if (msg == null
                || TextUtils.isEmpty(msg.getKey())
                || onDataHandleListener == null) return;

        // Only CHANGE events do anything; other types return without touching files or calling the
        // listener.
        if (msg.getType() == OutlineSaveEventMsg.Type.CHANGE) {

            //写数据
            String beforeMkey = msg.getMkey();
            // writeData changes the event's mkey only when it wrote a file, so an unchanged mkey
            // means neither source produced a bean.
            writeData(context, msg);
            //未写入新数据时保留之前的mKey文件
            if (TextUtils.equals(beforeMkey, msg.getMkey())) return;

            //查找文档
            NorsavioDoc norsavioDoc = DaoManager.getInstance(context).findDoc(msg.getKey());
            //如果有上一次的mKey，删除之前的mKey文件
            if (norsavioDoc != null && !TextUtils.isEmpty(norsavioDoc.getMkey())) {
                deleteBeforeData(context, norsavioDoc.getMkey());
            }

            // The old file is already deleted before this branch, on the upload path too. When
            // uploading, this method does not update the document's mkey itself. An upload that is
            // skipped or fails never calls the listener.
            if (!msg.isCloud()) {
                //无需上传云端，更新mKey并回调成功
                if (norsavioDoc != null) {
                    DaoManager.getInstance(context).updateDocMkey(norsavioDoc.getId(), msg.getMkey(), msg.getVersion());
                }
                onDataHandleListener.onHandleSuccess(msg);
            } else {
                //上传云端数据
                uploadMkeyData(context, msg, onDataHandleListener);
            }
        }
    }

    private static void uploadMkeyData(Context context, OutlineSaveEventMsg outlineSaveEvent,
                                       OnDataHandleListener onDataHandleListener) {
        //参数校验
        if (outlineSaveEvent == null ||
                TextUtils.isEmpty(outlineSaveEvent.getKey()) ||
                TextUtils.isEmpty(outlineSaveEvent.getMkey()) ||
                onDataHandleListener == null) return;

        String dir = context.getFilesDir().getPath() + "/assets/outline/save/json/";
        String json = dir + outlineSaveEvent.getMkey() + ".JSON";
        // Each early return is silent: the listener is not called when the file, document, owning
        // user or unionID is missing.
        if (!FileUtils.isFileExist(json)) return;

        NorsavioDoc doc = DaoManager.getInstance(context).findDoc(outlineSaveEvent.getKey());
        if (doc == null || doc.getUserId() <= 0) return;
        NorsavioUser user = DaoManager.getInstance(context).findUser(doc.getUserId());
        if (user == null || TextUtils.isEmpty(user.getUnionID())) return;

        String objectName = "data.mkey" + "/" + user.getUnionID() + "/" + outlineSaveEvent.getMkey() + ".JSON";
        //上传华为 OBS
        HuaweiObsUtils.upload(context, "data", "backups",
                objectName, json, new OBSResultHandleCallback() {
                    @Override
                    public void onSuccess(GenericRequest request, Object result) {
                        //更新成功
                        onDataHandleListener.onHandleSuccess(outlineSaveEvent);
                    }
                });
    }

    private static void deleteBeforeData(Context context, String mkey) {
        if (context == null || TextUtils.isEmpty(mkey)) return;
        String dir = context.getFilesDir().getPath() + "/assets/outline/save/json/";
        String json = dir + mkey + ".JSON";
        if (FileUtils.isFileExist(json)) FileUtils.deleteFile(json);
    }

    /**
     * 写入数据
     *
     * @param context
     * @param msg
     */
    private static void writeData(Context context, OutlineSaveEventMsg msg) {

        String cache = DiskLruCacheUtils.read(context, msg.getKey());
        String dir = context.getFilesDir().getPath() + "/assets/outline/save/json/";
        String json = dir + msg.getKey() + ".JSON";
        if (FileUtils.isFileExist(json)) {
            json = FileUtils.readFile(json, "UTF-8").toString();
        } else {
            json = "";
        }

        OutlineDataBean cacheBean = null, jsonBean = null;

        if (!TextUtils.isEmpty(cache)) cacheBean = new Gson().fromJson(cache, OutlineDataBean.class);
        if (!TextUtils.isEmpty(json)) jsonBean = new Gson().fromJson(json, OutlineDataBean.class);

        if (cacheBean != null) {
            cacheBean.setVer(msg.getVersion());

            // Timestamp decides the winner, and ties go to the file. A cache stamp of 100 against
            // a file stamp of 100 picks the file bean. A cache stamp of 120 against 100 keeps the
            // cache bean, which carries the event's version. When only one source parses, that one
            // is used.
            if (jsonBean != null && cacheBean.getTimeStamp() <= jsonBean.getTimeStamp())
                cacheBean = jsonBean;
        } else {
            cacheBean = jsonBean;
        }

        if (cacheBean != null) {
            // The mark is encrypted with the document key as the AES key; if encryption fails, the
            // mark becomes an empty string.
            if (!TextUtils.isEmpty(cacheBean.getMark()))
                cacheBean.setMark(NativeUtils.aesEncryptData(msg.getKey(), cacheBean.getMark()));

            // A new name is generated on every save, so the file at the previous mkey stays until
            // handle deletes it. Any file already at the new path is removed before writing.
            String newMKey = KeyUtils.getKey("OUTLINE");
            String newPath = dir + newMKey + ".JSON";
            if (FileUtils.isFileExist(newPath)) FileUtils.deleteFile(newPath);
            FileUtils.writeFile(newPath, new Gson().toJson(cacheBean), false);
            msg.setMkey(newMKey);
        }
    }

}
