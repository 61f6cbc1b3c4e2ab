package com.selredex.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telririx.bklib.utils.UserUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat reports the result of a PayReq (sent by OrderActivity or RechargeVipActivity) to this
 * activity. It only notes that WeChat came back from paying; the screen that sent the request asks
 * the server for the order state when it resumes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        if (!iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            //微信支付返回，回到页面后查询订单
            UserUtils.wxAppPay = true;
        }
        finish();
    }
}
