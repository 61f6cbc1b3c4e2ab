package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.bklib.view.FlowLayout;
import com.telririx.doclib.config.DocConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.Request;
import stubserver.State;
import stubserver.StubServerRule;

/**
 * The host's part for the AI slides tests: the app pointed at the stub server with the settings
 * StartActivity stores from projectInfo, a fresh local store, and a user signed in as StartActivity
 * signs one in.
 */
final class AiSlides {
    static final String PROJECT = "com.selredex.activity";

    /** The screens a test brought up, closed after it (ActivityUtils.getTopActivity reads them all). */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private AiSlides() {
    }

    /** A screen brought up by the test; create() only, the rest is the caller's. */
    static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        SCREENS.add(controller);
        return controller;
    }

    /** Closes every screen the test brought up, as the system does when the task goes away. */
    static void closeAll() {
        for (ActivityController<?> controller : new ArrayList<>(SCREENS)) {
            close(controller);
        }
    }

    /** A screen that finished (or is left) goes away as on a phone: paused, stopped, destroyed. */
    static void close(ActivityController<?> controller) {
        SCREENS.remove(controller);
        try {
            pause(controller).stop().destroy();
        } catch (RuntimeException e) {
            // already past that state
            try {
                controller.destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /** A fresh install pointed at the server: base URLs, the llm settings, empty stores and caches. */
    static void start(Context context, StubServerRule server) throws Exception {
        resetStores();
        AliOssUtils.clearToken(context, "");
        HuaweiObsUtils.clearToken(context, "");
        UserUtils.userBean = null;
        UserUtils.token = null;
        DocConfig.setUser(null);
        SharedUtils.setBaseUrl(context, server.baseUrl());
        SharedObsUtils.setBaseUrl(context, server.baseUrl());
        JsonObject llm = server.state().project(PROJECT).getAsJsonObject("llm");
        for (String key : llm.keySet()) {
            SharedUtils.setLlmInfo(context, llm.get(key).toString(), key);
        }
    }

    /** Process singletons of the stores and storage clients outlive Robolectric's per-test files. */
    private static void resetStores() throws Exception {
        for (Object[] f : new Object[][]{{DaoManager.class, "daoManager", null}, {DaoManager.class, "userId", 0L},
                {DiskLruCacheUtils.class, "diskLruCache", null}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
        AliOssUtils.clearOss("");
        HuaweiObsUtils.clearObs("");
    }

    /** A new user of the server, signed in on the device; with aiVip an unexpired AI plan (type 6, plan 6). */
    static State.User signIn(Context context, StubServerRule server, boolean aiVip) {
        State.User user = server.state().newUser();
        if (aiVip) {
            State.Vip vip = new State.Vip();
            vip.vipId = 6;
            vip.type = 6;
            vip.endTime = State.now() + 365L * 24 * 3600;
            user.vip.add(vip);
        }
        signInAs(context, user);
        return user;
    }

    /** The user signed in on this device as StartActivity stores one. */
    private static void signInAs(Context context, State.User user) {
        UserBean bean = new Gson().fromJson(Request.GSON.toJson(user), UserBean.class);
        UserUtils.userBean = bean;
        UserUtils.token = bean.getToken();
        DocConfig.setUser(bean);
        DaoManager.getInstance(context).addUser(bean.getUnionid(), bean.getNickname(), bean.getType());
        DaoManager.getInstance(context).setUserId(bean.getUnionid());
        SharedUtils.setUserInfo(context, new Gson().toJson(bean));
    }

    /** The user's cloud document of that key, as the server's document list answers it. */
    static JsonObject cloudDoc(StubServerRule server, State.User user, String key) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()
                + "api/v1/auth/doc/lists?folderId=1&start=0&num=100").openConnection();
        c.setRequestProperty("token", user.token);
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : reply.getAsJsonArray("data")) {
                if (e.getAsJsonObject().get("k").getAsString().equals(key)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The same user on another device: no local store, files or caches. */
    static void newDevice(Context context, State.User user) throws Exception {
        closeAll();
        resetStores();
        context.deleteDatabase("norsavio_document.db");
        for (File dir : new File[]{new File(context.getFilesDir(), "assets"), context.getCacheDir()}) {
            deleteTree(dir);
        }
        AliOssUtils.clearToken(context, "");
        HuaweiObsUtils.clearToken(context, "");
        signInAs(context, user);
    }

    /** The home screen's AI entry: the AI slides screen, its theme chips loaded. */
    static ActivityController<SlideAiActivity> aiEntry() throws InterruptedException {
        return aiEntry(build(HomeActivity.class, null).setup());
    }

    /** The AI entry of a home screen the test opened. */
    static ActivityController<SlideAiActivity> aiEntry(ActivityController<HomeActivity> home) throws InterruptedException {
        home.get().findViewById(R.id.llAiPPT).performClick();
        ActivityController<SlideAiActivity> ai = next(home, SlideAiActivity.class);
        FlowLayout flThemes = ai.get().findViewById(R.id.flThemes);
        idleUntil(() -> flThemes.getChildCount() > 0);
        return ai;
    }

    /** The Documents tab's cloud list: the document of that name, opened in its screen. */
    static <T extends Activity> ActivityController<T> fromDocuments(String name, Class<T> cls, Consumer<T> onCreated)
            throws InterruptedException {
        ActivityController<HomeActivity> home = build(HomeActivity.class, null).setup();
        home.get().findViewById(R.id.tvDoc).performClick();
        idleUntil(() -> home.get().findViewById(R.id.recyclerCloudDocs) != null
                && DocTestHost.row(home.get().findViewById(R.id.recyclerCloudDocs), name) != null);
        RecyclerView recycler = home.get().findViewById(R.id.recyclerCloudDocs);
        DocTestHost.row(recycler, name).findViewById(R.id.rlDocItem).performClick();
        return next(home, cls, onCreated);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /**
     * Pauses a screen. Robolectric leaves the framework's record of it unpaused, which
     * ActivityUtils.getTopActivity reads to find the screen in front; a phone marks it paused.
     */
    static <T extends Activity> ActivityController<T> pause(ActivityController<T> controller) {
        controller.pause();
        try {
            Class<?> thread = Class.forName("android.app.ActivityThread");
            Field activities = thread.getDeclaredField("mActivities");
            activities.setAccessible(true);
            for (Object record : ((Map<?, ?>) activities.get(thread.getMethod("currentActivityThread").invoke(null))).values()) {
                Field activity = record.getClass().getDeclaredField("activity");
                activity.setAccessible(true);
                if (activity.get(record) == controller.get()) {
                    Field paused = record.getClass().getDeclaredField("paused");
                    paused.setAccessible(true);
                    paused.setBoolean(record, true);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return controller;
    }

    /**
     * The screen the current one started, brought up as the system does: the current one pauses,
     * the next is created, started and resumed, then the current one stops.
     */
    static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from, Class<T> cls) {
        return next(from, cls, null);
    }

    /** As next; onCreated runs once the next screen is created (e.g. its page finishes loading). */
    static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from, Class<T> cls,
                                                           Consumer<T> onCreated) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        pause(from);
        ActivityController<T> to = build(cls, intent).create();
        if (onCreated != null) {
            onCreated.accept(to.get());
        }
        to.start().postCreate(null).resume().visible();
        from.stop();
        return to;
    }

    /**
     * Runs the main looper, its clock going with real time, until done: network replies and stream
     * events arrive on other threads, and the screens post delayed messages.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }
}
