package cn.cytara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.google.gson.JsonParser;
import com.selredex.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServerRule;

/** A user going through cytara's account and sousuilib screens: what they type and tap, and the system's part. */
class CytaraUser {

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen the activity started last, checked to be of that class. */
    static Intent started(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the app as a new user (as CytaraHost.startHome, keeping HomeActivity's controller), logs in from My. */
    static ActivityController<HomeActivity> loggedIn(String phone, String pwd) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        CytaraHost.settle();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                started(start, HomeActivity.class)).setup();
        CytaraHost.settle();
        HomeActivity home = controller.get();
        home.findViewById(R.id.btnMy).performClick();
        LoginActivity login = open(LoginActivity.class, started(home, LoginActivity.class));
        logIn(login, phone, pwd);
        assertTrue(login.isFinishing());
        home.findViewById(R.id.btnMy).performClick();
        CytaraHost.settle();
        return controller;
    }

    static void logIn(LoginActivity login, String phone, String pwd) {
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPwd, pwd);
        login.findViewById(R.id.btnLogin).performClick();
        CytaraHost.settle();
    }

    /** The screen that "from" started for a result ends; its result goes back to "from", as the system sends it. */
    static void returnResult(Activity from, Intent request, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The user answers the permissions the screen asked for, through the system's permission screen. */
    static void answerPermissions(Activity activity, boolean allow) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Lets the main thread run (the clock going on) until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.call());
    }

    /** The stateCode the server answers the user of that accessToken at a sousuilib path. */
    static int stateCode(StubServerRule server, String path, String accessToken) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        conn.setRequestProperty("accessToken", accessToken);
        try (InputStream in = conn.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("stateCode").getAsInt();
        }
    }

    /**
     * An unpaid sousuilib order of the user, made now (what the shop page would have made): type 1 a document,
     * 2 an album, 3 VIP; keyId the goods, album or plan. It is named by its id, as the sousuilib API names orders.
     * The user is its accessToken (or "cytara:" and the id of an appkey-era account, whose VIP orders are type 1).
     */
    static State.Order order(StubServerRule server, String user, long id, int type, long keyId) {
        State.Order order = new State.Order();
        order.id = id;
        order.no = String.valueOf(id);
        order.unionid = user;
        order.type = type;
        order.keyId = keyId;
        order.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        server.state().addOrder(order);
        return order;
    }

    /**
     * Robolectric gives each test new storage folders, while FileProvider keeps the folders it saw first in a
     * static cache (on a phone they never move): FileProvider forgets them, before a test and after it.
     */
    static void forgetStorageFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
