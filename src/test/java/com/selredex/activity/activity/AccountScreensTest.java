package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selredex.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.Accounts;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends MyTabTestBase {

    @Test
    public void accountManagerShowsTheServersAccountAndItsPhoneBinding() throws Exception {
        State.User user = loggedIn("13900002222");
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
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.etContent)).setText("导出PDF太慢");
        ((EditText) feedback.findViewById(R.id.etContact)).setText("qq 12345");
        feedback.findViewById(R.id.btnSubmit).performClick();
        waitFor(feedback::isFinishing);
        List<Accounts.Feedback> sent = stub.state().accounts().feedbacks();
        assertEquals(1, sent.size());
        assertEquals(user.unionid, sent.get(0).unionid);
        assertEquals("导出PDF太慢", sent.get(0).content);
        assertEquals("qq 12345", sent.get(0).contact);
    }

    @Test
    public void aPolicyPageOpensFromTheStubServer() throws Exception {
        Intent intent = new Intent(app, WebH5Activity.class);
        intent.putExtra("title", "服务协议");
        intent.putExtra("url", "http://m.app.example/m/site/protocol.html?name=PPT");
        WebH5Activity page = Robolectric.buildActivity(WebH5Activity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webH5)).getLastLoadedUrl();
        assertEquals(stub.baseUrl() + "m/site/protocol.html?name=PPT", url);
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<title>服务协议</title>") && html.contains("欢迎使用PPT"));
        }
    }
}
