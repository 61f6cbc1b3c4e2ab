package com.selredex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.Doc;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.doclib.config.DocConfig;
import com.telririx.doclib.data.KdocData;
import com.telririx.doclib.utils.SharedDocUtils;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.cytara.sousuilib.base.BaseApplication;
import stubserver.State;
import stubserver.StubServer;

/**
 * The host's part for the document screens' tests: a fresh app state pointed at the stub server (as the
 * Application and StartActivity leave it), a started user, and a plain activity that hosts a tab the way
 * HomeActivity does.
 */
public class DocTestHost {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The system's part in downloads: FileDownloader's service (declared in the manifest) is bound when the app
     * asks (Robolectric binds none; the process keeps one an earlier test bound), and the disk has room.
     */
    public static void downloadService(Context context) {
        if (!FileDownloader.getImpl().isServiceConnected()) {
            Intent bind = new Intent(context, FileDownloadService.SeparateProcessService.class);
            FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get();
            shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
        }
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    /** A fresh install: no stores open, no user, every address on the server, kdoc settings from projectInfo. */
    public static void reset(StubServer server) throws Exception {
        Context context = context();
        closeStore(cc.norsavio.dblib.dao.DaoManager.class);
        setStatic(cc.norsavio.dblib.dao.DaoManager.class, "userId", 0L);
        closeStore(DaoManager.class);
        context.deleteDatabase("norsavio_document.db");
        context.deleteDatabase("selredex_document.db");
        // FileProvider keeps each authority's roots for the process; every test has its own app folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        UserUtils.userBean = null;
        UserUtils.token = null;
        DocConfig.setUser(null);
        // set once when the class loads, from the first test's files folder
        DaoManager.BASEFILEPATH = BaseApplication.AppPath + "/assets/doc/";
        SharedUtils.setBaseUrl(context, server.baseUrl());
        SharedUtils.setNorsavioBaseUrl(context, server.baseUrl());
        SharedDocUtils.setWpsAppId(context, "kdoc-selredex");
        SharedDocUtils.setWpsLinkUri(context, server.baseUrl() + "kdoc/v1/link");
        SharedDocUtils.setWpsBackUri(context, server.baseUrl() + "kdoc/v1/back");
        SharedDocUtils.setWpsAdopts(context, "[\"" + server.baseUrl() + "kdoc/\"]");
        SharedDocUtils.setWpsIntercepts(context, "[\"" + server.baseUrl() + "kdoc/v1/report\"]");
        SharedDocUtils.setWpsMaxPage(context, 50);
    }

    /** A started user (userStart), stored as StartActivity stores it; a member when vip. */
    public static State.User login(StubServer server, boolean vip) {
        State.User user = server.state().newUser();
        if (vip) {
            member(user);
        } else {
            signIn(user);
        }
        return user;
    }

    /** Test-only: the user is a member until tomorrow (what a paid VIP order gives), and the app holds that. */
    public static void member(State.User user) {
        State.Vip entry = new State.Vip();
        entry.type = 1;
        entry.endTime = State.now() + 24 * 3600;
        user.vip.add(entry);
        signIn(user);
    }

    private static void signIn(State.User user) {
        String json = new Gson().toJson(user);
        UserBean userBean = new Gson().fromJson(json, UserBean.class);
        UserUtils.userBean = userBean;
        UserUtils.token = userBean.getToken();
        DocConfig.setUser(userBean);
        cc.norsavio.dblib.dao.DaoManager.getInstance(context()).addUser(userBean.getUnionid(), userBean.getNickname(), userBean.getType());
        cc.norsavio.dblib.dao.DaoManager.getInstance(context()).setUserId(userBean.getUnionid());
        SharedUtils.setUserInfo(context(), json);
    }

    /** Saves a cloud document of the user as the editor does (createDoc); answers the server's JSON. */
    public static JsonObject createCloudDoc(StubServer server, State.User user, String k, String name, int type) throws Exception {
        return call(server, user, "cloud/v1/auth/doc/create?k=" + k + "&name=" + URLEncoder.encode(name, "UTF-8")
                + "&type=" + type + "&folderId=1&tokens=0");
    }

    /** A GET of the server with the user's token, as the app sends it. */
    public static JsonObject call(StubServer server, State.User user, String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
        connection.setRequestProperty("token", user.token);
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A saved local document of this many bytes, stored as an import stores it. */
    public static Doc localDoc(String name, String format, long bytes) throws Exception {
        KdocData kdocData = new KdocData();
        kdocData.setName(name);
        kdocData.setFormat(format);
        kdocData.setSaveStatus(true);
        Doc doc = DaoManager.getInstance(context()).addDoc(kdocData, context());
        File file = new File(DaoManager.BASEFILEPATH + doc.getName() + "." + format);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        return doc;
    }

    /** A plain activity hosting the fragment, as HomeActivity hosts its tabs. */
    public static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle(activity);
        return activity;
    }

    /**
     * Lets the screen work: the server's answers (Retrofit posts them to the main thread) and the handlers'
     * delayed messages.
     */
    public static void settle(AppCompatActivity activity) {
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        }
    }

    /** Settles until the condition holds (work on a worker thread, e.g. a conversion), at most 30 s. */
    public static void waitFor(AppCompatActivity activity, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            settle(activity);
        }
    }

    /** A pptx of as many slides, each with its number as text, drawn as POI writes one. */
    public static void pptx(File file, int slides) throws Exception {
        file.getParentFile().mkdirs();
        try (XMLSlideShow show = new XMLSlideShow(); FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 1; i <= slides; i++) {
                XSLFTextBox box = show.createSlide().createTextBox();
                box.setAnchor(new Rectangle2D.Double(60, 60, 500, 80));
                box.setText("第" + i + "页");
            }
            show.write(out);
        }
    }

    /** The row of the list whose tvDocName reads name, or null. */
    public static View row(RecyclerView recycler, String name) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView tvDocName = recycler.getChildAt(i).findViewById(R.id.tvDocName);
            if (tvDocName != null && name.contentEquals(tvDocName.getText())) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }

    /** The names the list shows, top down. */
    public static String names(RecyclerView recycler) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView tvDocName = recycler.getChildAt(i).findViewById(R.id.tvDocName);
            if (tvDocName != null && tvDocName.getText().length() > 0) {
                sb.append(sb.length() > 0 ? "," : "").append(tvDocName.getText());
            }
        }
        return sb.toString();
    }

    /** A view of the decor (popups included) showing exactly this text, or null. */
    public static View text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Closes a store singleton's database and drops the singleton. */
    private static void closeStore(Class<?> cls) throws Exception {
        Field instance = cls.getDeclaredField("daoManager");
        instance.setAccessible(true);
        Object store = instance.get(null);
        if (store != null) {
            Field helper = cls.getDeclaredField("mHelper");
            helper.setAccessible(true);
            ((android.database.sqlite.SQLiteOpenHelper) helper.get(store)).close();
        }
        instance.set(null, null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
