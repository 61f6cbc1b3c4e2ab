/*
 * Checks sousuilib's settings screen, opened directly by intent, against a stub server reset
 * before each test. setUp starts home and keeps the stored UserBean. Its nickname shows that the
 * account screen names the user, and its access token shows that after signing out or closing the
 * account the server answers NO_USER. Each sub-screen is reached by clicking its row and opening
 * the intent the settings screen started.
 */
package cn.cytara.activity;

import static cn.cytara.activity.CytaraUser.open;
import static cn.cytara.activity.CytaraUser.started;
import static cn.cytara.activity.CytaraUser.toast;
import static cn.cytara.activity.CytaraUser.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.cytara.sousuilib.activity.WebBrowseActivity;
import cn.cytara.sousuilib.bean.UserBean;
import cn.cytara.sousuilib.utils.SharedUtils;
import cn.cytara.sousuilib.utils.UserContants;

import com.selredex.activity.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.CytaraAccountApi;
import stubserver.StubServerRule;

/** sousuilib's SettingActivity (reached only through the manifest): account info, feedback, terms, sign out, close. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private HomeActivity home;
    /**
     * Read before any test signs out, since sign-out clears the stored copy and its token is
     * needed for the server check afterwards.
     */
    private UserBean user;

    @Before
    public void setUp() {
        CytaraHost.reset(server.server());
        home = CytaraHost.startHome();
        // Read only once home has started, so the user it stores at start is available.
        user = SharedUtils.getUserInfo(home);
    }

    @Test
    public void settingsShowTheAccountAndOpenFeedbackAndTheTerms() {
        SettingActivity setting = open(SettingActivity.class, new Intent(home, SettingActivity.class));

        setting.findViewById(R.id.tvPersonal).performClick();
        AccountInfoActivity info = open(AccountInfoActivity.class, started(setting, AccountInfoActivity.class));
        // The account info screen shows the stored user's nickname.
        assertEquals(user.getNickname(), ((TextView) info.findViewById(R.id.tvName)).getText().toString());

        setting.findViewById(R.id.tvFeedback).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class, started(setting, FeedbackActivity.class));
        type(feedback, R.id.etContact, "feedback@mail.example");
        type(feedback, R.id.etContent, "希望增加更多海报模板");
        // btnSumbit sends the feedback; after settling, a thanks toast shows and the screen
        // finishes.
        feedback.findViewById(R.id.btnSumbit).performClick();
        CytaraHost.settle();
        assertEquals("感谢您的反馈", toast());
        assertTrue(feedback.isFinishing());

        setting.findViewById(R.id.tvAgreement).performClick();
        WebBrowseActivity terms = open(WebBrowseActivity.class, started(setting, WebBrowseActivity.class));
        // The WebView is the first child of the first child of layout_web, so this lookup relies
        // on that nesting.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) terms.findViewById(R.id.layout_web)).getChildAt(0)).getChildAt(0);
        // The terms page is the stub base URL plus the userProtocol page with name=PPT.
        assertEquals(server.baseUrl() + "pages/userProtocol/userProtocol?name=PPT", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void signingOutForgetsTheUserHereAndOnTheServer() throws Exception {
        SettingActivity setting = open(SettingActivity.class, new Intent(home, SettingActivity.class));
        // Sign-out asks for confirmation, and xpopupConfirm is found in the settings screen's own
        // view tree.
        setting.findViewById(R.id.tvQuit).performClick();
        setting.findViewById(R.id.xpopupConfirm).performClick();
        CytaraHost.settle();

        assertTrue(setting.isFinishing());
        // Locally, both the saved user and the in-memory UserContants.userBean are gone.
        assertNull(SharedUtils.getUserInfo(home));
        assertNull(UserContants.userBean);
        // A status call with the old token answers NO_USER, so the server forgot the session too.
        assertEquals(CytaraAccountApi.NO_USER, CytaraUser.stateCode(server, "sousuilib/v1/order/status?id=1", user.getAccessToken()));
    }

    @Test
    public void closingTheAccountAfterItsWarningForgetsTheUser() throws Exception {
        SettingActivity setting = open(SettingActivity.class, new Intent(home, SettingActivity.class));
        setting.findViewById(R.id.tvWithdraw).performClick();
        // The confirm button reads 注销, which marks this as the account-closing warning rather than
        // sign-out's.
        assertEquals("注销", ((TextView) setting.findViewById(R.id.xpopupConfirm)).getText().toString());
        setting.findViewById(R.id.xpopupConfirm).performClick();
        CytaraHost.settle();

        assertTrue(setting.isFinishing());
        assertNull(SharedUtils.getUserInfo(home));
        // After closing, the saved user is gone locally and the server answers NO_USER for the old
        // token.
        assertEquals(CytaraAccountApi.NO_USER, CytaraUser.stateCode(server, "sousuilib/v1/order/status?id=1", user.getAccessToken()));
    }
}
