/*
 * Checks the WeChat pay entry screen in two tests. One builds the intent the way the SDK's
 * MMessageActV2 channel does from a successful PayResp and expects UserUtils.wxAppPay set. The
 * other starts the screen with a bare intent and expects the flag to stay false. Both expect the
 * screen to finish at once.
 */
package com.selredex.activity.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.telririx.bklib.utils.UserUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @After
    public void tearDown() {
        // wxAppPay is a static, so it is cleared after each test; otherwise a true left by one
        // test would reach the other.
        UserUtils.wxAppPay = false;
    }

    @Test
    public void wechatPayResultFlagsTheOrderScreensAndCloses() {
        // WeChat hands its pay result to the app's wxapi.WXPayEntryActivity, in the intent the SDK's channel builds
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.prepayId = "wx0001";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        // send asks the context to start the activity. Robolectric records that start instead of
        // running it, and the recorded intent is then built into the screen.
        assertTrue(MMessageActV2.send(app, args));
        Intent fromWx = shadowOf(app).getNextStartedActivity();

        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, fromWx).setup().get();

        assertTrue(UserUtils.wxAppPay);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anIntentNotFromWechatSetsNothing() {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)).setup().get();

        assertFalse(UserUtils.wxAppPay);
        assertTrue(activity.isFinishing());
    }
}
