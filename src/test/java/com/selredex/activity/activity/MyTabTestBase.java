package com.selredex.activity.activity;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.doclib.config.DocConfig;

import org.junit.Before;
import org.junit.ClassRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServerRule;

/**
 * The My tab's screens against the in-process stub server: the app's server setting names it, and every
 * test starts with nobody logged in.
 */
public abstract class MyTabTestBase {

    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    protected Context app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SharedUtils.setBaseUrl(app, stub.baseUrl());
        UserUtils.userBean = null;
        UserUtils.token = null;
        DocConfig.setUser(null);
        // the documents store is a process singleton with a static user: each test starts on fresh files
        for (String name : new String[]{"daoManager", "userId"}) {
            Field field = cc.norsavio.dblib.dao.DaoManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("userId") ? (Object) 0L : null);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            // the looper's clock keeps pace, so delayed messages come due too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** A user of the server bound to a phone, stored in the app as after a login. */
    protected State.User loggedIn(String mobile) throws Exception {
        State.User user = stub.state().newUser();
        stub.state().accounts().bind(user, mobile);
        SharedUtils.setUserInfo(app, new Gson().toJson(user));
        return user;
    }

    /** The screen the last click started, built from the intent that started it. */
    protected static <A extends Activity> A started(Activity from, Class<A> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the confirm button of the confirm popup shown over an activity. */
    protected static void confirm(Activity activity) {
        activity.findViewById(com.selredex.activity.R.id.xpopupConfirm).performClick();
    }

    /** Every text shown under a view. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** A private static field's value (the documents stores' signed-in user). */
    protected static Object staticField(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static UserBean stored(Context context) {
        return new Gson().fromJson(SharedUtils.getUserInfo(context), UserBean.class);
    }
}
