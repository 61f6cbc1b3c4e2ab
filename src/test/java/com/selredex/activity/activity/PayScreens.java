package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selredex.activity.R;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.State;
import stubserver.StubServerRule;

/** What the pay screens' tests share: a fresh app on the stub server, a signed-in user, waiting, popups. */
class PayScreens {

    /** The app as StartActivity leaves it: the server setting, the version code from projectInfo, fresh stores. */
    static Context freshApp(StubServerRule server) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedUtils.setBaseUrl(context, server.baseUrl());
        SharedUtils.setVerCode(context, 357);
        UserUtils.userBean = null;
        UserUtils.token = null;
        UserUtils.wxAppPay = false;
        for (Class<?> dao : new Class<?>[]{com.selredex.activity.dao.DaoManager.class, cc.norsavio.dblib.dao.DaoManager.class}) {
            Field field = dao.getDeclaredField("daoManager");
            field.setAccessible(true);
            field.set(null, null);
        }
        return context;
    }

    /** A user the server started, stored as StartActivity stores it. */
    static State.User signIn(Context context, StubServerRule server) {
        State.User user = server.state().newUser();
        SharedUtils.setUserInfo(context, new Gson().toJson(user));
        return user;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** A view of the activity or of a popup shown over it. */
    static View find(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** Taps the confirm button of the confirm popup showing that content, once it shows. */
    static void confirm(Activity activity, String content) throws InterruptedException {
        waitFor(() -> find(activity, R.id.xpopupContent) != null
                && content.contentEquals(((TextView) find(activity, R.id.xpopupContent)).getText()));
        assertEquals(content, ((TextView) find(activity, R.id.xpopupContent)).getText().toString());
        find(activity, R.id.xpopupConfirm).performClick();
    }
}
