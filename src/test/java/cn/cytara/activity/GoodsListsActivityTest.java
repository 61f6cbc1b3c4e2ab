/*
 * Drives the goods lists screen through Robolectric against a stub server that is reset before
 * each test. One test reaches it from the shop's rlPpt shortcut, switches its tabs, narrows tab 2
 * through the screen popup and opens a row; the other reaches it from a search with a chosen pager
 * page. Both read a tab's rows through fragment, which takes the fragment straight from the
 * ViewPager's FragmentPagerAdapter, so the rows come from that fragment's own lvGoods list.
 */
package cn.cytara.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.cytara.view.ClearEditText;

import com.google.android.material.tabs.TabLayout;
import com.selredex.activity.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServerRule;

/** cytara's goods lists: a category's goods by tab and child category, and a search by keyword. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListsActivityTest {

    /**
     * JUnit builds a new test instance, and so a new rule and server, for every test; setUp hands
     * that server to CytaraHost before any screen starts.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        CytaraHost.reset(server.server());
    }

    @Test
    public void aCategoryListsItsGoodsByTabAndChildCategory() {
        HomeActivity home = CytaraHost.startHome();
        // The shop tab is opened and settled before rlPpt is clicked, the same order
        // HomeActivityTest uses for its shortcuts.
        home.findViewById(R.id.btnDesign).performClick();
        CytaraHost.settle();
        home.findViewById(R.id.rlPpt).performClick();
        GoodsListsActivity lists = GoodsHost.next(home, GoodsListsActivity.class);

        assertEquals(Arrays.asList("年终工作总结PPT", "创业融资计划书PPT"), goods(lists, 0));
        TabLayout indicator = lists.findViewById(R.id.indicator);
        // Selecting a tab starts its load, and settle lets that load finish before the rows are
        // read; tab 2 holds the same four goods as tab 1 in another order.
        indicator.getTabAt(1).select();
        CytaraHost.settle();
        assertEquals(Arrays.asList("季度述职报告PPT", "年终工作总结PPT", "创业融资计划书PPT", "产品发布会PPT"), goods(lists, 1));
        indicator.getTabAt(2).select();
        CytaraHost.settle();
        assertEquals(Arrays.asList("年终工作总结PPT", "创业融资计划书PPT", "季度述职报告PPT", "产品发布会PPT"), goods(lists, 2));
        CytaraHost.settle(); // the rows' covers arrive

        // The screen button shows a popup, reached as Robolectric's latest popup window to get its
        // gvScreen grid.
        lists.findViewById(R.id.ivScreen).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView gvScreen = window.getContentView().findViewById(R.id.gvScreen);
        assertEquals(Arrays.asList("全部", "工作总结", "商业计划"), GoodsHost.rows(gvScreen, R.id.tvCategory));
        // Position 2 is 商业计划 in the grid asserted just above, so tab 2 narrows to that child
        // category's two goods.
        gvScreen.performItemClick(null, 2, 2);
        CytaraHost.settle();
        assertEquals(Arrays.asList("创业融资计划书PPT", "产品发布会PPT"), goods(lists, 2));

        ((ListView) fragment(lists, 2).getView().findViewById(R.id.lvGoods)).performItemClick(null, 1, 1);
        // Row 1 of the narrowed list is 产品发布会PPT, and the details intent it starts carries goodsId
        // 103.
        assertEquals(103, shadowOf(lists).getNextStartedActivity().getIntExtra("goodsId", 0));
    }

    @Test
    public void aSearchListsTheGoodsWhoseTitleHasTheWords() {
        HomeActivity home = CytaraHost.startHome();
        home.findViewById(R.id.rlSearch).performClick();
        SearchActivity search = GoodsHost.next(home, SearchActivity.class);

        // Page 0 of the search pager holds the category grid, read through the same fragment
        // helper.
        GridView gvCategorys = fragment(search, 0).getView().findViewById(R.id.gvCategorys);
        assertEquals(Arrays.asList("工作总结", "商业计划"), GoodsHost.rows(gvCategorys, R.id.tvCategory));
        ((ClearEditText) search.findViewById(R.id.etSearch)).setText("简历");
        ((ViewPager) search.findViewById(R.id.vpPager)).setCurrentItem(1);
        // The pager was moved to page 1 before searching, and the results are read from tab 1 of
        // the lists screen.
        search.findViewById(R.id.tvSearch).performClick();
        GoodsListsActivity lists = GoodsHost.next(search, GoodsListsActivity.class);
        assertEquals(Arrays.asList("应届生求职简历", "设计师个人简历"), goods(lists, 1));
    }

    /**
     * Asks the adapter for the page's fragment; its getView is null until that fragment's view has
     * been created, so callers need the page to be set up already.
     */
    private static Fragment fragment(android.app.Activity activity, int page) {
        ViewPager vpPager = activity.findViewById(R.id.vpPager);
        return ((FragmentPagerAdapter) vpPager.getAdapter()).getItem(page);
    }

    /**
     * The titles of the lvGoods rows on one tab of the lists screen, in list order, as
     * CytaraHost.rows reads them.
     */
    private static List<String> goods(GoodsListsActivity lists, int tab) {
        return CytaraHost.rows((ListView) fragment(lists, tab).getView().findViewById(R.id.lvGoods));
    }
}
