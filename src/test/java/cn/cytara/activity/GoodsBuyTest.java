package cn.cytara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cytara.bean.GoodsOrderBean;
import cn.cytara.dialog.RechargeDialog;
import cn.cytara.dialog.VipDialog;

import com.selredex.activity.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServerRule;

/** The buy button of cytara's goods details, as each answer of the server's goods/isBuy rules has it go. */
@RunWith(RobolectricTestRunner.class)
public class GoodsBuyTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        CytaraHost.reset(server.server());
    }

    @Test
    public void buyingNeedsALoginAndALiveSession() throws Exception {
        CytaraHost.startHome();
        GoodsDetailsActivity details = GoodsDetailsActivityTest.details(101);
        details.findViewById(R.id.tvBuy).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), GoodsHost.started(details));

        GoodsHost.login("13800000001", "123456");
        GoodsHost.call(server.server(), "user/signOut");
        details.findViewById(R.id.tvBuy).performClick();
        CytaraHost.settle();
        assertEquals(LoginActivity.class.getName(), GoodsHost.started(details));
    }

    @Test
    public void aMemberDownloadsAtOnce() {
        GoodsHost.homeAs("13800000001", "123456");
        GoodsDetailsActivity details = buy(101);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(WebH5PayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("商品下载", intent.getStringExtra("title"));
        assertEquals(101, ((GoodsOrderBean) intent.getSerializableExtra("goodsOrder")).getGoodsId());
    }

    @Test
    public void aNonMemberIsOfferedToBuyTheGoodsOrAVipPlan() {
        GoodsHost.homeAs("13800000002", "654321");
        GoodsDetailsActivity details = buy(102);
        Dialog dialog = vipDialog("非会员用户", "充值会员，全网无限免费使用", "购买模板");
        assertEquals("充值会员", text(dialog, R.id.tvVipRecharge));
        dialog.findViewById(R.id.tvGoodsBuy).performClick();
        Intent order = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(5.0f, ((GoodsOrderBean) order.getSerializableExtra("goodsOrder")).getPrice(), 0);

        details = buy(101); // a members' goods: no price to pay
        vipDialog("非会员用户", "充值会员，全网无限免费使用", "购买模板").findViewById(R.id.tvGoodsBuy).performClick();
        assertEquals(VipWarnActivity.class.getName(), GoodsHost.started(details));
        details.findViewById(R.id.tvBuy).performClick();
        CytaraHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvVipRecharge).performClick();
        RechargeVipActivity recharge = GoodsHost.next(details, RechargeVipActivity.class);
        ListView lvVips = recharge.findViewById(R.id.lvVips);
        assertEquals(Arrays.asList("月度会员", "年度会员", "永久会员"), CytaraHost.rows(lvVips));
        lvVips.performItemClick(null, 1, 1);
        recharge.findViewById(R.id.btnRecharge).performClick();
        OrderActivity vipOrder = GoodsHost.next(recharge, OrderActivity.class);
        GoodsOrderBean vip = (GoodsOrderBean) vipOrder.getIntent().getSerializableExtra("goodsOrder");
        assertEquals(1, vip.getType());
        assertEquals(98f, vip.getPrice(), 0);

        // paid, the pay page's return tells the VIP recharge succeeded
        vipOrder.findViewById(R.id.btnPay).performClick();
        WebH5PayActivity pay = GoodsHost.next(vipOrder, WebH5PayActivity.class);
        String no = GoodsDetailsActivityTest.text(vipOrder, R.id.tvNo).replace("订单号:", "");
        server.markOrderPaid(no);
        WebView wvWeb = pay.findViewById(R.id.wvWeb);
        shadowOf(wvWeb).getWebViewClient().shouldOverrideUrlLoading(wvWeb, server.baseUrl() + "store/down?no=" + no);
        CytaraHost.settle();
        Dialog paid = ShadowDialog.getLatestDialog();
        assertTrue(paid instanceof RechargeDialog && paid.isShowing());
        assertEquals("充值成功", text(paid, R.id.tvTitle));
        assertEquals("恭喜您，VIP会员已开通成功", text(paid, R.id.tvContent));
    }

    @Test
    public void aMemberWhoseVipEndsSoonIsToldAndMayStillDownload() {
        GoodsHost.homeAs("13800000005", "123456");
        GoodsDetailsActivity details = buy(101);
        vipDialog("会员到期提醒", "您的会员将于3天后到期", "应用模板").findViewById(R.id.tvGoodsBuy).performClick();
        assertEquals(WebH5PayActivity.class.getName(), GoodsHost.started(details));
    }

    @Test
    public void theDailyQuotaFollowsTheVipType() throws Exception {
        GoodsHost.homeAs("13800000003", "123456");
        for (int i = 0; i < 5; i++) {
            assertEquals(1, GoodsHost.call(server.server(), "goods/down?goodsId=101").get("code").getAsInt());
        }
        GoodsDetailsActivity details = buy(101);
        assertEquals(WebH5PayActivity.class.getName(), GoodsHost.started(details));
        GoodsHost.call(server.server(), "goods/down?goodsId=101");
        details.findViewById(R.id.tvBuy).performClick();
        CytaraHost.settle();
        Dialog dialog = vipDialog("会员用户提醒", "今日6次下载已使用完毕", "购买模板");
        assertEquals("升级会员", text(dialog, R.id.tvVipRecharge));
        assertEquals(10017, GoodsHost.call(server.server(), "goods/down?goodsId=101").get("code").getAsInt());

        GoodsHost.login("13800000001", "123456"); // vipType 2: 10 a day
        for (int i = 0; i < 10; i++) {
            assertEquals(1, GoodsHost.call(server.server(), "goods/isBuy").get("code").getAsInt());
            GoodsHost.call(server.server(), "goods/down?goodsId=103");
        }
        assertEquals(10017, GoodsHost.call(server.server(), "goods/isBuy").get("code").getAsInt());
        GoodsHost.login("13800000004", "123456"); // vipType 3: no limit
        for (int i = 0; i < 12; i++) {
            assertEquals(1, GoodsHost.call(server.server(), "goods/down?goodsId=103").get("code").getAsInt());
        }
        assertEquals(1, GoodsHost.call(server.server(), "goods/isBuy").get("code").getAsInt());
    }

    @Test
    public void aVipTypeWithoutAQuotaIsAnsweredBusy() {
        GoodsHost.homeAs("13800000006", "123456");
        GoodsDetailsActivity details = buy(101);
        Dialog dialog = vipDialog("会员用户提醒", "服务器繁忙，请等待", "确认");
        assertEquals(View.GONE, dialog.findViewById(R.id.tvVipRecharge).getVisibility());
        dialog.findViewById(R.id.tvGoodsBuy).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, GoodsHost.started(details));
    }

    /** The goods' details, its buy button tapped and the server's answer in. */
    private static GoodsDetailsActivity buy(int goodsId) {
        GoodsDetailsActivity details = GoodsDetailsActivityTest.details(goodsId);
        details.findViewById(R.id.tvBuy).performClick();
        CytaraHost.settle();
        return details;
    }

    /** The VIP dialog shown, with that title, text and buy button. */
    private static Dialog vipDialog(String title, String content, String buy) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VipDialog && dialog.isShowing());
        assertEquals(title, text(dialog, R.id.tvTitle));
        assertEquals(content, text(dialog, R.id.tvContent));
        assertEquals(buy, text(dialog, R.id.tvGoodsBuy));
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
