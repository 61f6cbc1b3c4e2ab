/*
 * Static helpers that link the local document store to cloud storage. handleUpdateMkey finds a
 * document and its owning user, asks HuaweiObsUtils to delete the object named by the document's
 * previous mkey, then records the new mkey and version in the store. getAliOssStsToken builds a
 * token bean for a key. It tries AliOssUtils first and falls back to a TokenUtils request whose
 * form depends on whether ObsConfig.aliOssRetrofit carries a URL.
 */
package cc.norsavio.slideextlib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.callback.OBSResultHandleCallback;
import cc.norsavio.obslib.config.ObsConfig;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHandleUtils {

    /**
     * 更新mKey，并删除云端的旧数据
     *
     * @param context
     * @param docKey   doc 的 key
     * @param mkey     新数据的 mKey
     * @param version  新数据的 Version
     */
    public static void handleUpdateMkey(Context context, String docKey, String mkey, long version) {

        if (TextUtils.isEmpty(docKey)) return;

        NorsavioDoc doc = DaoManager.getInstance(context).findDoc(docKey);

        if (doc == null) return;

        NorsavioUser user = DaoManager.getInstance(context).findUser(doc.getUserId());

        // Each early return leaves both the store and the cloud untouched, so a missing document,
        // owner or unionID makes the whole call a no-op.
        if (user == null || TextUtils.isEmpty(user.getUnionID())) return;

        // The old mkey must be read before updateDocMkey overwrites it, or the name of the object
        // to delete is lost. The delete's outcome is not checked, so the store update happens
        // either way.
        if (!TextUtils.isEmpty(doc.getMkey()))
            deleteCloudMkey(context, user.getUnionID(), doc.getMkey());

        DaoManager.getInstance(context).updateDocMkey(doc.getId(), mkey, version);
    }

    /**
     * 删除云端旧数据
     *
     * @param context
     * @param unionId（user）
     * @param mKey（doc）
     */
    private static void deleteCloudMkey(Context context, String unionId, String mKey) {
        if (TextUtils.isEmpty(unionId) || TextUtils.isEmpty(mKey)) return;
        // Example: unionId "u1" and mKey "m1" give "data.mkey/u1/m1.JSON", the same pattern the
        // slide and outline upload code builds.
        String objectName = "data.mkey" + "/" + unionId + "/" + mKey + ".JSON";
        List<String> objectNames = new ArrayList<>();
        objectNames.add(objectName);
        HuaweiObsUtils.deletes(context,
                "data", "backups",
                objectNames, new OBSResultHandleCallback());

    }

    /**
     * 获取OSS_STS_TOKEN(stsToken)
     *
     * @param context
     * @param stsToken（Key）
     */
    public static AliOssStsTokenBean getAliOssStsToken(Context context, String stsToken) {
        // Returns null for an empty key, when no source yields a token, or when the response lacks
        // the key or cannot be read as JSON.
        if (TextUtils.isEmpty(stsToken)) return null;
        AliOssStsTokenBean aliOssStsTokenBean = AliOssUtils.getToken(context, stsToken, true);
        if (aliOssStsTokenBean == null) {
            JSONObject jsonObject = null;
            // Without a configured URL, the default TokenUtils request is used and the value under
            // the key goes through obslib's aesDecrypt before Gson parses it. With a URL, the
            // configured params and headers are sent and the value is parsed as plain JSON.
            if (ObsConfig.aliOssRetrofit == null || TextUtils.isEmpty(ObsConfig.aliOssRetrofit.getUrl())) {
                jsonObject = TokenUtils.getToken(context,
                        "aliyun",
                        stsToken,
                        0, 0);
                if (jsonObject != null && jsonObject.has(stsToken)) {
                    try {
                        String aliOssStsTokenStr = jsonObject.getString(stsToken);
                        if (!TextUtils.isEmpty(aliOssStsTokenStr)) {
                            String decrypted = cc.norsavio.obslib.utils.NativeUtils.aesDecrypt(aliOssStsTokenStr);
                            if (!TextUtils.isEmpty(decrypted))
                                aliOssStsTokenBean = new Gson().fromJson(decrypted, AliOssStsTokenBean.class);
                        }
                    } catch (JSONException e) {
                        ;
                    }
                }
            } else {
                jsonObject = TokenUtils.getToken(context, ObsConfig.aliOssRetrofit.getUrl(), "aliyun",
                        ObsConfig.aliOssRetrofit.getParams(), ObsConfig.aliOssRetrofit.getHeaders());
                if (jsonObject != null && jsonObject.has(stsToken)) {
                    try {
                        String aliOssStsTokenStr = jsonObject.getString(stsToken);
                        if (!TextUtils.isEmpty(aliOssStsTokenStr)) {
                            aliOssStsTokenBean = new Gson().fromJson(aliOssStsTokenStr, AliOssStsTokenBean.class);
                        }
                    } catch (JSONException e) {
                        ;
                    }
                }
            }
        }


        return aliOssStsTokenBean;
    }
}
