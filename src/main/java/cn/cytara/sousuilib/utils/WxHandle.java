/*
 * Checks for WeChat and sends share requests to it: isWeixinAvilible asks InstallUtils for the
 * WeChat package, bmpToByteArray turns a thumbnail bitmap into PNG bytes, and share registers the
 * app id and sends a built request.
 */
package cn.cytara.sousuilib.utils;

import android.content.Context;
import android.graphics.Bitmap;

import cn.cytara.utils.InstallUtils;

import com.selredex.activity.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * WeChat sharing helpers.
 */
public class WxHandle {

    public static boolean isWeixinAvilible(Context context) {
        // Delegates to InstallUtils.isInstall with the WeChat package name.
        return InstallUtils.isInstall(context, "com.tencent.mm");
    }

    /** The bitmap as PNG bytes (thumbnail data); recycles it when asked. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            // Recycled only after compressing; the caller must not draw or reuse the bitmap
            // afterwards when needRecycle is true.
            bmp.recycle();
        }
        return out.toByteArray();
    }

    public static void share(Context context, SendMessageToWX.Req req) {
        // The API object is made per call, and registerApp must run before sendReq so WeChat
        // accepts the request for this app id.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WXEntryActivity.APP_ID, true);
        api.registerApp(WXEntryActivity.APP_ID);
        api.sendReq(req);
    }
}
