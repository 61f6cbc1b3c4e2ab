package com.selredex.activity.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
            shadowOf(Looper.getMainLooper()).idle();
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

    protected static UserBean stored(Context context) {
        return new Gson().fromJson(SharedUtils.getUserInfo(context), UserBean.class);
    }
}
