/*
 * Each test logs a user in through MyTabHostTestBase, or leaves the app logged out, then opens
 * Settings from the My tab. Logging out and deleting the account are confirmed in a popup and
 * awaited until the Settings screen finishes. The tests then check static fields of UserUtils,
 * DocConfig and the norsavio DaoManager, the stored user and the stub server's state. The policy
 * entries are checked by opening WebH5Activity and fetching its loaded URL from the stub server.
 */
package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.doclib.config.DocConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cc.norsavio.dblib.dao.DaoManager;
import stubserver.State;

/**
 * Settings, opened from the My tab: log out, delete the account, the recycle bin and the policy pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends MyTabHostTestBase {

    /**
     * Popped from the My tab's started queue, so the next start can be checked after it.
     */
    private SettingActivity openSettings(HomeActivity my) {
        my.findViewById(R.id.tvSetting).performClick();
        return started(my, SettingActivity.class);
    }

    @Test
    public void logOutClearsEveryStoreOfTheUser() throws Exception {
        State.User user = loggedIn("13800003333");
        HomeActivity my = openMyTab();
        // Logging in set the store's user id; checking it first makes the zero after logout
        // meaningful.
        assertNotEquals(0L, staticField(DaoManager.class, "userId"));
        SettingActivity setting = openSettings(my);

        setting.findViewById(R.id.tvRecovery).performClick();
        Intent recycle = shadowOf(setting).getNextStartedActivity();
        assertEquals(FolderDocActivity.class.getName(), recycle.getComponent().getClassName());
        // The -1 default makes a missing extra fail rather than match.
        assertEquals(SharedUtils.getRecycleFolderID(app), recycle.getLongExtra("localFolderId", -1));

        setting.findViewById(R.id.tvExitLogin).performClick();
        confirm(setting);
        // The screen finishing marks the end of the logout work, so the static fields are read
        // only after it.
        waitFor(setting::isFinishing);
        assertNull(UserUtils.userBean);
        assertNull(UserUtils.token);
        assertNull(staticField(DocConfig.class, "user"));
        assertEquals(0L, staticField(DaoManager.class, "userId"));
        // The quit flag is set both on the stored user and on the server's user.
        assertTrue(stored(app).isQuit());
        assertTrue(user.isQuit);
        backToMyTab();
        // Back on the My tab, the login prompt is shown again.
        assertEquals(View.VISIBLE, my.findViewById(R.id.tvLoginUser).getVisibility());
    }

    @Test
    public void deletingTheAccountClearsTheStoredUserAndTheServersAccount() throws Exception {
        State.User user = loggedIn("13800004444");
        SettingActivity setting = openSettings(openMyTab());
        setting.findViewById(R.id.tvWithdraw).performClick();
        confirm(setting);
        waitFor(setting::isFinishing);
        assertNull(SharedUtils.getUserInfo(app));
        assertNull(UserUtils.userBean);
        assertEquals(0L, staticField(DaoManager.class, "userId"));
        // The account is gone from the server as well, both by unionid and by mobile number.
        assertNull(stub.state().user(user.unionid));
        assertNull(stub.state().accounts().userByMobile("13800004444"));
    }

    @Test
    public void helpProtocolPrivacyAndAboutOpenFromTheStubServer() throws Exception {
        // The help URL is pointed at the stub server, so the page can be fetched in assertPage.
        SharedUtils.setHelpUrl(app, stub.baseUrl() + "pages/help.html");
        HomeActivity my = openMyTab();
        my.findViewById(R.id.tvHelp).performClick();
        assertPage(started(my, WebH5Activity.class), "帮助中心");

        SettingActivity setting = openSettings(my);
        // Logged out, Settings shows no logout entry.
        assertNull(DocTestHost.text(setting.getWindow().getDecorView(), "退出登录"));
        int[] entries = {R.id.tvProtocol, R.id.tvPrivacy, R.id.tvAbout};
        String[] titles = {"服务协议", "隐私政策", "关于我们"};
        // entries and titles are paired by index.
        for (int i = 0; i < entries.length; i++) {
            setting.findViewById(entries[i]).performClick();
            assertPage(started(setting, WebH5Activity.class), titles[i]);
        }
    }

    private void assertPage(WebH5Activity page, String title) throws Exception {
        String url = shadowOf((WebView) page.findViewById(R.id.webH5)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(stub.baseUrl()));
        // Fetches the page over HTTP from the stub server and checks it has the expected title.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<title>" + title + "</title>"));
        }
    }
}
