/*
 * Base activity that sets up networking, loading indicators, permission and activity-result
 * launchers, dialogs and login state for the app's screens. onCreate builds one OkHttp client with
 * a logging and a token-header interceptor, wraps it in a Retrofit ApiAskService, and then calls
 * the setContentView, initViews, initDatas, setDatas, registerListener and setListener hooks in a
 * fixed order. Requests go out through sendParams, which shows the in-page LoadingView or a modal
 * XPopup according to showType and hands the call to RequestPresenter. The onSuccess and onFailure
 * callbacks close the matching indicator, and onSuccess also scans each response body for an
 * expired-session code. Login state lives in the static fields of UserUtils (token, userBean,
 * topMsg), which this class both reads and clears.
 */
package com.telririx.bklib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import cc.norsavio.dblib.dao.DaoManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.util.XPopupUtils;
import com.telririx.bklib.R;
import com.telririx.bklib.api.ApiAskService;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.bean.UserVipBean;
import com.telririx.bklib.config.FileConfig;
import com.telririx.bklib.config.PermissionConfig;
import com.telririx.bklib.events.ExpiredEventMsg;
import com.telririx.bklib.http.ReceiveListener;
import com.telririx.bklib.http.RequestPresenter;
import com.telririx.bklib.listener.OnInitListener;
import com.telririx.bklib.listener.WifiListener;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.FileUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.bklib.view.LoadingView;
import com.telririx.bklib.view.NotiMsgView;
import com.telririx.doclib.config.DocConfig;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseActivity<T> extends AppCompatActivity implements View.OnClickListener, OnInitListener, ReceiveListener, WifiListener {
    protected static final int TOAST = 1001;
    protected static final int TITLEDISMISS = 1002;
    protected ActionBar actionBar;
    private Retrofit retrofit;
    protected ApiAskService apiAskService;    //定义接口
    protected LinearLayoutManager linearLayoutManager;
    /**
     * Subclasses may set this field; onPermission resets it to 0 50 ms after each permission
     * result.
     */
    protected int permissionType = 0;
    /**
     * Reset to -1 whenever the showDialog popup is confirmed, cancelled or dismissed.
     */
    protected int dialogType = -1;
    /**
     * Set by launchPermissions just before the system request, so the result callback can measure
     * how quickly the answer came back.
     */
    protected long permissionTime;
    protected ActivityResultLauncher launcher;
    protected ActivityResultLauncher permissionLauncher;
    protected String apiCachePath;
    /**
     * Shared field that Jump(Class), launch(Class), goAuthPermission and JumpThird each overwrite
     * with the intent they build.
     */
    protected Intent intent;
    protected Map<String, String> params;
    /**
     * Stays null until a subclass calls initOtherApi.
     */
    public ApiAskService otherApiService;
    private InputMethodManager inputMethodManager;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so its delayed runnables may touch views.
     */
    private Handler delayedHandler = new Handler();

    /**
     * Delay in ms before disMissLoading hides the in-page view. It is reset to 200 after each
     * hide, so a value given to setDelayMillisPage applies to one hide only.
     */
    private long delayMillisPage = 200;
    /**
     * In-page indicator used for showType 2; it stays null when the layout has no
     * R.id.loadingView.
     */
    private LoadingView loadingView;
    /**
     * Modal popup used for showType 1 and 3; showLoadingTitle replaces it with a new instance each
     * time.
     */
    private LoadingPopupView loadingPopupView;
    /**
     * Holds the last top message so that a new one can dismiss it first.
     */
    private BasePopupView msgPopup;
    private OkHttpClient client;
    private RequestPresenter requestPresenter;

    /**
     * Writes every log line at error level under the tag RetrofitLog; onCreate raises the level to
     * BODY, so headers and bodies are logged.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.e("RetrofitLog", message);
                }
            });

    /**
     * Puts a "token" header on every request sent through the shared client.
     */
    private Interceptor mTokenInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // The token is read from stored user info only when the static token is empty. It is
            // taken only if the record has both "token" and "isQuit" and isQuit is false. A parse
            // error is printed, and the request then goes on without a token.
            if (TextUtils.isEmpty(UserUtils.token)) {
                String userInfo = SharedUtils.getUserInfo(BaseActivity.this);
                if (!TextUtils.isEmpty(userInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(userInfo);
                        if (jsonObject.has("token") && jsonObject.has("isQuit") &&
                                !jsonObject.getBoolean("isQuit")) {
                            UserUtils.token = jsonObject.getString("token");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String token = UserUtils.token;
            // 获取原始请求
            Request originalRequest = chain.request();
            // 创建添加了 Token 的新请求
            Request newRequest = originalRequest.newBuilder()
                    .addHeader("token", !TextUtils.isEmpty(token) ?
                            token : "")
                    .build();
            // 继续执行请求
            return chain.proceed(newRequest);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation from saved state, the whole fragment back stack is popped at once, so
        // restored back-stack fragments are discarded before the content is set up again.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate(
                    null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        requestPresenter = new RequestPresenter(this);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // OkHttp runs application interceptors in the order they are added, so the logger sees
        // each request before the token header is added.
        client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(mTokenInterceptor)
                .connectTimeout(20, TimeUnit.SECONDS)// 连接超时
                .readTimeout(30, TimeUnit.SECONDS)// 读取超时
                .build();
        // Must run after the client is built, because initApi passes the client to Retrofit.
        initApi();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //加载框
        loadingPopupView = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("加载中...");
        // setContentView must come before initLoading, which looks the loading view up by id. The
        // launchers are registered inside onCreate because AndroidX allows
        // registerForActivityResult only before the activity is started.
        setContentView();
        initViews();
        initLoading();
        initDatas();
        initPath();
        setDatas();
        registerListener();
        registerForActivity();
        registerForPermission();
        setListener();
    }

    /**
     * Creates the JSON cache folder if it is missing; it does not assign apiCachePath.
     */
    private void initPath() {
        if (!FileUtils.isFolderExist(FileConfig.jsonCachePath)) {
            FileUtils.makeFolders(FileConfig.jsonCachePath);
        }
    }

    private void registerForPermission() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                // Starts true, so a null or empty result map counts as granted.
                Boolean isSuccess = true;
                try {
                    if (result != null) {
                        Set<String> strings = result.keySet();
                        for (String resultKey : strings) {
                            Log.e(resultKey, "" + result.get(resultKey));
                            // Only the first denied permission is handled, because of the break.
                            // Any exception is swallowed, and onPermission still receives
                            // isSuccess as it stood.
                            if (!result.get(resultKey)) {
                                isSuccess = false;
                                //回调过快说明未弹出授权框，引导前往设置
                                if (System.currentTimeMillis() - permissionTime < 300) {
                                    goAuthPermission(PermissionConfig.msgs.get(resultKey));
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Called once for each permission result, whether it was granted or not.
                onPermission(isSuccess);
            }
        });
    }


    private void registerForActivity() {
        // Forwards the result to the overridable onActivityResult(ActivityResult) overload, which
        // does nothing by default.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                BaseActivity.this.onActivityResult(result);
            }
        });
    }

    private void initApi() {
        // The base URL is read once here, when onCreate runs. Retrofit rejects a base URL that
        // does not end in '/'.
        retrofit = new Retrofit.Builder()
                .baseUrl(SharedUtils.getBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())//数据解析器
                .client(client)
                .build();
        apiAskService = retrofit.create(ApiAskService.class);//用这个类的方法，发起请求
    }

    /**
     * Replaces the retrofit field but leaves apiAskService as built. It shares the client, so the
     * token header and logging apply here too. A host written into the code (*.example) is sent
     * to the server setting.
     */
    protected void initOtherApi(String baseUrl) {
        // Relies on the client built in onCreate, so call it only after super.onCreate.
        retrofit = new Retrofit.Builder()
                .baseUrl(SharedUtils.toServerUrl(this, baseUrl))
                .addConverterFactory(GsonConverterFactory.create())//数据解析器
                .client(client)
                .build();
        otherApiService = retrofit.create(ApiAskService.class);//用这个类的方法，发起请求

    }

    /**
     * Returns the same client, so callers share its interceptors and timeouts.
     */
    protected OkHttpClient getClient() {
        return client;
    }

    private void initLoading() {
        // The loading view is optional, and every helper that touches it checks for null first.
        loadingView = findViewById(R.id.loadingView);
        if (loadingView != null) {
            loadingView.setWifiListener(this);
        }
    }

    /**
     * showType 3 shows the popup with msg, or the default text when msg is empty. showType 1 shows
     * the popup with no text, and showType 2 shows the in-page view. Any other value shows
     * nothing. The same code is passed to the presenter, and onSuccess and onFailure branch on a
     * requestType with these same values.
     */
    protected void sendParams(Call<T> call, String msg, int showType) {
        if (showType == 3) {
            showLoadingTitle(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        } else if (showType == 1) {
            showLoadingTitle("");
        } else if (showType == 2) {
            showLoading();
        }
        requestPresenter.sendParams(call, showType, null);
    }

    protected void sendParams(Call<T> call, int showType) {
        sendParams(call, null, showType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // topMsg points to the most recently resumed activity. onDestroy clears it only when it
        // still points here, so a newer activity keeps its reference.
        UserUtils.topMsg = this;
        // ResumeDatas runs on every resume, including the first one right after onCreate.
        ResumeDatas();
    }

    @Override
    protected void onDestroy() {
        if (UserUtils.topMsg == this) {
            UserUtils.topMsg = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(retrofit2.Response response, int requestType, Object extra) {
        // Each type closes the indicator that sendParams opened for it.
        if (requestType == 2) {
            disMissLoading();
        } else if (requestType == 3 || requestType == 1) {
            disMissTitleLoading();
        }
        // The expiry check runs on every successful response.
        isExpiredToken(response);
    }

    protected void isExpiredToken(retrofit2.Response response) {
        // Each response gets its own background thread, so the EventBus post below happens off the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Responses whose request URL ends with this path are skipped.
                    if (!response.raw().request().url().toString().endsWith("office/v1/user/auth/exit/login")) {
                        // The body is re-serialized with Gson, so any body type can be checked. A
                        // null body becomes "null", which JSONObject rejects, and the exception is
                        // only printed.
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        if (jsonObject.has("stateCode") &&
                                jsonObject.getInt("stateCode") == 60009) {
                            UserUtils.token = null;
                            UserUtils.userBean = null;
                            DocConfig.setUser(null);
                            DaoManager.getInstance(BaseActivity.this).setUserId(null);
                            ExpiredEventMsg msg = new ExpiredEventMsg();
                            msg.setType(4444);
                            EventBus.getDefault().post(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onFailure(String msg, int requestType, Object extra) {
        // For type 2 the in-page view switches to its no-network state instead of hiding; for
        // types 1 and 3 the popup is closed.
        if (requestType == 2) {
            noWifiLoading();
        } else if (requestType == 3 || requestType == 1) {
            disMissTitleLoading();
        }
    }

    private void showLoading() {
        // Visibility changes only from GONE, so an INVISIBLE view stays as it is.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Receives every result from the launcher built in registerForActivity; subclasses override
     * it.
     */
    protected void onActivityResult(ActivityResult result) {
    }

    protected void setDelayMillisPage(int delayMillisPage) {
        this.delayMillisPage = delayMillisPage;
    }

    protected void disMissLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            // Example: after setDelayMillisPage(500), disMissLoading hides the view 500 ms later
            // and sets the delay back to 200.
            delayedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    setDelayMillisPage(200);
                }
            }, delayMillisPage);
        }
    }

    private void noWifiLoading() {
        if (loadingView != null) {
            loadingView.setNoWifi();
        }
    }

    protected void showLoadingTitle(String msg) {
        // The current popup is dismissed before a new one is built, so repeated calls do not stack
        // popups.
        disMissTitleLoading();
        if (!TextUtils.isEmpty(msg)) {
            loadingPopupView = new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading(msg);
        } else {
            loadingPopupView = new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asLoading();
        }
        showTitleLoading();
    }

    private void showTitleLoading() {
        if (loadingPopupView != null) {
            // Shown only when the popup is dismissed, so a second call does not show it twice.
            if (loadingPopupView.isDismiss()) {
                loadingPopupView.show();
            }
        }
    }

    protected void disMissTitleLoading() {
        if (loadingPopupView != null) {
            if (loadingPopupView.isShow()) {
                loadingPopupView.dismiss();
            }
        }
    }

    protected void launchPermissions(String[] permissions) {
        // The launcher is null until onCreate registers it, and the request is silently skipped
        // until then.
        if (permissionLauncher != null) {
            permissionTime = System.currentTimeMillis();
            permissionLauncher.launch(permissions);
        }
    }

    protected void registerListener() {
    }

    protected void onPermission(Boolean result) {
        // Overrides that do not call super leave permissionType as it was set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                permissionType = 0;
            }
        }, 50);
    }

    protected void goAuthPermission(String msg) {
        // With no message, no dialog is shown.
        if (TextUtils.isEmpty(msg)) return;
        new XPopup.Builder(this)
                .asConfirm("授权提醒", "授权失败，请授予" + msg,
                        "取消", "前往授权",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Opens this app's details page in system settings, where the user
                                // can grant the permission by hand.
                                intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                Jump(intent);
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, false)
                .show();
    }

    /**
     * The Drawable overload uses wPic as the back icon, while the int overload tints the AppCompat
     * back arrow with color resource wPic. In both, bgPic is a color resource id.
     */
    protected void setBar(Drawable wPic, int bgPic) {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, bgPic)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Zero elevation removes the bar's shadow; setElevation needs API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            getSupportActionBar().setHomeAsUpIndicator(wPic);
            actionBar.setTitle("");
        }
    }

    protected void setBar(int wPic, int bgPic) {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, bgPic)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(this, wPic), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            actionBar.setTitle("");
        }
    }

    /**
     * Works only after setBar has stored actionBar; otherwise it does nothing. It replaces the
     * title and home display with the given view, which fills the bar.
     */
    protected void setBar(View view) {
        if (actionBar != null) {
            ActionBar.LayoutParams mParms = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            actionBar.setCustomView(view, mParms);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * An empty title is ignored, so this method cannot clear the title.
     */
    protected void setBarTitle(String title) {
        if (!TextUtils.isEmpty(title) && actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected void Jump(Intent intent) {
        startActivity(intent);
    }

    protected void Jump(Class cls) {
        intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * The result of this legacy call arrives in Activity.onActivityResult(int, int, Intent), not
     * in the ActivityResult overload.
     */
    protected void Jump(Intent intent, int i) {
        startActivityForResult(intent, i);
    }

    protected void launch(Class cls) {
        intent = new Intent(this, cls);
        launch(intent);
    }

    /**
     * Results come back through onActivityResult(ActivityResult). Nothing is launched before
     * onCreate has registered the launcher.
     */
    protected void launch(Intent intent) {
        if (launcher != null) {
            launcher.launch(intent);
        }
    }


    public void hideInput() {
        // When no view has focus, getCurrentFocus returns null; the exception is caught and
        // nothing happens.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    protected void toggleInput() {
        if (inputMethodManager != null) {
            // Flips the keyboard between shown and hidden without checking its current state.
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }

    protected void showDialog(String title, String content, String cancelTxt,
                              String confirmTxt, int type) {
        // The type argument is used as a color int and set as XPopup's global primary color. It is
        // restored to #282828 on dismiss and again after 800 ms, so later popups do not keep it.
        XPopup.setPrimaryColor(type);
        new XPopup.Builder(this)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        dialogType = -1;
                        XPopup.setPrimaryColor(Color.parseColor("#282828"));
                    }
                })
                .asConfirm(title, content,
                        cancelTxt, confirmTxt,
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Subclass hook that runs before dialogType is reset.
                                onDialogConfirm();
                                dialogType = -1;
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        dialogType = -1;
                    }
                }, false)
                .show();
        delayedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

    protected void onDialogConfirm() {
    }

    /**
     * Sets the view's height to the status bar height; the params type assumes a LinearLayout
     * parent.
     */
    protected void setStautsHeight(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                XPopupUtils.getStatusBarHeight(getWindow())));
    }

    protected void setFakeBoldText(TextView textView) {
        // Draws bold strokes through the paint without changing the typeface.
        TextPaint tp = textView.getPaint();
        tp.setFakeBoldText(true);
    }

    protected void setLoginUser() {
        // The stored user is restored only when none is in memory.
        if (UserUtils.userBean != null) {
            return;
        }
        String str = SharedUtils.getUserInfo(this);
        if (!TextUtils.isEmpty(str)) {
            Gson gson = new Gson();
            UserBean userBean = gson.fromJson(str, UserBean.class);
            Long now = DateUtils.getCurrentTime(true);
            // The user is kept only if not marked as quit and expireTime is at least 1800 units
            // later than DateUtils.getCurrentTime(true). For example, expireTime = now + 1000
            // gives 1000 < 1800, so nothing is restored. An accepted user is also added to the DAO
            // and made its current user id.
            if (userBean != null && !userBean.isQuit() && userBean.getExpireTime() - now >= 1800) {
                UserUtils.userBean = userBean;
                DocConfig.setUser(UserUtils.userBean);
                DaoManager.getInstance(this).addUser(userBean.getUnionid(),
                        userBean.getNickname(), userBean.getType());
                DaoManager.getInstance(this).setUserId(userBean.getUnionid());
            }
        }
    }

    /**
     * Returns true as soon as any VIP entry's end time is later than now, and false when there is
     * no user or no entries.
     */
    protected boolean isUserVip() {
        if (UserUtils.userBean == null || UserUtils.userBean.getVip() == null ||
                UserUtils.userBean.getVip().size() <= 0) {
            return false;
        }
        int size = UserUtils.userBean.getVip().size();
        long time = DateUtils.getCurrentTime(true);
        for (int i = 0; i < size; i++) {
            if (time < ((UserVipBean) UserUtils.userBean.getVip().get(i)).getEndTime()) {
                return true;
            }
        }
        return false;
    }

    protected boolean isDestroy(Activity mActivity) {
        // isDestroyed exists only from API 17, so older devices are checked with isFinishing
        // alone.
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }

    public void showTopMessage(String msg) {
        // Dismissing the previous message first keeps a single top message on screen.
        if (msgPopup != null) {
            msgPopup.dismiss();
        }
        msgPopup = new XPopup.Builder(BaseActivity.this)
                .hasShadowBg(false)
                .isDestroyOnDismiss(true)
                .popupAnimation(PopupAnimation.TranslateFromTop)
                .asCustom(new NotiMsgView(BaseActivity.this, msg))
                .show();
    }

    public void login(Class cls) {
        new XPopup.Builder(BaseActivity.this)
                .asConfirm("登录提醒", "您未登录，请先进行登录",
                        "取消", "去登录",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The login screen opens only when the user confirms.
                                Jump(cls);
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, false)
                .show();
    }

    protected void JumpThird(String uri, String toastName) {
        new XPopup.Builder(this)
                .asConfirm("跳转提醒", "即将跳转" + toastName + "?",
                        "取消", "确定",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The URI is opened with ACTION_VIEW only after the user confirms
                                // the prompt.
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(uri));
                                Jump(intent);
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, false)
                .show();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, Glide's memory cache is fully cleared; every level is then also
        // passed to trimMemory.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // 进行清理操作
            Glide.get(this).clearMemory();
        }

        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public void Refresh() {

    }

    @Override
    public void ResumeDatas() {
    }
}
