/*
 * Reports whether two messaging clients are installed by asking their SDK objects, each created
 * lazily on the first call and cached in a static field.
 */
package cc.norsavio.sharelib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * @Description: 验证各app是否已安装
 */
public class ValidateUtils {

    private static IWXAPI iwxapi;

    public static boolean isWeixinAvilible(Context context, String WECHAT_APP_KEY) {
        if (TextUtils.isEmpty(WECHAT_APP_KEY)) {
            return false;
        }
        // Only the first call's context and key build the instance; later calls with a different
        // key reuse it.
        if (iwxapi == null) {
            // 通过WXAPIFactory工厂，获取IWXAPI实例
            iwxapi = WXAPIFactory.createWXAPI(context, WECHAT_APP_KEY, true);
        }
        return iwxapi.isWXAppInstalled();//判断是否有微信
    }

    private static Tencent mTencent;

    public static boolean isQQClientAvailable(Context context, String QQ_APP_KEY){
        // An empty key returns false before any instance is created, the same as the method above.
        if (TextUtils.isEmpty(QQ_APP_KEY)) {
            return false;
        }

        if(mTencent == null) {
            mTencent = Tencent.createInstance(QQ_APP_KEY, context);
        }
        return mTencent.isQQInstalled(context);
    }
}
