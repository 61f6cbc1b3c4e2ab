/*
 * Tests the account screens against the stub server. The account screen should show the user's
 * nickname, unionid and bound phone. The feedback screen should reject an empty submission, then
 * send what was typed and finish, leaving the server with exactly one stored feedback from that
 * user.
 */
package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.selredex.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Accounts;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends MyTabTestBase {

    @Test
    public void accountManagerShowsTheServersAccountAndItsPhoneBinding() throws Exception {
        // The number passed here is the phone the account screen must show as tvMobile.
        State.User user = loggedIn("13900002222");
        // The nickname is changed on the server's record after sign-in, so waiting for it shows
        // the screen read the account from the server and not only from what sign-in stored.
        user.nickname = "小演";
        AccontManagerActivity account = Robolectric.buildActivity(AccontManagerActivity.class).setup().get();
        TextView tvNickname = account.findViewById(R.id.tvNickname);
        waitFor(() -> "小演".equals(tvNickname.getText().toString()));
        assertEquals(user.unionid, ((TextView) account.findViewById(R.id.tvUnionid)).getText().toString());
        assertEquals("13900002222", ((TextView) account.findViewById(R.id.tvMobile)).getText().toString());
    }

    @Test
    public void feedbackIsSentAndStoredByTheServer() throws Exception {
        State.User user = loggedIn("13900003333");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.btnSubmit).performClick();
        // With etContent still empty, the screen answers with a toast instead of sending anything.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.etContent)).setText("导出PDF太慢");
        ((EditText) feedback.findViewById(R.id.etContact)).setText("qq 12345");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // The screen finishing is the sign that the send completed; only then is the server's list
        // read, and it must hold this single feedback.
        waitFor(feedback::isFinishing);
        List<Accounts.Feedback> sent = stub.state().accounts().feedbacks();
        assertEquals(1, sent.size());
        assertEquals(user.unionid, sent.get(0).unionid);
        assertEquals("导出PDF太慢", sent.get(0).content);
        assertEquals("qq 12345", sent.get(0).contact);
    }
}
