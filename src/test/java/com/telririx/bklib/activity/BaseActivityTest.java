/*
 * Tests BaseActivity's request path against a real HttpServer on a free local port. Screen is a
 * minimal BaseActivity: setDatas sends the user reward request, and onSuccess shows the reply's
 * msg and notes whether it ran on the main thread. The server's one handler records the path and
 * token header it saw and answers with the JSON the test put in reply. Because the answer comes
 * back on other threads, waitFor keeps draining the main looper until the expected outcome
 * appears. UserUtils' static sign-in fields are cleared before and after each test.
 */
package com.telririx.bklib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telririx.bklib.R;
import com.telririx.bklib.bean.CommonBean;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.events.ExpiredEventMsg;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.bklib.view.LoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A screen on BaseActivity: its layout has a text and the page loading view; it asks the
     * reward endpoint and shows the reply.
     */
    public static class Screen extends BaseActivity<CommonBean> {
        /**
         * tvMsg is assigned in setContentView and looked up again in initViews by its generated
         * id, so setContentView must run first.
         */
        TextView tvMsg;
        boolean replyOnMain;

        @Override
        public void setContentView() {
            LinearLayout root = new LinearLayout(this);
            TextView text = new TextView(this);
            text.setId(View.generateViewId());
            root.addView(text);
            LoadingView loading = new LoadingView(this);
            loading.setId(R.id.loadingView);
            loading.setVisibility(View.GONE);
            root.addView(loading);
            setContentView(root);
            tvMsg = text;
        }

        @Override
        public void initViews() {
            tvMsg = findViewById(tvMsg.getId());
        }

        @Override
        public void initDatas() {
        }

        @Override
        public void setDatas() {
            sendParams(apiAskService.userReward(new HashMap<String, String>()), 2);
        }

        @Override
        public void setListener() {
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public void onSuccess(Response response, int requestType, Object extra) {
            super.onSuccess(response, requestType, extra);
            // Recorded after the base handling, so the test can assert the reply reached this
            // screen on the main thread rather than the network thread.
            replyOnMain = Looper.myLooper() == Looper.getMainLooper();
            tvMsg.setText(((CommonBean) response.body()).getMsg());
        }
    }

    public static class ExpiredListener {
        /**
         * The event is set on the delivery thread and read by the test thread inside waitFor; the
         * AtomicReference makes the write visible there.
         */
        final AtomicReference<ExpiredEventMsg> msg = new AtomicReference<>();

        @Subscribe
        public void onExpired(ExpiredEventMsg event) {
            msg.set(event);
        }
    }

    private HttpServer server;
    /**
     * These fields are volatile because the handler writes path and token and reads reply on the
     * server's thread, while the test thread sets and checks them.
     */
    private volatile String reply;
    private volatile String path;
    private volatile String token;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and backlog 0 takes the default. The chosen
        // port is read back for the base URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            token = exchange.getRequestHeaders().getFirst("token");
            // reply must be set before any request arrives; a null reply makes this handler throw
            // instead of answering.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        SharedUtils.setBaseUrl(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The token and user are statics shared by all tests, so both start empty here.
        UserUtils.token = null;
        UserUtils.userBean = null;
    }

    @After
    public void tearDown() {
        server.stop(0);
        UserUtils.token = null;
        UserUtils.userBean = null;
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper each round so posted
     * callbacks run. On timeout it just returns, and the assertions that follow report the
     * failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void requestCarriesStoredTokenAndReplyIsShownOnMainThread() throws Exception {
        // a signed-in user stored by an earlier run: the token comes from the stored record
        SharedUtils.setUserInfo(context, "{\"unionid\":\"u1\",\"token\":\"tk-42\",\"isQuit\":false}");
        reply = "{\"stateCode\":0,\"msg\":\"已领取\"}";
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        waitFor(() -> "已领取".contentEquals(screen.tvMsg.getText()));

        assertEquals("/office/v1/user/reward", path);
        assertEquals("tk-42", token);
        assertEquals("已领取", screen.tvMsg.getText().toString());
        assertTrue(screen.replyOnMain);
    }

    @Test
    public void expiredTokenSignsOutAndPostsExpiredEvent() throws Exception {
        UserUtils.userBean = new UserBean();
        UserUtils.token = "old";
        ExpiredListener listener = new ExpiredListener();
        EventBus.getDefault().register(listener);
        // The finally unregisters the listener even when an assertion fails, so the process-wide
        // default bus does not carry it into later tests.
        try {
            reply = "{\"stateCode\":60009,\"msg\":\"登录已过期\"}";
            Robolectric.buildActivity(Screen.class).setup();
            waitFor(() -> listener.msg.get() != null);

            assertEquals("old", token);
            assertNotNull(listener.msg.get());
            assertEquals(4444, listener.msg.get().getType());
            assertNull(UserUtils.userBean);
            assertNull(UserUtils.token);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }
}
