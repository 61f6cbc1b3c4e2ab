/*
 * Receives WeChat's callback intent, on creation and again through onNewIntent when the screen is
 * reused, and hands it to the WeChat SDK, which calls onReq or onResp. A request just closes the
 * screen; a response closes it after telling the static ShareListener when it is a successful
 * send-message result.
 */
package com.selredex.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.cytara.listener.ShareListener;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a share: WeChat starts this screen; a successful share tells the listener set
 * by the sharing screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Static so the sharing screen can set it before WeChat starts this activity; it stays until
     * replaced.
     */
    private static ShareListener listener;
    private IWXAPI api;

    public static void setListener(ShareListener shareListener) {
        listener = shareListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or failed shares finish without a callback.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == BaseResp.ErrCode.ERR_OK && listener != null) {
            listener.onSuccess();
        }
        finish();
    }
}
