/*
 * Shows a bottom popup with four share targets: QQ, QQ zone, WeChat chat and WeChat timeline. Each
 * shares one web page made of a title, url, image url and description. The fields start with
 * built-in values, the constructor replaces url from SharedUtils, and setShareData can override
 * them before the user taps. QQ targets pass a Bundle to the Tencent instance together with the
 * caller's IUiListener. WeChat targets load the image through FrescoLoadUtils, scale it to a
 * square thumbnail and send the request via WxHandle. Each tap first sets ShareUtils.shareType and
 * every branch ends by dismissing the popup.
 */
package cn.cytara.sousuilib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.cytara.sousuilib.R;
import cn.cytara.sousuilib.listener.FrescoBitmapCallback;
import cn.cytara.sousuilib.utils.FrescoLoadUtils;
import cn.cytara.utils.InstallUtils;
import cn.cytara.sousuilib.utils.ShareUtils;
import cn.cytara.sousuilib.utils.SharedUtils;
import cn.cytara.sousuilib.utils.WxHandle;

import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class ShareView extends BottomPopupView implements View.OnClickListener {

    private TextView tvQQ;
    private TextView tvQzone;
    private TextView tvShareWeixin;
    private TextView tvShareWeixinCircle;
    private TextView tvCancel;
    /**
     * The constructor always overwrites this initial value with the url from SharedUtils.
     */
    private String url = "http://m.example-site.example";
    private String desc = "关注示例应用公众号，海量模板免费获取！";
    private String imgUrl = "http://icon.example-site.example/ico_app.png";
    private String APP_NAME = "示例应用";
    /**
     * Has no default, so it stays null unless the four-argument setShareData is called.
     */
    private String title;
    /**
     * A new Bundle is built on each QQ or QQ zone tap, so values from an earlier tap are not
     * reused.
     */
    public Bundle param;
    private IUiListener iUiListener;
    private Context context;
    /**
     * Edge length in pixels of the thumbnail when both sides of the loaded image are larger than
     * this.
     */
    private static final int THUMB_SIZE = 120;
    /**
     * Created in the constructor. Because the field is public it can be replaced or nulled from
     * outside, which is why onClick re-creates it when it is null.
     */
    public Tencent mTencent;

    public ShareView(@NonNull Context context) {
        super(context);
        // Taken from the Context before this.context is stored.
        url = SharedUtils.getShareBaseUrl(context);
        this.context = context;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    /**
     * 设置分享信息
     * <p>
     * 如果什么时候都不设置就会用默认的，如果设置了就要全部设置，否则会出现null
     * </p>
     *
     * @param title
     * @param url
     * @param imgUrl
     * @param desc
     */
    public void setShareData(String title, String url, String imgUrl, String desc) {
        this.title = title;
        this.url = url;
        this.imgUrl = imgUrl;
        // desc replaces the current text, so each call sets it anew.
        this.desc = desc;
    }

    /**
     * 单独设置URL
     *
     * @param url
     */
    public void setShareData(String url) {
        // Changes only url and keeps the current title, image url and description.
        this.url = url;
    }

    /**
     * Passed unchanged to shareToQQ, so it is null there if this is never called.
     */
    public void setIUiListener(IUiListener iUiListener) {
        this.iUiListener = iUiListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.share_view;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        tvQQ = (TextView) findViewById(R.id.tvQQ);
        tvQzone = (TextView) findViewById(R.id.tvQzone);
        tvShareWeixin = (TextView) findViewById(R.id.tvShareWeixin);
        tvShareWeixinCircle = (TextView) findViewById(R.id.tvShareWeixinCircle);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvQQ.setOnClickListener(this);
        tvQzone.setOnClickListener(this);
        tvShareWeixin.setOnClickListener(this);
        tvShareWeixinCircle.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCancel) {
            this.dismiss();
        } else if (v.getId() == R.id.tvQQ) {
            // Set before the install check, so it changes even when QQ is missing.
            ShareUtils.shareType = 3;
            if (InstallUtils.isQQClientAvailable(context)) {
                //分享
                param = new Bundle();
                param.putString("title", title);
                param.putString("targetUrl", url);
                param.putString("summary", desc);
                param.putString("imageUrl", imgUrl);
                param.putString("appName", APP_NAME);
                param.putInt("req_type", 1);
                if (mTencent != null) {
                    // The cast requires the popup to be built with an Activity context; any other
                    // Context throws ClassCastException here.
                    mTencent.shareToQQ((Activity) context, param, iUiListener);
                } else {
                    // Rebuilds the instance if the public field was cleared, then shares with the
                    // same Bundle.
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
                    mTencent.shareToQQ((Activity) context, param, iUiListener);
                }
            } else {
                ToastUtils.show(context, "未安装QQ");
            }
            this.dismiss();
        } else if (v.getId() == R.id.tvQzone) {
            // Same Bundle as the QQ branch plus the cflag entry, and a different shareType value.
            ShareUtils.shareType = 4;
            if (InstallUtils.isQQClientAvailable(context)) {
                param = new Bundle();
                param.putString("title", title);//标题
                param.putString("targetUrl", url);//目标Url
                param.putString("summary", desc);//摘要
                param.putString("imageUrl", imgUrl);//网络图片url
                param.putString("appName", APP_NAME);//应用名称
                param.putInt("req_type", 1);//分享的类型, 图文分享(普通分享)
                param.putInt("cflag", 1);//发表到qq空间
                if (mTencent != null) {
                    mTencent.shareToQQ((Activity) context, param, iUiListener);
                } else {
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
                    mTencent.shareToQQ((Activity) context, param, iUiListener);
                }
            } else {
                ToastUtils.show(context, "未安装QQ");
            }
            this.dismiss();
        } else if (v.getId() == R.id.tvShareWeixin) {
            ShareUtils.shareType = 1;
            // The message text is filled right away, but the request is sent only from onSuccess
            // after the image loads.
            if (WxHandle.isWeixinAvilible(context)) {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    final WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = desc;

                    FrescoLoadUtils.getInstance().loadImageBitmap(imgUrl, new FrescoBitmapCallback<Bitmap>() {
                        @Override
                        public void onSuccess(Uri imageUri, Bitmap bitmap) {
                            // A null bitmap sends nothing, and onCancel and onFailure are empty
                            // too, so a failed image load means no share.
                            if (bitmap != null) {
                                Bitmap thumbBmp;
                                // If both sides exceed 120, the bitmap is scaled to 120x120
                                // without keeping its aspect ratio; for example, 400x300 becomes
                                // 120x120.
                                if (bitmap.getWidth() > THUMB_SIZE && bitmap.getHeight() > THUMB_SIZE) {
                                    thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                                } else {
                                    // Otherwise it is scaled to a square of the shorter side:
                                    // 200x80 becomes 80x80, and 100x300 becomes 100x100 because
                                    // its width does not exceed 120.
                                    int rd = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
                                    thumbBmp = Bitmap.createScaledBitmap(bitmap, rd, rd, true);
                                }
                                msg.thumbData = WxHandle.bmpToByteArray(thumbBmp, true);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // Prefixes the millisecond clock with "webpage", so each request
                                // gets its own transaction string.
                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                                // Chat scene; the timeline branch is otherwise identical and
                                // differs only in this scene value and in shareType.
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                WxHandle.share(context, req);
                            }
                        }

                        @Override
                        public void onCancel(Uri imageUri) {

                        }

                        @Override
                        public void onFailure(Uri imageUri, Throwable throwable) {

                        }
                    });

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                ToastUtils.show(context, "未安装微信");
            }
            this.dismiss();
        } else if (v.getId() == R.id.tvShareWeixinCircle) {
            ShareUtils.shareType = 2;
            if (WxHandle.isWeixinAvilible(context)) {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = desc;

                    FrescoLoadUtils.getInstance().loadImageBitmap(imgUrl, new FrescoBitmapCallback<Bitmap>() {
                        @Override
                        public void onSuccess(Uri imageUri, Bitmap bitmap) {
                            if (bitmap != null) {
                                Bitmap thumbBmp;
                                if (bitmap.getWidth() > THUMB_SIZE && bitmap.getHeight() > THUMB_SIZE) {
                                    thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                                } else {
                                    int rd = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
                                    thumbBmp = Bitmap.createScaledBitmap(bitmap, rd, rd, true);
                                }
                                msg.thumbData = WxHandle.bmpToByteArray(thumbBmp, true);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                                // Timeline scene, where the chat branch uses WXSceneSession.
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                WxHandle.share(context, req);
                            }
                        }

                        @Override
                        public void onCancel(Uri imageUri) {

                        }

                        @Override
                        public void onFailure(Uri imageUri, Throwable throwable) {

                        }
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                ToastUtils.show(context, "未安装微信");
            }
            this.dismiss();
        }
    }

    /**
     * Returns the type followed by System.currentTimeMillis(), or just the millisecond value when
     * type is null.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
