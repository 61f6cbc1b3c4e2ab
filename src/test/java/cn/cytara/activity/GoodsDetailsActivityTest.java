/*
 * Checks the goods details screen against a stub server. It covers the fields shown for goods 101,
 * the recommendation grid and the customer-service link, collecting and taking a collect back with
 * My collects in between, and the share dialog with neither WeChat nor QQ installed. Each test
 * resets the host and starts home first. The static details and text helpers are also used by the
 * buying tests, so a change to them reaches those tests too.
 */
package cn.cytara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.cytara.dialog.ShareDialog;

import com.selredex.activity.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServerRule;

/** cytara's goods details: what it shows, collecting (and My collects), sharing. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        CytaraHost.reset(server.server());
    }

    static GoodsDetailsActivity details(int goodsId) {
        Intent intent = new Intent(CytaraHost.context(), GoodsDetailsActivity.class).putExtra("goodsId", goodsId);
        // The activity runs through its full setup with the goodsId extra and is settled, so
        // server data is in before any assertion.
        GoodsDetailsActivity details = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
        CytaraHost.settle();
        return details;
    }

    @Test
    public void detailsShowTheGoodsWithItsSellerImagesAndRecommendations() {
        CytaraHost.startHome();
        GoodsDetailsActivity details = details(101);

        assertEquals("年终工作总结PPT", text(details, R.id.tvGoodsTitle));
        assertEquals("会员免费", text(details, R.id.tvGold));
        assertEquals("#动态  #2M  #20页  #16:9", text(details, R.id.tvContent));
        assertEquals("示例设计工作室", text(details, R.id.tvUserName));
        assertEquals("企业认证", text(details, R.id.tvType));
        assertEquals("1251", text(details, R.id.tvBrowse));
        assertEquals(View.VISIBLE, details.findViewById(R.id.flVideo).getVisibility());
        ListView lvDetails = details.findViewById(R.id.lvDetails);
        // The list's adapter is a HeaderViewListAdapter, so the count is taken from the wrapped
        // adapter: 2 detail images.
        assertEquals(2, ((HeaderViewListAdapter) lvDetails.getAdapter()).getWrappedAdapter().getCount());
        GridView svGoods = details.findViewById(R.id.svGoods);
        assertEquals(Arrays.asList("创业融资计划书PPT", "季度述职报告PPT", "产品发布会PPT"), CytaraHost.rows(svGoods));

        // Position 1 of the grid is the second recommendation and opens goods 102.
        svGoods.performItemClick(null, 1, 1);
        assertEquals(102, shadowOf(details).getNextStartedActivity().getIntExtra("goodsId", 0));
        details.findViewById(R.id.rlCustom).performClick();
        // The customer-service row opens a QQ chat Uri carrying the seller's uin.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000501",
                shadowOf(details).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aCollectIsStoredListedInMyCollectsAndTakenBack() {
        CytaraHost.startHome();
        GoodsDetailsActivity details = details(105);
        // Collecting without a login toasts and opens LoginActivity.
        details.findViewById(R.id.rlCollect).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), GoodsHost.started(details));

        GoodsHost.login("13800000002", "654321");
        // stale is built before the collect, so it still shows the goods as not collected; its
        // later tap yields the cancelled toast, taking the collect back.
        GoodsDetailsActivity stale = details(105);
        details = details(105);
        details.findViewById(R.id.rlCollect).performClick();
        CytaraHost.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", text(details, R.id.tvGoCollect));
        // After collecting, the button reads collected and is disabled; a freshly built details
        // screen agrees and shows the count of 206.
        assertFalse(details.findViewById(R.id.rlCollect).isEnabled());
        details = details(105);
        assertEquals("已收藏", text(details, R.id.tvGoCollect));
        assertEquals("206", text(details, R.id.tvCollect));

        MyCollectActivity collects = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        CytaraHost.settle();
        ListView lvCollectGoods = collects.findViewById(R.id.lvCollectGoods);
        assertEquals(Collections.singletonList("应届生求职简历"), CytaraHost.rows(lvCollectGoods));
        // Position 1, not 0, opens goods 105 here.
        lvCollectGoods.performItemClick(null, 1, 1);
        assertEquals(105, shadowOf(collects).getNextStartedActivity().getIntExtra("goodsId", 0));

        stale.findViewById(R.id.rlCollect).performClick();
        CytaraHost.settle();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // A new MyCollectActivity is built to reload the list, which is now empty.
        collects = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        CytaraHost.settle();
        assertEquals(Collections.emptyList(), CytaraHost.rows((ListView) collects.findViewById(R.id.lvCollectGoods)));
    }

    @Test
    public void shareOffersWeChatMomentsAndQqWhichAreNotInstalled() {
        CytaraHost.startHome();
        GoodsDetailsActivity details = details(101);
        details.findViewById(R.id.ivShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        assertEquals("微信好友", ((TextView) share.findViewById(R.id.tvWeixin)).getText().toString());
        assertEquals("朋友圈", ((TextView) share.findViewById(R.id.tvCircle)).getText().toString());
        // Each app's tap only toasts when it is not installed; after the QQ tap the dialog is no
        // longer showing.
        share.findViewById(R.id.tvWeixin).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.tvQQ).performClick();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }

    /**
     * Activity counterpart of GoodsBuyTest's dialog helper; the cast throws if the id is not a
     * TextView.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
