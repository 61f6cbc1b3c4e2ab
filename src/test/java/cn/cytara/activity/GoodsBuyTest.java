/*
 * Walks the buy button of the goods details through the server's goods/isBuy answers: no login, a
 * signed-out session, a non-member, a member near expiry, a member over the daily quota, and a VIP
 * type without a quota. Each test resets the host with its own stub server and grants storage
 * permissions. The seeded accounts become members through paidVip, which places and pays a VIP
 * order backdated by some days. buy opens a goods' details, taps buy and waits for the answer.
 * vipDialog then checks that the latest dialog is a showing VipDialog with the given title,
 * content and button text.
 */
package cn.cytara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import stubserver.State;
import stubserver.StubServerRule;

/** The buy button of cytara's goods details, as each answer of the server's goods/isBuy rules has it go. */
@RunWith(RobolectricTestRunner.class)
public class GoodsBuyTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        CytaraHost.reset(server.server());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void buyingNeedsALoginAndALiveSession() throws Exception {
        // No user is logged in yet, so the tap gives the login toast and opens LoginActivity.
        CytaraHost.startHome();
        GoodsDetailsActivity details = GoodsDetailsActivityTest.details(101);
        details.findViewById(R.id.tvBuy).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), GoodsHost.started(details));

        GoodsHost.login("13800000001", "123456");
        // The server drops the session while the app still holds its token; the next tap reaches
        // the server, and its answer also leads to LoginActivity.
        GoodsHost.call(server.server(), "user/signOut");
        details.findViewById(R.id.tvBuy).performClick();
        CytaraHost.settle();
        assertEquals(LoginActivity.class.getName(), GoodsHost.started(details));
    }

    @Test
    public void aSeededAccountIsRefusedMembersGoodsUntilItsVipOrderIsPaidThenDownloadsThemWithinTheDailyLimit() {
        HomeActivity home = GoodsHost.homeAs("13800000002", "654321");
        // Goods 102 offered to a non-member: the dialog's buy button opens OrderActivity with a
        // GoodsOrderBean priced 5.0, compared with zero tolerance.
        GoodsDetailsActivity details = buy(102);
        Dialog dialog = vipDialog("非会员用户", "充值会员，全网无限免费使用", "购买模板");
        assertEquals("充值会员", text(dialog, R.id.tvVipRecharge));
        dialog.findViewById(R.id.tvGoodsBuy).performClick();
        Intent order = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(5.0f, ((GoodsOrderBean) order.getSerializableExtra("goodsOrder")).getPrice(), 0);

        details = buy(101); // a members' goods: no price to pay
        // For goods 101 the same button opens VipWarnActivity instead of an order.
        vipDialog("非会员用户", "充值会员，全网无限免费使用", "购买模板").findViewById(R.id.tvGoodsBuy).performClick();
        assertEquals(VipWarnActivity.class.getName(), GoodsHost.started(details));
        // Tapping buy again and then the recharge button of the new dialog leads to the plan list
        // with three plans.
        details.findViewById(R.id.tvBuy).performClick();
        CytaraHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvVipRecharge).performClick();
        RechargeVipActivity recharge = GoodsHost.next(details, RechargeVipActivity.class);
        ListView lvVips = recharge.findViewById(R.id.lvVips);
        assertEquals(Arrays.asList("月度会员", "年度会员", "永久会员"), CytaraHost.rows(lvVips));
        lvVips.performItemClick(null, 0, 0); // 月度会员: 6 downloads a day
        recharge.findViewById(R.id.btnRecharge).performClick();
        OrderActivity vipOrder = GoodsHost.next(recharge, OrderActivity.class);
        assertEquals("¥15.0", GoodsDetailsActivityTest.text(vipOrder, R.id.tvPrice));
        // The order number is read from the screen after stripping its label, then used to pay it
        // on the server.
        String no = GoodsDetailsActivityTest.text(vipOrder, R.id.tvNo).replace("订单号:", "");
        vipOrder.findViewById(R.id.btnPay).performClick();
        WebH5PayActivity pay = GoodsHost.next(vipOrder, WebH5PayActivity.class);

        // The order is marked paid before the pay page reaches store/down, so the success dialog
        // follows.
        server.markOrderPaid(no);
        WebView wvWeb = pay.findViewById(R.id.wvWeb);
        shadowOf(wvWeb).getWebViewClient().shouldOverrideUrlLoading(wvWeb, server.baseUrl() + "store/down?no=" + no);
        CytaraHost.settle();
        Dialog paid = ShadowDialog.getLatestDialog();
        assertTrue(paid instanceof RechargeDialog && paid.isShowing());
        assertEquals("充值成功", text(paid, R.id.tvTitle));
        assertEquals("恭喜您，VIP会员已开通成功", text(paid, R.id.tvContent));
        paid.findViewById(R.id.tvOk).performClick(); // the recharge notice: the profile anew
        CytaraHost.settle();
        home.findViewById(R.id.btnMy).performClick();
        CytaraHost.settle();
        // After the profile reloads, the My tab shows member status with a quota of 6 a day, from
        // the monthly plan.
        assertEquals("会员用户", GoodsDetailsActivityTest.text(home, R.id.tvVipStatus));
        assertEquals("6个/天", GoodsDetailsActivityTest.text(home, R.id.tvVipRecharge));
        // Each of the six downloads goes through WebH5PayActivity and the paySuccess url and
        // toasts that it is downloading; with 6 of 6 used, the seventh buy below gets the
        // daily-limit dialog with an upgrade button.
        for (int i = 0; i < 6; i++) {
            WebH5PayActivity down = GoodsHost.next(buy(101), WebH5PayActivity.class);
            wvWeb = down.findViewById(R.id.wvWeb);
            shadowOf(wvWeb).getWebViewClient().shouldOverrideUrlLoading(wvWeb, "cytara::paySuccess");
            CytaraHost.settle();
            assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        }
        buy(101);
        dialog = vipDialog("会员用户提醒", "今日6次下载已使用完毕", "购买模板");
        assertEquals("升级会员", text(dialog, R.id.tvVipRecharge));
    }

    @Test
    public void aMemberWhoseVipEndsSoonIsToldAndMayStillDownload() {
        // 30 days of plan less 27 days since the order leaves 3, which is the figure the dialog
        // text expects.
        paidVip(5, 1, 27); // a 30-day plan
        GoodsHost.homeAs("13800000005", "123456");
        GoodsDetailsActivity details = buy(101);
        // Near expiry the dialog's button still leads to the download page.
        vipDialog("会员到期提醒", "您的会员将于3天后到期", "应用模板").findViewById(R.id.tvGoodsBuy).performClick();
        assertEquals(WebH5PayActivity.class.getName(), GoodsHost.started(details));
    }

    @Test
    public void aVipTypeWithoutAQuotaIsAnsweredBusy() {
        // Plan 4, paid today; its dialog shows the busy text, hides recharge, and its button only
        // dismisses it, starting nothing.
        paidVip(6, 4, 0);
        GoodsHost.homeAs("13800000006", "123456");
        GoodsDetailsActivity details = buy(101);
        Dialog dialog = vipDialog("会员用户提醒", "服务器繁忙，请等待", "确认");
        assertEquals(View.GONE, dialog.findViewById(R.id.tvVipRecharge).getVisibility());
        dialog.findViewById(R.id.tvGoodsBuy).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, GoodsHost.started(details));
    }

    /**
     * Test code makes the seeded account (its users.json id) a member: its order of a VIP plan of vip_terms.json,
     * made that many days ago, paid.
     */
    private void paidVip(int accountId, long plan, int daysAgo) {
        // "cytara:" plus the account id stands where the other tests pass an access token; the
        // order id is taken from the server state's next id.
        State.Order order = CytaraUser.order(server, "cytara:" + accountId, server.state().nextOrderId(), 1, plan);
        // The time is backdated in the yyyy-MM-dd HH:mm:ss form; the expiry the server reports
        // follows from it, as the 27-day case shows.
        order.createTime = LocalDateTime.now().minusDays(daysAgo)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The order is paid only after its time is set.
        server.markOrderPaid(order.no);
    }

    /** The goods' details, its buy button tapped and the server's answer in. */
    private static GoodsDetailsActivity buy(int goodsId) {
        GoodsDetailsActivity details = GoodsDetailsActivityTest.details(goodsId);
        details.findViewById(R.id.tvBuy).performClick();
        // Settle so the dialog or started screen reflects the server's answer before callers look.
        CytaraHost.settle();
        return details;
    }

    /** The VIP dialog shown, with that title, text and buy button. */
    private static Dialog vipDialog(String title, String content, String buy) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return an older dialog, so the type and showing checks come first.
        assertTrue(dialog instanceof VipDialog && dialog.isShowing());
        assertEquals(title, text(dialog, R.id.tvTitle));
        assertEquals(content, text(dialog, R.id.tvContent));
        assertEquals(buy, text(dialog, R.id.tvGoodsBuy));
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
