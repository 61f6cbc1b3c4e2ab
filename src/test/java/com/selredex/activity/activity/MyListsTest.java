/*
 * Checks the My tab's list screens against the class-wide stub server. Each test stores a user as
 * logged in and adds records for that user to the stub's catalogue. It then opens a list screen
 * and waits for the server's items to appear on the right tab page. Other users' records and other
 * kinds of record must not appear. The last test makes its record through the app, by using a
 * template from its details screen.
 */
package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.R;
import com.telririx.bklib.utils.UserUtils;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.Catalogue;
import stubserver.State;

/**
 * The user's lists from the server: each page of a list screen shows what the server holds for this user.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest extends MyTabTestBase {

    /** The page of a tabbed list screen, by tab. */
    private static View page(FragmentActivity activity, int tab) {
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        // Relies on the fragment manager listing the pages in tab order.
        return pages.get(tab).getView();
    }

    @Test
    public void collectsListTheUsersProductsAndAlbums() throws Exception {
        State.User user = loggedIn("13900004444");
        State.User other = stub.state().newUser();
        Catalogue catalogue = stub.state().catalogue();
        catalogue.addRecord(user.unionid, Catalogue.COLLECT, Catalogue.PRODUCT, 1);
        catalogue.addRecord(user.unionid, Catalogue.COLLECT, Catalogue.ALBUM, 201);
        // The other user's collected product must not appear in this user's list.
        catalogue.addRecord(other.unionid, Catalogue.COLLECT, Catalogue.PRODUCT, 2);

        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        // Tab 0 holds collected products and tab 1 collected albums.
        waitFor(() -> texts(page(collect, 0)).contains("年终工作总结汇报"));
        assertFalse(texts(page(collect, 0)).contains("季度述职报告"));
        waitFor(() -> texts(page(collect, 1)).contains("工作汇报模板"));
    }

    @Test
    public void browseHistoryListsWhatTheUserBrowsed() throws Exception {
        State.User user = loggedIn("13900005555");
        Catalogue catalogue = stub.state().catalogue();
        catalogue.addRecord(user.unionid, Catalogue.BROWSE, Catalogue.PRODUCT, 3);
        // A collect record, which the browse history must not list.
        catalogue.addRecord(user.unionid, Catalogue.COLLECT, Catalogue.PRODUCT, 1);

        MyBrowseActivity browse = Robolectric.buildActivity(MyBrowseActivity.class).setup().get();
        waitFor(() -> texts(page(browse, 0)).contains("项目进度汇报"));
        assertTrue(!texts(page(browse, 0)).contains("年终工作总结汇报"));
    }

    @Test
    public void aTemplateUsedFromItsDetailsIsListedInUsesAndATapOpensIt() throws Exception {
        State.User user = loggedIn("13900006666");
        // The details screen reads the static user, so it is restored from storage here.
        UserUtils.userBean = stored(app); // as StartActivity restores the stored user
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent(app, ProductDetailsActivity.class).putExtra("id", 4)).setup().get();
        // The banner gets its adapter once the details have loaded, so btnUse is pressed only
        // after that.
        waitFor(() -> ((Banner) details.findViewById(R.id.bannerImgs)).getAdapter() != null);
        details.findViewById(R.id.btnUse).performClick();
        // The server's use list must be exactly [4]: one record, for product 4.
        waitFor(() -> stub.state().accounts().uses(user.unionid).equals(Arrays.asList(4)));

        MyUseActivity use = Robolectric.buildActivity(MyUseActivity.class).setup().get();
        RecyclerView list = use.findViewById(R.id.recyclerLists);
        // The expected title is taken from the stub catalogue, not written into the test.
        String title = stub.state().catalogue().product(4).get("title").getAsString();
        waitFor(() -> texts(list).contains(title));
        list.getChildAt(0).findViewById(R.id.llLeftProduct).performClick();
        // The tap on a used template opens its details with the same id.
        assertEquals(4, started(use, ProductDetailsActivity.class).getIntent().getIntExtra("id", 0));
    }
}
