/*
 * Runs the same save pipeline as the outline helper, applied to slide documents in the slide save
 * directory. The event's position and previous values are copied into the cached bean, and its
 * jsonData field is encrypted. The class also holds a background cleanup. testingHandle reads a
 * deletion record from the disk cache. deleteImgs removes the matching local image files, and
 * deleteObsImgs then asks AliOssUtils to delete the same names under the document's folder, using
 * a token from DataHandleUtils.
 */
package cc.norsavio.slideextlib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.callback.OBSResultHandleCallback;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.event.SlideSaveEventMsg;
import cc.norsavio.slideextlib.listener.OnDataHandleListener;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import com.google.gson.Gson;
import com.obs.services.model.GenericRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SlideDataHandleUtils {

    public static void handle(Context context, SlideSaveEventMsg msg, OnDataHandleListener onDataHandleListener) {
        if (msg == null || TextUtils.isEmpty(msg.getKey()) || onDataHandleListener == null)
            return;

        // Only CHANGE events are handled; other types return without calling the listener.
        if (msg.getType() == SlideSaveEventMsg.Type.CHANGE) {

            //写数据
            String prevMkey = msg.getMkey();
            // An empty mkey after writing also stops here, so a blank name is never recorded or
            // uploaded. Otherwise an unchanged mkey means writeData found no bean and the previous
            // file is kept.
            writeData(context, msg);
            //未写入新的数据文件，保留之前的数据
            if (TextUtils.isEmpty(msg.getMkey()) || TextUtils.equals(prevMkey, msg.getMkey())) return;

            //查找文档
            NorsavioDoc norsavioDoc = DaoManager.getInstance(context).findDoc(msg.getKey());
            //如果有上一次的mKey，删除之前的mKey文件
            if (norsavioDoc != null && !TextUtils.isEmpty(norsavioDoc.getMkey())) {
                deleteBeforeData(context, norsavioDoc.getMkey());
            }

            // The old local file is removed before this branch on both paths. The cloud path
            // leaves the document's mkey unchanged in the store and reaches the listener only from
            // the upload's onSuccess.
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


    /**
     * 写入数据
     *
     * @param context
     * @param slideSaveEvent
     */
    private static void writeData(Context context, SlideSaveEventMsg slideSaveEvent) {

        String cache = DiskLruCacheUtils.read(context, slideSaveEvent.getKey());
        String dir = context.getFilesDir().getPath() + "/assets/slide/save/json/";
        String json = dir + slideSaveEvent.getKey() + ".JSON";
        if (FileUtils.isFileExist(json))
            json = FileUtils.readFile(json, "UTF-8").toString();
        else
            json = "";

        SlideDataBean cacheBean = null, jsonBean = null;

        if (!TextUtils.isEmpty(cache)) cacheBean = new Gson().fromJson(cache, SlideDataBean.class);
        if (!TextUtils.isEmpty(json)) jsonBean = new Gson().fromJson(json, SlideDataBean.class);

        // pos, prev and the version are set only on the cached bean, so if the file wins the
        // timestamp check, all three come from the file instead. Ties go to the file: cache 100
        // against file 100 picks the file, while cache 120 against file 100 keeps the cache.
        if (cacheBean != null) {
            cacheBean.setVer(slideSaveEvent.getVersion());
            cacheBean.setPos(slideSaveEvent.getPos());
            cacheBean.setPrev(slideSaveEvent.getPrev());

            if (jsonBean != null && cacheBean.getTimeStamp() <= jsonBean.getTimeStamp())
                cacheBean = jsonBean;
        } else {
            cacheBean = jsonBean;
        }

        if (cacheBean != null) {
            // The jsonData text is encrypted with the document key as the AES key; it becomes an
            // empty string if encryption fails.
            if (!TextUtils.isEmpty(cacheBean.getJsonData()))
                cacheBean.setJsonData(NativeUtils.aesEncryptData(slideSaveEvent.getKey(), cacheBean.getJsonData()));

            // Each save gets a fresh name, so the previous file survives until handle deletes it.
            // A file already at the new path is removed first.
            String newMKey = KeyUtils.getKey("SLIDE");
            String newPath = dir + newMKey + ".JSON";
            if (FileUtils.isFileExist(newPath)) FileUtils.deleteFile(newPath);
            FileUtils.writeFile(newPath, new Gson().toJson(cacheBean), false);
            slideSaveEvent.setMkey(newMKey);
        }
    }

    /**
     * 删除旧数据
     *
     * @param context
     * @param mkey
     */
    private static void deleteBeforeData(Context context, String mkey) {
        // Only the local JSON file for the given mkey is removed; no cloud object is touched here.
        if (context == null || TextUtils.isEmpty(mkey)) return;
        String dir = context.getFilesDir().getPath() + "/assets/slide/save/json/";
        String json = dir + mkey + ".JSON";
        if (FileUtils.isFileExist(json)) FileUtils.deleteFile(json);
    }

    /**
     * 上传数据
     *
     * @param context
     * @param slideSaveEvent
     * @param onSlideDataHandleListener
     */
    private static void uploadMkeyData(Context context, SlideSaveEventMsg slideSaveEvent,
                                       OnDataHandleListener onSlideDataHandleListener) {
        //参数校验
        if (slideSaveEvent == null ||
                TextUtils.isEmpty(slideSaveEvent.getKey()) ||
                TextUtils.isEmpty(slideSaveEvent.getMkey()) ||
                onSlideDataHandleListener == null) return;

        String dir = context.getFilesDir().getPath() + "/assets/slide/save/json/";
        String json = dir + slideSaveEvent.getMkey() + ".JSON";
        // Every early return is silent, so a missing file, document, owning user or unionID means
        // the listener is never called.
        if (!FileUtils.isFileExist(json)) return;

        NorsavioDoc doc = DaoManager.getInstance(context).findDoc(slideSaveEvent.getKey());
        if (doc == null || doc.getUserId() <= 0) return;
        NorsavioUser user = DaoManager.getInstance(context).findUser(doc.getUserId());
        if (user == null || TextUtils.isEmpty(user.getUnionID())) return;

        // Example: unionID "u1" and mkey "m9" give "data.mkey/u1/m9.JSON", and the local file is
        // uploaded under that name.
        String objectName = "data.mkey" + "/" + user.getUnionID() + "/" + slideSaveEvent.getMkey() + ".JSON";
        //上传华为 OBS
        HuaweiObsUtils.upload(context, "data", "backups",
                objectName, json, new OBSResultHandleCallback() {
                    @Override
                    public void onSuccess(GenericRequest request, Object result) {
                        //更新成功
                        onSlideDataHandleListener.onHandleSuccess(slideSaveEvent);
                    }
                });
    }


    /**
     * 读缓存 - 处理删除本地及 oss 图片
     *
     * @param context
     */
    public static void testingHandle(Context context) {
        // The work runs on a new thread, so this method returns at once and no result reaches the
        // caller.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String cache = DiskLruCacheUtils.read(context, "back_handle_key");
                if (TextUtils.isEmpty(cache)) return;
                // The record is a JSON object. Its "img_del_ids_key" entry holds the list of image
                // names, and its optional "key" entry names the document. A missing "key" falls
                // back to an empty string, which later skips the cloud step.
                Map map = new Gson().fromJson(cache, Map.class);
                if (!map.containsKey("img_del_ids_key")
                        || map.get("img_del_ids_key") == null)
                    return;

                List<String> ids = (List<String>) map.get("img_del_ids_key");
                if (ids == null || ids.size() <= 0) return;

                deleteImgs(context,
                        ids,
                        map.containsKey("key") ? (String) map.get("key") : "");
            }
        }).start();
    }

    private static void deleteImgs(Context context, List<String> names, String key) {
        if (names == null || names.size() == 0) return;
        String save = context.getFilesDir().getPath() + "/assets/slide/images/compress/";
        String base64 = context.getFilesDir().getPath() + "/assets/slide/images/base64/";
        String aesBase64 = context.getFilesDir().getPath() + "/assets/slide/images/base64/aes/";
        for (String item : names) {
            // Only names ending in ".BASE64" are deleted locally. For "p.BASE64" that means
            // compress/p, base64/p.BASE64 and base64/aes/p.BASE64, each removed only if present.
            if (TextUtils.isEmpty(item) || !item.endsWith(".BASE64")) continue;
            String saveUrl = save + item.replace(".BASE64", "");
            String base64Url = base64 + item;
            String aesBase64Url = aesBase64 + item;
            if (FileUtils.isFileExist(saveUrl)) FileUtils.deleteFile(saveUrl);
            if (FileUtils.isFileExist(base64Url)) FileUtils.deleteFile(base64Url);
            if (FileUtils.isFileExist(aesBase64Url)) FileUtils.deleteFile(aesBase64Url);
        }

        // The full, unfiltered list goes to the cloud step, so names skipped locally are still
        // sent for OSS deletion.
        deleteObsImgs(context, names, key);
    }


    private static void deleteObsImgs(Context context, List<String> names, String key) {
        // Returns without deleting anything when the key is empty, the document, owning user or
        // unionID is missing, or no token can be obtained for "img.base64".
        if (TextUtils.isEmpty(key)) return;
        NorsavioDoc doc = DaoManager.getInstance(context).findDoc(key);
        if (doc == null || doc.getUserId() <= 0) return;
        NorsavioUser user = DaoManager.getInstance(context).findUser(doc.getUserId());
        if (user == null || TextUtils.isEmpty(user.getUnionID())) return;
        AliOssStsTokenBean aliOssStsTokenBean =
                DataHandleUtils.getAliOssStsToken(context, "img.base64");
        if (aliOssStsTokenBean == null)
            return;

        List<String> ids = new ArrayList<>();
        for (String item : names) {
            // Example: unionID "u1", key "k1" and item "p.BASE64" give the object name
            // "img.base64/u1/k1/p.BASE64".
            ids.add("img.base64" + "/" + user.getUnionID() +
                    "/" + key + "/" + item);
        }

        //删除 oss 图片
        AliOssUtils.deletes(context, "img.base64",
                aliOssStsTokenBean, ids, new OSSResultHandleCallback());
    }

}
