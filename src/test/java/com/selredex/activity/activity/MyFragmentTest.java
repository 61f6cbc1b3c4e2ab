/*
 * Checks the My tab of the home screen through the MyTabHostTestBase helpers. Logging in by phone
 * and code is followed from the user card through the login screen's messages. The tests then
 * check that entries which need a user prompt for a login until one is stored. They also check
 * which stored user forms are read back as logged out. The state shared with the app is the stored
 * user info and the static UserUtils fields.
 */
package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/**
 * The My tab: logging in from its user card, and the entries that need a user.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest extends MyTabHostTestBase {

    @Test
    public void phoneAndCodeLoginShowsTheUserOnTheCard_anEmptyOrWrongCodeGetsItsMessage() throws Exception {
        HomeActivity my = openMyTab();
        assertEquals(View.VISIBLE, my.findViewById(R.id.tvLoginUser).getVisibility());
        // While logged out, the change-password entry is not shown anywhere in the window.
        assertNull(DocTestHost.text(my.getWindow().getDecorView(), "修改密码"));
        my.findViewById(R.id.rlUserInfo).performClick();
        QuickLoginActivity login = started(my, QuickLoginActivity.class);
        EditText etCode = login.findViewById(R.id.etCode);
        String phone = "13800001111";
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);

        login.findViewById(R.id.btnLogin).performClick();
        // An empty code is refused on the device, before anything is sent.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.tvSendCode).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The stub records the code it sent to each phone, so the test can read it back.
        String code = stub.state().accounts().code(phone);
        // The chosen code always differs from the real one. If the stub sent "000000", "111111" is
        // used, and "000000" otherwise.
        etCode.setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        etCode.setText(code);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        // Pausing and resuming the My tab makes it read the logged-in user again.
        backToMyTab();
        State.User user = stub.state().accounts().userByMobile(phone);
        assertEquals(user.nickname, ((TextView) my.findViewById(R.id.tvNickname)).getText().toString());
        assertEquals(phone, ((TextView) my.findViewById(R.id.tvMobile)).getText().toString());
        assertEquals(View.GONE, my.findViewById(R.id.tvLoginUser).getVisibility());
        assertEquals(user.token, UserUtils.token);
    }

    /**
     * GATED and OPENS are parallel arrays: the entry at each index opens the screen at the same
     * index.
     */
    private static final int[] GATED = {R.id.tvCoupon, R.id.tvCollect, R.id.tvBrowse, R.id.tvMyOrder, R.id.tvMyUse, R.id.tvFeedback};
    private static final Class<?>[] OPENS = {MyCouponActivity.class, MyCollectActivity.class, MyBrowseActivity.class,
            MyOrderActivity.class, MyUseActivity.class, FeedbackActivity.class};

    @Test
    public void loginGatedEntriesAskForALoginUntilLoggedIn() throws Exception {
        HomeActivity my = openMyTab();
        for (int id : GATED) {
            my.findViewById(id).performClick();
            // With nobody logged in, a click starts nothing and shows a confirm popup instead.
            assertNull(shadowOf(my).getNextStartedActivity());
            confirm(my);
            assertEquals(QuickLoginActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        }

        loggedIn("13800002222");
        // A new home screen is built so it reads the user just stored.
        my = openMyTab();
        for (int i = 0; i < GATED.length; i++) {
            my.findViewById(GATED[i]).performClick();
            assertEquals(OPENS[i].getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        }
        my.findViewById(R.id.rlUserInfo).performClick();
        // When logged in, the user card opens account management instead of the login screen.
        assertEquals(AccontManagerActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachNoUserFormTheCodeStoresReadsBackAsLoggedOut() throws Exception {
        State.User user = stub.state().newUser();
        // A round trip through Gson turns the stub's user into the app's UserBean so the quit flag
        // can be set.
        UserBean quit = new Gson().fromJson(new Gson().toJson(user), UserBean.class);
        quit.setQuit(true);
        for (String form : new String[]{"", null, new Gson().toJson(quit)}) {
            SharedUtils.setUserInfo(app, form);
            // Clearing the static user makes the My tab read the stored form again.
            UserUtils.userBean = null;
            HomeActivity my = openMyTab();
            // The form is the failure message, so a failing case is named. A null form prints as
            // "null".
            assertNull(form, UserUtils.userBean);
            assertEquals(View.VISIBLE, my.findViewById(R.id.tvLoginUser).getVisibility());
            assertEquals(View.GONE, my.findViewById(R.id.llUserInfo).getVisibility());
        }
        // a stored user that has not quit is read back
        SharedUtils.setUserInfo(app, new Gson().toJson(user));
        openMyTab();
        assertNotNull(UserUtils.userBean);
    }
}
