/*
 * The constructor loads the layout and wires all four buttons to onClick, which dispatches by view
 * id and then dismisses; Cancel has no case, so a tap on it only closes the dialog. setShare must
 * be called before a share button is tapped, since both share paths read shareBean fields
 * directly. setListener is optional, and only the QQ path calls it.
 */
package cn.cytara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.cytara.bean.ShareBean;
import cn.cytara.listener.ShareListener;
import cn.cytara.utils.InstallUtils;

import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;
import com.selredex.activity.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares the goods link (setShare) to a WeChat chat, WeChat Moments or QQ. WeChat reports a done
 * share through WXEntryActivity; QQ gets the link as text, and the listener hears of it at once.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Used to create the WeChat API, start the QQ activity and show toasts.
     */
    private Context context;
    private ShareBean shareBean;
    private ShareListener listener;
    private TextView tvWeixin, tvCircle, tvQQ, tvCancel;

    public ShareDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // The layout must be set first so the findViewById calls below can find the buttons.
        setContentView(R.layout.dialog_share);
        tvWeixin = (TextView) findViewById(R.id.tvWeixin);
        tvCircle = (TextView) findViewById(R.id.tvCircle);
        tvQQ = (TextView) findViewById(R.id.tvQQ);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvWeixin.setOnClickListener(this);
        tvCircle.setOnClickListener(this);
        tvQQ.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public void setShare(ShareBean shareBean) {
        this.shareBean = shareBean;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvWeixin:
                shareWeixin(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.tvCircle:
                shareWeixin(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.tvQQ:
                // Without the QQ client, a send intent bound to that package would find no
                // activity to start.
                if (InstallUtils.isQQClientAvailable(context)) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.setPackage("com.tencent.mobileqq");
                    // Title and url joined by one space, e.g. title Poster and url abc give the
                    // text Poster abc.
                    intent.putExtra(Intent.EXTRA_TEXT, shareBean.title + " " + shareBean.url);
                    // NEW_TASK lets the start work when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    ToastUtils.show(context, "未安装QQ");
                }
                break;
        }
        // Runs after every tap, including a failed install check, so the dialog closes whatever
        // was chosen.
        dismiss();
    }

    private void shareWeixin(int scene) {
        // A new API object is made on each share; the true flag asks the SDK to check the app
        // signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WXEntryActivity.APP_ID, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.show(context, "未安装微信");
            return;
        }
        // The app id is registered before sendReq, as the SDK expects.
        api.registerApp(WXEntryActivity.APP_ID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareBean.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareBean.title;
        msg.description = shareBean.SUMMARY;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes the transaction tag differ per request; the SDK returns it with
        // the reply.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
