/*
 * Robolectric tests that drive the app's catalogue screens against a stub HTTP server supplied by
 * a JUnit rule. Each test builds an activity or fragment, then idles the main looper through
 * waitFor until the server's answers have been rendered. It reads the rendered rows back as joined
 * text through row and texts, and checks them, the intents the screen started next, or the records
 * the server's State holds. State is shared across tests through static fields: UserUtils' token
 * and user bean are cleared around each test, and the static home controller is torn down after
 * each one. SharedUtils must point at the server before any activity is built.
 */
package com.selredex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selredex.activity.activity.HomeActivity;
import com.selredex.activity.activity.AlbumActivity;
import com.selredex.activity.activity.CustomerOnlineActivity;
import com.selredex.activity.activity.ProductDetailsActivity;
import com.selredex.activity.activity.ProductListsActivity;
import com.selredex.activity.activity.RechargeVipActivity;
import com.selredex.activity.activity.SearchActivity;
import com.selredex.activity.activity.SlideEditorActivity;
import com.selredex.activity.activity.ThemeListsActivity;
import com.selredex.activity.fragment.AlbumFragment;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cc.norsavio.dblib.dao.DaoManager;
import cn.jzvd.Jzvd;
import stubserver.Catalogue;
import stubserver.State;
import stubserver.StubServerRule;

/**
 * The Home tab on the stub server's catalogue (stubs/server/data): the home pages, albums, themes,
 * product lists with their filters, product details, search, and what a product's buttons start.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * A fresh rule instance per test supplies the base URL the app is pointed at and the State
     * that assertions read catalogue products and user records from.
     */
    @Rule
    public StubServerRule server = new StubServerRule();
    private Context context;

    @Before
    public void setUp() {
        // The application context is what the activities under test read SharedUtils settings
        // from, so values stored here reach them.
        context = RuntimeEnvironment.getApplication();
        // Must run before any activity is built, since the screens fetch from this base URL as
        // soon as they are set up.
        SharedUtils.setBaseUrl(context, server.baseUrl());
        // The token and user bean are static, so a user signed in by an earlier test would
        // otherwise still be signed in here; tests that need a user call signIn.
        UserUtils.token = null;
        UserUtils.userBean = null;
    }

    @After
    public void tearDown() {
        // Jzvd keeps its players in static state, so a video started on the details screen would
        // otherwise carry over into later tests.
        Jzvd.releaseAllVideos();
        // Cleared again after the test so no signed-in user is left for the next class either.
        UserUtils.token = null;
        UserUtils.userBean = null;
    }

    @Test
    public void homePagesShowTheCatalogueWithOnePagePerTab() throws Exception {
        // the tabs and the image server as StartActivity stores them from the project config
        JsonObject project = server.state().project("com.selredex.activity");
        // Stores the tabs array as its JSON text, the same string form the home screen parses its
        // tab list from.
        SharedUtils.setTabs(context, project.get("tabs").toString());
        SharedUtils.setImgBaseUrl(context, project.getAsJsonObject("link").get("imgBaseUrl").getAsString());
        AppCompatActivity activity = openHome();
        TabLayout tabs = activity.findViewById(R.id.tabIndicator);
        // The five tabs come from the project's tabs array; index 1 is 热门 and index 3 is 工作汇报,
        // matching the pages checked below.
        assertEquals(5, tabs.getTabCount());
        assertEquals("热门", tabs.getTabAt(1).getText());
        assertEquals("工作汇报", tabs.getTabAt(3).getText());

        // select: banner and menus, the sections, then the products two a row
        waitFor(() -> activity.findViewById(R.id.recyclerSelects) != null);
        // The select page's fragment view exists only once the pager has created it, which is why
        // the previous line waits for the id instead of looking it up at once.
        RecyclerView selects = activity.findViewById(R.id.recyclerSelects);
        // Eleven adapter items: the banner-and-menu header at 0, the section rows, then the
        // product rows; the count is only reached after the network answer is bound.
        waitFor(() -> selects.getAdapter().getItemCount() == 11);
        View header = row(selects, 0);
        // getRealCount counts the banner's own pictures, ignoring any extra pages a looping banner
        // adds.
        assertEquals(4, ((Banner) header.findViewById(R.id.bannerLead)).getRealCount());
        assertEquals("工作总结|课件|答辩|简历", texts(header.findViewById(R.id.llMenus)));
        assertTrue(texts(row(selects, 1)).startsWith("主题库|4个主题"));
        assertTrue(texts(row(selects, 3)).startsWith("工作汇报模板|3套模板"));
        assertEquals("精选模板|查看更多|年终工作总结汇报|季度述职报告", texts(row(selects, 4)));
        // the banner, the menu icons and the covers are the server's pictures: blue for the first banner, for
        // 工作总结 and for the blue template
        Banner lead = header.findViewById(R.id.bannerLead);
        // Pictures load asynchronously from the image server, and shown returns 0 until a bitmap
        // is set, so the colour check has to be polled rather than asserted once.
        waitFor(() -> shown((ImageView) bannerPage(lead, lead.getCurrentItem())) == Color.parseColor("#3b82f6"));
        // Walks llMenus → its first child → that child's first child to reach the first menu
        // entry, whose first child is its icon.
        ViewGroup menu = (ViewGroup) ((ViewGroup) ((ViewGroup) header.findViewById(R.id.llMenus)).getChildAt(0)).getChildAt(0);
        waitFor(() -> shown((ImageView) menu.getChildAt(0)) == Color.parseColor("#3b82f6"));
        ImageView cover = row(selects, 4).findViewById(R.id.ivLeftCover);
        waitFor(() -> shown(cover) == Color.parseColor("#3b82f6"));

        // Pager pages are created lazily, so each later tab's list is null until its page is
        // selected and the looper has run.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        waitFor(() -> activity.findViewById(R.id.recyclerHots) != null);
        RecyclerView hots = activity.findViewById(R.id.recyclerHots);
        waitFor(() -> hots.getAdapter().getItemCount() == 5);
        assertEquals("热门模板|查看更多|商业计划书路演|毕业论文答辩", texts(row(hots, 0)));

        pager.setCurrentItem(2);
        waitFor(() -> activity.findViewById(R.id.recyclerAlbums) != null);
        RecyclerView albums = activity.findViewById(R.id.recyclerAlbums);
        waitFor(() -> albums.getAdapter().getItemCount() == 4);
        assertTrue(texts(row(albums, 0)).startsWith("工作汇报模板|3套模板"));

        pager.setCurrentItem(3);
        // The tab pages share the recyclerTabs id, so findViewById could return another page's
        // list; page looks the fragment up by its pager tag instead, and returns null until that
        // fragment and its view exist.
        waitFor(() -> page(activity, pager, 3) != null && page(activity, pager, 3).getAdapter().getItemCount() == 6);
        RecyclerView tab = page(activity, pager, 3);
        // Six items on the 工作汇报 tab: a theme row, an album row, then the tab's product section
        // starting at 3.
        assertTrue(texts(row(tab, 0)).startsWith("汇报主题|2个主题"));
        assertTrue(texts(row(tab, 1)).startsWith("工作汇报模板|3套模板"));
        assertEquals("汇报模板|查看更多|年终工作总结汇报|季度述职报告", texts(row(tab, 3)));
    }

    @Test
    public void theMostCollectedSectionsMoreOpensTheListSortedByCollects() throws Exception {
        AppCompatActivity activity = openHome();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> activity.findViewById(R.id.recyclerHots) != null);
        RecyclerView hots = activity.findViewById(R.id.recyclerHots);
        waitFor(() -> hots.getAdapter().getItemCount() == 5);
        // Row 2 of the hot page is the 收藏最多 section; its 查看更多 opens a product list carrying that
        // order.
        View section = row(hots, 2);
        assertTrue(texts(section).startsWith("收藏最多|查看更多"));
        section.findViewById(R.id.tvSelectMore).performClick();

        // The started intent is replayed into a real ProductListsActivity, so the list is built
        // from exactly the extras the button passed.
        Activity list = Robolectric.buildActivity(ProductListsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("最多收藏", ((TextView) list.findViewById(R.id.tvOrder)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.recyclerProduct);
        // Seven rows for the same products as the category list checked below: two products a row
        // plus one extra row.
        waitFor(() -> rows.getAdapter().getItemCount() == 7);
        // by browses 英语教学课件 (210) comes before 求职个人简历 (170); by collects 30 before 27
        assertTrue(texts(row(rows, 2)).matches(".*求职个人简历.*英语教学课件.*"));
    }

    @Test
    public void albumPagesStopAtTheFirstEmptyPageAndAnAlbumOpens() throws Exception {
        // The album fragment is hosted alone so its list is the only recyclerAlbums in the
        // activity.
        AppCompatActivity activity = host(new AlbumFragment());
        waitFor(() -> activity.findViewById(R.id.recyclerAlbums) != null);
        RecyclerView albums = activity.findViewById(R.id.recyclerAlbums);
        // The first page yields 4 rows, the second load brings the count to 6, and a third drag
        // then shows 已到底部 in row 5 without adding any rows.
        waitFor(() -> albums.getAdapter().getItemCount() == 4);
        scrollToEnd(albums);
        waitFor(() -> albums.getAdapter().getItemCount() == 6);
        scrollToEnd(albums);
        waitFor(() -> "已到底部".equals(texts(row(albums, 5))));
        scrollToEnd(albums);
        idle();
        // After the bottom is reached, a further drag must not add rows: the count stays at 6.
        assertEquals(6, albums.getAdapter().getItemCount());

        // tvMore on the first album row opens AlbumActivity; its intent is replayed to build that
        // screen.
        row(albums, 0).findViewById(R.id.tvMore).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        Activity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        ListView products = album.findViewById(R.id.lvProducts);
        // The album's 3 templates come back as 2 list rows, each row having a left product cell.
        waitFor(() -> products.getAdapter().getCount() == 2);
        assertEquals("工作汇报模板（3套）", ((TextView) album.findViewById(R.id.tvTitle)).getText().toString());
        // getView binds the row directly, so the click works without the ListView having laid the
        // row out.
        View first = products.getAdapter().getView(0, null, products);
        first.findViewById(R.id.llLeftProduct).performClick();
        // The left cell of the first row starts a screen whose "id" extra is product 1.
        assertEquals(1, shadowOf(album).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void aThemeOpensTheListOfItsProducts() throws Exception {
        // Theme 1 is the theme whose list this screen shows; it yields 3 rows.
        Intent intent = new Intent(context, ThemeListsActivity.class).putExtra("id", 1);
        Activity themes = Robolectric.buildActivity(ThemeListsActivity.class, intent).setup().get();
        RecyclerView list = themes.findViewById(R.id.recyclerThemes);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).findViewById(R.id.llLeftTheme).performClick();
        Intent next = shadowOf(themes).getNextStartedActivity();
        // The theme cell passes its item id as bannerItemId, which the product list then filters
        // by; here theme 101, named 工作汇报.
        assertEquals(101, next.getIntExtra("bannerItemId", 0));

        Activity products = Robolectric.buildActivity(ProductListsActivity.class, next).setup().get();
        assertEquals("工作汇报", ((TextView) products.findViewById(R.id.tvName)).getText().toString());
        RecyclerView rows = products.findViewById(R.id.recyclerProduct);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        // Three rows for this theme, with 年终工作总结汇报 in row 0 and 项目进度汇报 in row 1.
        assertTrue(texts(row(rows, 0)).contains("年终工作总结汇报"));
        assertTrue(texts(row(rows, 1)).contains("项目进度汇报"));
    }

    @Test
    public void productListIsOrderedAndFilteredThroughThePopups() throws Exception {
        Activity activity = Robolectric.buildActivity(ProductListsActivity.class,
                new Intent(context, ProductListsActivity.class).putExtra("categoryId", 1)).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerProduct);
        // Category 1 with the default page size gives 7 rows.
        waitFor(() -> rows.getAdapter().getItemCount() == 7);

        activity.findViewById(R.id.llOrder).performClick();
        ListView orders = activity.findViewById(R.id.lvOrders);
        // Position 1 of the order popup is 最多浏览; the list is waited on until its first row has
        // changed to the browse order.
        orders.performItemClick(null, 1, 1);
        waitFor(() -> texts(row(rows, 0)).contains("商业计划书路演|"));
        assertEquals("最多浏览", ((TextView) activity.findViewById(R.id.tvOrder)).getText().toString());
        assertTrue(texts(row(rows, 0)).contains("毕业论文答辩"));

        activity.findViewById(R.id.llCategory).performClick();
        // clickText clicks the chip whose text matches; the category filter narrows the list to 3
        // rows.
        clickText(activity.findViewById(R.id.flCategorys), "教学课件");
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(rows, 0)).matches(".*英语教学课件.*语文公开课课件.*"));

        activity.findViewById(R.id.llColor).performClick();
        ViewGroup colors = activity.findViewById(R.id.flColors);
        // The third colour chip (index 2) narrows the two-a-row list to 2 rows.
        colors.getChildAt(2).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(rows, 0)).matches(".*语文公开课课件.*数学说课模板.*"));

        activity.findViewById(R.id.llPrice).performClick();
        ((EditText) activity.findViewById(R.id.etMinPrice)).setText("99999999999");
        activity.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals("请输入有效的价格", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void productListPagingStopsAtTheLastShortPage() throws Exception {
        Activity activity = Robolectric.buildActivity(ProductListsActivity.class,
                new Intent(context, ProductListsActivity.class).putExtra("categoryId", 1).putExtra("num", 4)).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerProduct);
        // Two products a row plus one extra row: 4 products make 2 rows and a count of 3, 8 make
        // 5, 11 make 7.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        scrollToEnd(rows);
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        scrollToEnd(rows);
        // 11 products: 4 + 4 + 3, and the short page is the last
        waitFor(() -> rows.getAdapter().getItemCount() == 7);
        scrollToEnd(rows);
        idle();
        // The third drag after the short page must not request or add more rows.
        assertEquals(7, rows.getAdapter().getItemCount());
        assertTrue(texts(row(rows, 5)).contains("求职个人简历"));
    }

    @Test
    public void productDetailsShowImagesAlbumsRecommendsAndThePlayerAndRecordTheBrowse() throws Exception {
        // A signed-in user is needed so the browse is recorded under that user's unionid.
        State.User user = signIn();
        Activity activity = details(1);
        Banner banner = activity.findViewById(R.id.bannerImgs);
        assertEquals(3, banner.getRealCount());
        // The page counter is 1-based and counts the same 3 images as the banner.
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.tvPage)).getText().toString());
        ListView albums = activity.findViewById(R.id.lvAlbums);
        assertEquals(2, albums.getAdapter().getCount());
        ListView list = activity.findViewById(R.id.lvDetails);
        // The details list starts with header views, so they are subtracted to count only its own
        // rows.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Index 1 of the adapter, counting the header at 0, is the 相关推荐 row listing the
        // recommended products.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).startsWith("相关推荐|季度述职报告"));

        // the video page: the stand-in player has nothing to play, the video ends at once
        View page = bannerPage(banner, 0);
        // The play button sits on banner page 0; the replay bar shows because the video ends at
        // once.
        page.findViewById(R.id.ivPlay).performClick();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.llReplay).getVisibility());

        // Exactly one browse of product 1 is recorded for this user, and the server's broNum for
        // it is then 321.
        waitFor(() -> catalogue().records(user.unionid, Catalogue.BROWSE, Catalogue.PRODUCT).equals(Arrays.asList(1)));
        assertEquals(321, catalogue().product(1).get("broNum").getAsInt());

        // loaded again (the loading view's retry calls Refresh), the album list is laid out again over its rows
        String shown = texts(albums);
        ((ProductDetailsActivity) activity).Refresh();
        // Each load records a browse, so Refresh raises broNum from 321 to 322.
        waitFor(() -> catalogue().product(1).get("broNum").getAsInt() == 322);
        // The album list's text must match what it showed before the refresh, so reloading does
        // not change what it shows.
        assertEquals(shown, texts(albums));
    }

    @Test
    public void collectingAProductIsStoredAndCanBeUndone() throws Exception {
        State.User user = signIn();
        Activity activity = details(4);
        TextView tvCollect = activity.findViewById(R.id.tvCollect);
        activity.findViewById(R.id.llCollect).performClick();
        // The label changes to 已收藏 only after the server answers, so it is polled.
        waitFor(() -> "已收藏".equals(tvCollect.getText().toString()));
        assertEquals(Arrays.asList(4), catalogue().records(user.unionid, Catalogue.COLLECT, Catalogue.PRODUCT));
        // Product 4's collect count reads 61 once this collect is counted.
        assertEquals("收藏61", ((TextView) activity.findViewById(R.id.tvCollectNum)).getText().toString());

        // A second click on the same button removes the collect, emptying the user's collect
        // records.
        activity.findViewById(R.id.llCollect).performClick();
        waitFor(() -> "收藏".equals(tvCollect.getText().toString()));
        assertTrue(catalogue().records(user.unionid, Catalogue.COLLECT, Catalogue.PRODUCT).isEmpty());
    }

    @Test
    public void aProductsButtonsCreateADocFromItsTemplateOpenVipAndCustomerService() throws Exception {
        Activity activity = details(1);
        // No user is signed in here; the use button still starts the editor with the template and
        // a new doc.
        activity.findViewById(R.id.btnUse).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("templateId", 0));
        long docId = editor.getLongExtra("docId", 0);
        // The editor's docId names a row already written to the local database, holding template
        // id 1.
        assertEquals(Integer.valueOf(1), DaoManager.getInstance(context).findDocInfo(docId).getTemplateId());

        Banner banner = activity.findViewById(R.id.bannerImgs);
        // Jumps to banner page 2 without animation; bannerPage then finds that page's view, which
        // holds the open-VIP button.
        banner.setCurrentItem(2, false);
        idle();
        bannerPage(banner, 2).findViewById(R.id.btnOpenVip).performClick();
        assertEquals(RechargeVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The service button passes the product as a serializable extra; Gson reads its title
        // back.
        activity.findViewById(R.id.llService).performClick();
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerOnlineActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("年终工作总结汇报", new Gson().toJsonTree(service.getSerializableExtra("productData")).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void searchFromTheHomeBarFindsByKeywordInTheCategory() throws Exception {
        AppCompatActivity home = openHome();
        home.findViewById(R.id.rlSearch).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView rows = search.findViewById(R.id.recyclerProduct);
        // "工作总结表格" also matches but is not a PPT (category 3)
        ((EditText) search.findViewById(R.id.etSearch)).setText("工作总结");
        // Searching 工作总结 gives 2 rows, the first containing 年终工作总结汇报.
        search.findViewById(R.id.tvSearch).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(rows, 0)).contains("年终工作总结汇报"));
    }

    @Test
    public void anEmptySearchAsksNothingAndNoMatchSaysSo() throws Exception {
        // Category 1 is passed directly, as the home search bar's intent would carry one.
        Activity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(context, SearchActivity.class).putExtra("categoryId", 1)).setup().get();
        // Searching with an empty box only shows a toast; the no-data view stays hidden.
        search.findViewById(R.id.tvSearch).performClick();
        idle();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.tvNoData).getVisibility());

        ((EditText) search.findViewById(R.id.etSearch)).setText("不存在的模板");
        search.findViewById(R.id.tvSearch).performClick();
        // A keyword that matches nothing shows the no-data view once the server answers.
        waitFor(() -> search.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
    }

    // ------------------------------------------------ helpers

    private Catalogue catalogue() throws Exception {
        // Reads the server's catalogue as it is at the time of the call, so counts reflect
        // requests made so far.
        return server.state().catalogue();
    }

    /** A started user, as the app holds one after userStart. */
    private State.User signIn() {
        // The stub server creates the user and its token; the app's static fields are then set as
        // if it had signed in.
        State.User user = server.state().newUser();
        UserUtils.token = user.token;
        // A JSON round trip converts the server's user record into the app's UserBean, copying
        // fields whose names match.
        UserUtils.userBean = new Gson().fromJson(new Gson().toJson(user), UserBean.class);
        return user;
    }

    /**
     * Builds the details screen for a product id and returns once it is usable.
     */
    private Activity details(int id) throws Exception {
        Activity activity = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent(context, ProductDetailsActivity.class).putExtra("id", id)).setup().get();
        // The banner gets its adapter only after the product details have loaded, so that marks
        // the screen as filled.
        waitFor(() -> ((Banner) activity.findViewById(R.id.bannerImgs)).getAdapter() != null);
        return activity;
    }

    private static ActivityController<HomeActivity> home;

    private static AppCompatActivity openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        return home.get();
    }

    /** The home screen leaves the event bus, as when the app closes, so later tests' events don't reach it. */
    @After
    public void closeHome() {
        // Null when the test never opened the home screen, so there is nothing to tear down.
        if (home != null) {
            // Runs the lifecycle in its real order, pause then stop then destroy, so the home
            // screen's own teardown runs.
            home.pause().stop().destroy();
            // Cleared so the next test starts with no home screen.
            home = null;
        }
    }

    private static AppCompatActivity host(Fragment fragment) {
        // A plain activity serves as the host, so nothing but the fragment under test fills its
        // content view.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment is attached before this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The list of a home tab's page (FragmentPagerAdapter tags its fragments by pager id and position). */
    private static RecyclerView page(AppCompatActivity activity, ViewPager pager, int position) {
        // The tag is built from the pager's id and the page position, e.g. page 3 of a pager with
        // id 42 is "android:switcher:42:3".
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        // Returns null while the fragment or its view is missing, which waitFor treats as not
        // ready yet.
        return f != null && f.getView() != null ? f.getView().findViewById(R.id.recyclerTabs) : null;
    }

    private static View bannerPage(Banner banner, int position) {
        // Banner wraps a ViewPager2, whose first child is its internal RecyclerView holding the
        // pages.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        idle();
        // Assumes the page is laid out; findViewHolderForAdapterPosition gives no holder for a
        // page that is not bound.
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of a row, laid out. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView only binds rows near what it shows, so the row is scrolled to and the
        // looper run before its holder is looked up.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails with the row number instead of a NullPointerException when the row is missing.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** A drag that ends at the last row, as the lists' load-more listeners see it. */
    private static void scrollToEnd(RecyclerView list) {
        // Scrolling to the last item makes it the visible end, which the load-more checks look at.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        // The scroll listeners are read from RecyclerView's own list so each gets a drag-state
        // change followed by a 1-pixel scroll, the events a user's drag would deliver.
        List<RecyclerView.OnScrollListener> listeners = ReflectionHelpers.getField(list, "mScrollListeners");
        for (RecyclerView.OnScrollListener l : listeners) {
            l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
            l.onScrolled(list, 0, 1);
        }
        // Runs the looper again so a load-more request started by the listeners can go out.
        idle();
    }

    private static void clickText(View root, String text) {
        // Searches depth-first and clicks every TextView whose text equals the given text, not
        // just the first match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The colour in the middle of the picture an image view shows (0 while it shows none). */
    private static int shown(ImageView view) {
        // Anything other than a BitmapDrawable, or no drawable at all, counts as no picture.
        Bitmap b = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
        // Reads the centre pixel, e.g. (50, 25) for a 100×50 bitmap, as an ARGB int comparable
        // with Color.parseColor.
        return b != null ? b.getPixel(b.getWidth() / 2, b.getHeight() / 2) : 0;
    }

    /** The texts of the shown TextViews under a view, in order, joined with "|". */
    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Invisible and gone views are skipped along with their children, so hidden text never
        // shows up in the result.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so no empty segments appear: texts "A", "" and "B" give "A|B";
        // any TextView subclass counts, and a TextView's children are not searched.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static void idle() {
        // Advances the paused main looper's clock by 200 ms, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Idles the main looper (network answers arrive there) until done, for at most 10 s. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is wall-clock time, since network answers come from real threads, not from
        // the looper's virtual clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            // The condition is checked after each idle, so a condition met during the final idle
            // still passes before the timeout check.
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short real sleep gives background request threads time to post their answers to
            // the main looper.
            Thread.sleep(20);
        }
    }
}
