/*
 * Shows a bottom-sheet grid of share targets and sends the current ShareDataBean to WeChat chat,
 * WeChat Moments, QQ, QZone, DingTalk or the system share chooser. The caller should call
 * setConfig, which builds the three SDK clients, and setShareData before the user taps anything.
 * initPopupContent fills the icon list and then builds the grid, tagging each cell with its idx;
 * onClick then dispatches on that tag. The WeChat branches load a thumbnail with Glide, turn it
 * into JPEG bytes with bmpToByteArray and send from the load callback. The QQ branches pass this
 * popup as the IUiListener, and its callbacks do nothing.
 */
package cc.norsavio.sharelib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.norsavio.sharelib.R;
import cc.norsavio.sharelib.bean.ShareDataBean;
import cc.norsavio.sharelib.bean.ShareIconBean;
import cc.norsavio.sharelib.utils.ValidateUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lxj.xpopup.core.BottomPopupView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享类型-可分享微信和可分享QQ
 */
public class ShareLinkView extends BottomPopupView implements View.OnClickListener, IUiListener {
    //图标列表
    private List<ShareIconBean> listShares;
    //分享出去的数据
    private ShareDataBean shareData;
    //分享标题
    private TextView tvShareTitle;
    //菜单布局
    private LinearLayout llShareMenu;
    //占位视图
    private View viewSeize;
    //APP 名称
    private String appName;
    //Mp_Id(分享小程序使用)
    private String mpId;
    //是否是小程序
    private boolean isMp = false;
    //微信AppID
    private String WX_APP_ID;
    //QQ AppID
    private String QQ_APP_ID;
    //钉钉 AppID
    private String DD_APP_ID;
    //微信接口
    private IWXAPI iwxapi;
    //QQ
    private Tencent tencent;
    //钉钉
    private IDDShareApi iddShareApi;

    /**
     * Only the context constructor exists, so sharing stays unconfigured and without data until
     * setConfig and setShareData run.
     */
    public ShareLinkView(@NonNull Context context) {
        super(context);
    }

    /**
     * 设置 AppID/AppName
     *
     * @param WX_APP_ID
     * @param QQ_APP_ID
     * @param appName
     */
    public void setConfig(String WX_APP_ID, String QQ_APP_ID, String DD_APP_ID, String appName, boolean isMp, String mpId) {
        // All three app IDs must be non-empty, or the call changes nothing and earlier values or
        // nulls stay in place. With a null client, the DingTalk branch reports the app as not
        // installed, and the WeChat callbacks report a failed share.
        if (!TextUtils.isEmpty(WX_APP_ID) && !TextUtils.isEmpty(QQ_APP_ID) && !TextUtils.isEmpty(DD_APP_ID)) {
            this.WX_APP_ID = WX_APP_ID;
            this.QQ_APP_ID = QQ_APP_ID;
            this.DD_APP_ID = DD_APP_ID;
            // A null or empty name becomes "", so the chooser text and the QQ bundle never contain
            // the word null.
            this.appName = TextUtils.isEmpty(appName) ? "" : appName;
            this.isMp = isMp;
            this.mpId = mpId;
            // The three clients are built once here and reused by onClick. Only the QQ client is
            // rebuilt later, in onClick, if it is null.
            iwxapi = WXAPIFactory.createWXAPI(getContext(), WX_APP_ID, true);
            tencent = Tencent.createInstance(QQ_APP_ID, getContext());
            iddShareApi = DDShareApiFactory.createDDShareApi(getContext(), DD_APP_ID, false);
        }
    }

    /**
     * 设置分享数据
     *
     * @param shareData
     */
    public void setShareData(ShareDataBean shareData) {
        // A null bean is ignored and any earlier data is kept. While no data has ever been set,
        // onClick does nothing, not even dismiss.
        if (shareData == null) {
            return;
        }
        this.shareData = shareData;
    }

    /**
     * The layout must provide tvShareTitle, llShareMenu and viewSeize, which assignViews looks up
     * by id.
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.share_link_view;
    }

    @Override
    protected void initPopupContent() {
        // The order matters because initMenuViews, reached through assignViews, reads listShares,
        // and initDatas must have filled it first.
        super.initPopupContent();
        initDatas();
        assignViews();
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Each call replaces the list. The idx of each entry becomes its cell's tag, and onClick
        // maps 0 to WeChat chat, 1 to Moments, 2 to QQ, 3 to QZone, 4 to DingTalk and 999 to the
        // system chooser. List order therefore sets only the grid position, not the action.
        listShares = new ArrayList<>();
        ShareIconBean wxShareIcon = new ShareIconBean();
        wxShareIcon.setRes(R.mipmap.icon_share_wx);
        wxShareIcon.setName("微信");
        wxShareIcon.setIdx(0);
        listShares.add(wxShareIcon);
        ShareIconBean wxCircleIcon = new ShareIconBean();
        wxCircleIcon.setRes(R.mipmap.icon_share_wxcircle);
        wxCircleIcon.setName("朋友圈");
        wxCircleIcon.setIdx(1);
        listShares.add(wxCircleIcon);
        ShareIconBean qqShareIcon = new ShareIconBean();
        qqShareIcon.setRes(R.mipmap.icon_share_qq);
        qqShareIcon.setName("QQ");
        qqShareIcon.setIdx(2);
        listShares.add(qqShareIcon);
        ShareIconBean qqZoneShareIcon = new ShareIconBean();
        qqZoneShareIcon.setRes(R.mipmap.icon_share_zone);
        qqZoneShareIcon.setName("空间");
        qqZoneShareIcon.setIdx(3);
        listShares.add(qqZoneShareIcon);
        ShareIconBean dingShareIcon = new ShareIconBean();
        dingShareIcon.setRes(R.mipmap.icon_share_dingding);
        dingShareIcon.setName("钉钉");
        dingShareIcon.setIdx(4);
        listShares.add(dingShareIcon);
        ShareIconBean moreShareIcon = new ShareIconBean();
        moreShareIcon.setRes(R.mipmap.icon_share_more);
        moreShareIcon.setName("更多");
        moreShareIcon.setIdx(999);
        listShares.add(moreShareIcon);
    }

    /**
     * 视图初始化
     */
    private void assignViews() {
        //分享标题
        tvShareTitle = findViewById(R.id.tvShareTitle);
        //分享图标
        llShareMenu = findViewById(R.id.llShareMenu);
        //占位视图
        viewSeize = findViewById(R.id.viewSeize);
        //设置分享标题加粗
        tvShareTitle.getPaint().setFakeBoldText(true);
        //初始化菜单
        initMenuViews();
    }

    /**
     * 菜单布局
     */
    private void initMenuViews() {
        // The method stops quietly if the layout had no llShareMenu.
        if (llShareMenu == null) {
            return;
        }
        // Clearing first means a repeated build replaces the rows instead of adding a second set.
        llShareMenu.removeAllViews();
        try {
            // Sizes are given in dp and turned into pixels, so the 49dp icon keeps its physical
            // size on every screen density.
            int icon_width = (int) DisplayUtils.dp2px(getContext(), 49);
            int length = listShares.size();
            LinearLayout llMenu = null;
            LinearLayout.LayoutParams menu_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each cell is zero-width with weight 1, so the cells in a row share its width
            // equally: four cells take a quarter each.
            LinearLayout.LayoutParams column_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            column_params.weight = 1;
            LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(icon_width, icon_width);
            icon_params.setMargins(0, 0, 0, (int) DisplayUtils.dp2px(getContext(), 8));
            for (int i = 0; i < length; i++) {
                // A new horizontal row starts at every fourth item. With the six items here, i=0
                // and i=4 start rows, which gives a row of 4 and a row of 2.
                if (i % 4 == 0) {
                    llMenu = new LinearLayout(getContext());
                    llMenu.setLayoutParams(menu_params);
                    llMenu.setOrientation(LinearLayout.HORIZONTAL);
                    llShareMenu.addView(llMenu);
                }
                LinearLayout llItemMenu = new LinearLayout(getContext());
                llItemMenu.setLayoutParams(column_params);
                llItemMenu.setOrientation(LinearLayout.VERTICAL);
                llItemMenu.setGravity(Gravity.CENTER_HORIZONTAL);
                llItemMenu.setBackgroundResource(R.drawable.btn_share_selector);
                llMenu.addView(llItemMenu);
                ImageView ivIcon = new ImageView(getContext());
                ivIcon.setLayoutParams(icon_params);
                // The icon and the label come from the same list entry, so the picture, the text
                // and the tag stay matched.
                ivIcon.setImageResource(listShares.get(i).getRes());
                ivIcon.setBackgroundResource(R.drawable.gray_circle_border);
                llItemMenu.addView(ivIcon);
                TextView tvIcon = new TextView(getContext());
                tvIcon.setText(listShares.get(i).getName());
                tvIcon.setTextSize(12.5f);
                tvIcon.setTextColor(Color.parseColor("#666666"));
                tvIcon.setGravity(Gravity.CENTER);
                tvIcon.setLetterSpacing(0.05f);
                llItemMenu.addView(tvIcon);
                llItemMenu.setPadding(0, (int) DisplayUtils.dp2px(getContext(), 6), 0, (int) DisplayUtils.dp2px(getContext(), 8));
                // The tag holds the entry's idx, and onClick reads it back to choose the share
                // target.
                llItemMenu.setTag(listShares.get(i).getIdx());
                llItemMenu.setOnClickListener(this);
            }
            // The filler goes into llMenu, the last row created. For six items, 6 % 4 = 2, so
            // seize_column = 2 and an empty view of weight 2 takes the two missing slots. The last
            // row's two cells then keep the same width as the columns above them.
            int seize_column = 4 - length % 4;
            if (seize_column > 0) {
                LinearLayout.LayoutParams seize_column_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                seize_column_params.weight = seize_column;
                LinearLayout llSeize = new LinearLayout(getContext());
                llSeize.setLayoutParams(seize_column_params);
                llMenu.addView(llSeize);
            }
            // The bottom spacer is 33dp when every item fits in a single short row, and 30dp
            // otherwise. With the current six items, the 30dp case applies.
            if (length < 4) {
                LinearLayout.LayoutParams seize_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) DisplayUtils.dp2px(getContext(), 33));
                viewSeize.setLayoutParams(seize_params);
            } else {
                LinearLayout.LayoutParams seize_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) DisplayUtils.dp2px(getContext(), 30));
                viewSeize.setLayoutParams(seize_params);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 图标点击回调
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Without share data the tap is ignored entirely, and the popup stays open.
        if (shareData == null) {
            return;
        }
        // A view with no tag skips every branch and goes straight to dismiss.
        if (v.getTag() != null) {
            // The cast unboxes the Integer that setTag stored in initMenuViews.
            int idx = (int) v.getTag();
            if (idx == 999) {
                try {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("text/html");
                    String shareTitle = shareData.getTitle();
                    // The title is cut to its first 50 characters, so an 80-character title keeps
                    // characters 0 to 49. The text then reads as the URL, the welcome phrase with
                    // appName, and the shortened title.
                    if (shareTitle.length() > 50) {
                        shareTitle = shareTitle.substring(0, 50);
                    }
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareData.getUrl() + "《欢迎使用" + appName +"》，点击链接浏览☞ " + shareTitle);
                    // Any exception in this block is swallowed, including one from a null title or
                    // from starting the chooser.
                    getContext().startActivity(Intent.createChooser(sharingIntent, "分享到"));
                } catch (Exception e) {

                }
            } else if (idx == 0) {
                if (ValidateUtils.isWeixinAvilible(getContext(), WX_APP_ID)) {
                    shareData.getImgUrl();
                    final WXMediaMessage msg;
                    final String imgUrl;
                    // In mini-program mode the message uses the release type, mpId as userName,
                    // the bean's path and the mini-program image. Otherwise it is a plain webpage
                    // object with the normal image.
                    if (isMp) {
                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                        miniProgramObj.webpageUrl = shareData.getUrl();
                        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                        miniProgramObj.userName = mpId;
                        miniProgramObj.path = shareData.getPath();
                        msg = new WXMediaMessage(miniProgramObj);
                        imgUrl = shareData.getMpImgUrl();
                    } else {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = shareData.getUrl();
                        msg = new WXMediaMessage(webpage);
                        imgUrl = shareData.getImgUrl();
                    }
                    // The title and description are set now. thumbData is filled only after the
                    // image loads, which is why msg is final and captured by the callback.
                    msg.title = shareData.getTitle();
                    msg.description = shareData.getDesc();
                    // The load is asynchronous, and dismiss at the end of onClick runs before this
                    // callback. The request is therefore sent after the popup has closed.
                    Glide.with(getContext())
                            .asBitmap()
                            .load(imgUrl)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // A null WeChat client, left so by an incomplete setConfig,
                                    // ends in the failure toast instead of a send.
                                    if (resource != null && iwxapi != null) {
                                        // needRecycle is false, so the bitmap Glide delivered is
                                        // left untouched after it is compressed.
                                        msg.thumbData = bmpToByteArray(resource, false);
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        // The transaction id is the message kind followed by the
                                        // current milliseconds, for example "miniProgram" plus the
                                        // time.
                                        req.transaction = buildTransaction(isMp ? "miniProgram" : "webpage");
                                        req.message = msg;
                                        // Session scene sends to a chat; the Moments branch below
                                        // differs by using the timeline scene.
                                        req.scene = SendMessageToWX.Req.WXSceneSession;
                                        iwxapi.sendReq(req);
                                    } else {
                                        Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // If the image fails to load, nothing is sent and only the failure
                                // toast appears.
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                                }

                                // Nothing needs releasing here, because the bitmap is used only
                                // inside onResourceReady and only its bytes are kept.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                } else {
                    Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                }
            } else if (idx == 1) {
                // Moments always sends a webpage object with the normal image, whatever the value
                // of isMp.
                if (ValidateUtils.isWeixinAvilible(getContext(), WX_APP_ID)) {
                    WXWebpageObject wxWebpageObject = new WXWebpageObject();
                    wxWebpageObject.webpageUrl = shareData.getUrl();
                    final WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
                    msg.title = shareData.getTitle();
                    msg.description = shareData.getDesc();
                    Glide.with(getContext())
                            .asBitmap()
                            .load(shareData.getImgUrl())
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (resource != null && iwxapi != null) {
                                        msg.thumbData = bmpToByteArray(resource, false);
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        req.transaction = buildTransaction("webpage");
                                        req.message = msg;
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                        iwxapi.sendReq(req);
                                    } else {
                                        Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                } else {
                    Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                }
            } else if (idx == 2) {
                // The QQ share gets the title, target URL, summary, image URL and app name as
                // bundle keys. It passes this popup as the listener, whose callbacks ignore the
                // outcome.
                if (ValidateUtils.isQQClientAvailable(getContext(), QQ_APP_ID)) {
                    final Bundle params = new Bundle();
                    params.putString("title", shareData.getTitle());
                    params.putString("targetUrl", shareData.getUrl());
                    params.putString("summary", shareData.getDesc());
                    params.putString("imageUrl", shareData.getImgUrl());
                    params.putString("appName", appName);
                    params.putInt("req_type", 1);
                    // tencent is null only when setConfig never got a full set of IDs, so it is
                    // rebuilt here from QQ_APP_ID. The cast needs the popup to have been built
                    // with an Activity context; it is not inside a try, so a failed cast
                    // propagates.
                    if (tencent != null) {
                        tencent.shareToQQ((Activity) getContext(), params, this);
                    } else {
                        tencent = Tencent.createInstance(QQ_APP_ID, getContext());
                        tencent.shareToQQ((Activity) getContext(), params, this);
                    }
                } else {
                    Toast.makeText(getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
                }
            } else if (idx == 3) {
                if (ValidateUtils.isQQClientAvailable(getContext(), QQ_APP_ID)) {
                    final Bundle params = new Bundle();
                    params.putString("title", shareData.getTitle());
                    params.putString("targetUrl", shareData.getUrl());
                    params.putString("summary", shareData.getDesc());
                    params.putString("imageUrl", shareData.getImgUrl());
                    params.putString("appName", appName);
                    params.putInt("req_type", 1);
                    // The only difference from the QQ branch is the extra cflag value of 1.
                    params.putInt("cflag", 1);
                    if (tencent != null) {
                        tencent.shareToQQ((Activity) getContext(), params, this);
                    } else {
                        tencent = Tencent.createInstance(QQ_APP_ID, getContext());
                        tencent.shareToQQ((Activity) getContext(), params, this);
                    }
                } else {
                    Toast.makeText(getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
                }
            } else if (idx == 4) {
                // A null client counts as DingTalk not installed. DingTalk gets the thumbnail URL
                // itself, so no Glide download is needed and the request goes out at once.
                if (iddShareApi != null && iddShareApi.isDDAppInstalled()) {
                    DDWebpageMessage webpageMessage = new DDWebpageMessage();
                    webpageMessage.mUrl = shareData.getUrl();
                    DDMediaMessage mediaMessage = new DDMediaMessage();
                    mediaMessage.mMediaObject = webpageMessage;
                    mediaMessage.mTitle = shareData.getTitle();
                    mediaMessage.mContent = shareData.getDesc();
                    mediaMessage.mThumbUrl = shareData.getImgUrl();
                    SendMessageToDD.Req req = new SendMessageToDD.Req();
                    req.mMediaMessage = mediaMessage;
                    iddShareApi.sendReq(req);
                } else {
                    Toast.makeText(getContext(), "未安装钉钉", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Once data is set, every tap ends here whatever happened, including unknown tags and
        // failed checks. Async WeChat callbacks still fire afterwards.
        dismiss();
    }

    /**
     * Bitmap to byte[]
     *
     * @param image
     * @param needRecycle
     * @return
     */
    public static byte[] bmpToByteArray(final Bitmap image, final boolean needRecycle) {
        // The bitmap is encoded into memory only; nothing is written to disk.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 90 drops any transparency, and the byte count depends on the bitmap's
        // content and size.
        image.compress(Bitmap.CompressFormat.JPEG, 90, output);
        // Recycling, when asked for, comes only after compress, because compress still needs the
        // pixels.
        if (needRecycle) {
            image.recycle();
        }
        // The bytes are copied out before close, so the result does not depend on whether close
        // succeeds.
        byte[] bytes = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 分享回调
     */
    @Override
    public void onComplete(Object o) {

    }

    /**
     * All four QQ listener callbacks are empty, so success, error, cancel and warning results of
     * shareToQQ are dropped.
     */
    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onWarning(int i) {

    }

    //生成请求标识
    private static String buildTransaction(final String type) {
        // A null type gives the milliseconds alone. Otherwise the type is prefixed, so "webpage"
        // at 1000 ms gives "webpage1000", and two calls in the same millisecond give equal ids.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
