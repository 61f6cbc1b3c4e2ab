/*
 * An abstract generic Fragment base that inflates a subclass-chosen layout, then runs a fixed
 * sequence of setup hooks in onCreateView. It builds one OkHttp client that logs bodies and adds a
 * token header, and uses it for the Retrofit API services. Requests go through RequestPresenter
 * with a dialog code, and onSuccess/onFailure close the loading indicator that code opened. Each
 * successful response is checked for a stateCode on a background thread, which can clear the
 * shared login state. The class also wraps permission and activity-result launchers, confirm
 * dialogs, navigation, soft-input control and checks of the saved user and VIP entries.
 */
package com.telririx.bklib.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cc.norsavio.dblib.dao.DaoManager;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.util.XPopupUtils;
import com.telririx.bklib.R;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.api.ApiAskService;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.bean.UserVipBean;
import com.telririx.bklib.config.PermissionConfig;
import com.telririx.bklib.events.ExpiredEventMsg;
import com.telririx.bklib.http.ReceiveListener;
import com.telririx.bklib.http.RequestPresenter;
import com.telririx.bklib.listener.OnInitListener;
import com.telririx.bklib.listener.WifiListener;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.bklib.view.LoadingView;
import com.telririx.doclib.config.DocConfig;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fragment基类
 */
public abstract class BaseFragment<T> extends Fragment implements OnInitListener, View.OnClickListener, ReceiveListener, WifiListener {
    /**
     * Created when the fragment is constructed, so its delayed hides and color resets run on that
     * thread's looper.
     */
    private Handler delayedHandler = new Handler();//主要用于延时
    protected View view;//Fragment视图
    protected int layout;//布局
    public ApiAskService apiAskService, otherApiService;//服务请求接口
    private Retrofit retrofit;//请求客户端
    private OkHttpClient client;//okHttp客户端
    private RequestPresenter requestPresenter;//请求分发处理
    /**
     * Set by launchPermissions just before launch; the permission callback compares the result
     * time against it.
     */
    protected long permissionTime;
    protected static final int TOAST = 1001;//吐司
    protected static final int TITLEDISMISS = 1002;
    protected String apiCachePath;
    protected LinearLayoutManager linearLayoutManager;
    private LoadingView loadingView;
    private LoadingPopupView loadingPopupView;
    /**
     * The permission callback resets this to 0 about 50 ms after the result arrives, through
     * onPermission.
     */
    protected int permissionType = 0;//权限类型
    protected Map<String, String> params;//参数
    protected InputMethodManager inputMethodManager;//输入法manager
    protected ActivityResultLauncher permissionLauncher;//权限Launcher
    protected ActivityResultLauncher launcher;//页面
    /**
     * Reset to -1 when a showDialog popup is confirmed, cancelled or dismissed.
     */
    protected int dialogType = -1;
    /**
     * Shared and overwritten by Jump(Class), launch(Class) and the settings prompt, so it holds
     * only the last intent built.
     */
    protected Intent intent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses must set layout here, because the inflate below reads it straight away.
        setContentView();
        view = inflater.inflate(layout, null);
        requestPresenter = new RequestPresenter(this);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Built before initApi because the Retrofit instance takes this client; both interceptors
        // are field initializers and already exist at this point.
        client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(mTokenInterceptor)
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS).build();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A default popup so disMissTitleLoading has something to check before the first
        // showLoadingTitle replaces it.
        loadingPopupView = new XPopup.Builder(getActivity()).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asLoading("加载中...");
        // The order matters: API services exist before initViews and initDatas may send requests,
        // and loadingView is looked up before setDatas can show it.
        initApi();
        initViews();
        initLoading();
        initDatas();
        setDatas();
        registerForActivity();
        registerForPermission();
        setListener();
        return view;
    }

    /**
     * Runs on OkHttp's thread for every request through client, including requests to the other
     * base URL.
     */
    private Interceptor mTokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String token = "";
            // A cached token is used as is; otherwise the saved user JSON is read and its token is
            // cached for later requests.
            if (TextUtils.isEmpty(UserUtils.token)) {
                String userString = SharedUtils.getUserInfo(getActivity());
                if (!TextUtils.isEmpty(userString)) {
                    try {
                        JSONObject obj = new JSONObject(userString);
                        // A token is taken only when both keys are present and isQuit is false;
                        // parse errors leave token empty.
                        if (obj.has("token") && obj.has("isQuit")) {
                            boolean isQuit = obj.getBoolean("isQuit");
                            if (!isQuit) {
                                token = obj.getString("token");
                                UserUtils.token = token;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                token = UserUtils.token;
            }
            Request oldRequest = chain.request();
            Request newRequest = oldRequest.newBuilder()
                    .addHeader("token", !TextUtils.isEmpty(token) ? token : "")
                    .build();
            return chain.proceed(newRequest);
        }
    };


    private void registerForPermission() {

        // Only the first denied permission is recorded, because the loop breaks on it.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                boolean isAllow = true;
                String noPermissionPer = null;
                try {
                    if (result != null) {
                        Iterator<String> it = result.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            Log.e(key, result.get(key) + "");
                            if (!result.get(key)) {
                                isAllow = false;
                                noPermissionPer = key;
                                break;
                            }
                        }
                        if (!isAllow) {
                            long endTime = System.currentTimeMillis();
                            // Only a denial that returns within 300 ms of launchPermissions opens
                            // the settings prompt. For example, a launch at 1000 and a result at
                            // 1200 gives 200, so the prompt shows. A denial after 400 ms only
                            // reaches onPermission.
                            if (endTime - permissionTime < 300) {
                                goAuthPermission(PermissionConfig.msgs.get(noPermissionPer));
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Runs even if the loop threw, with isAllow as it stood when the exception
                // happened; the exception itself is dropped.
                onPermission(isAllow);
            }
        });
    }

    private void registerForActivity() {
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Forwards to the overridable hook, so subclasses that start pages with launch()
                // receive the result there.
                BaseFragment.this.onActivityResult(result);
            }
        });
    }

    protected void onActivityResult(ActivityResult result) {

    }

    protected void onPermission(Boolean isAllow) {
        // Subclasses that override this should call super, or permissionType is never reset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                permissionType = 0;
            }
        }, 50);
    }

    /**
     * A permission without an entry in PermissionConfig.msgs gives a null msg, so no prompt is
     * shown.
     */
    protected void goAuthPermission(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        new XPopup.Builder(getActivity()).asConfirm("授权提醒", "授权失败，请授予" + msg, "取消", "前往授权", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Opens this app's system details settings page through Jump, which calls
                // startActivity.
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                Jump(intent);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, false).show();
    }

    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.e("RetrofitLog", message);
        }
    });

    private void initApi() {
        // The base URL comes from SharedUtils and must be set before onCreateView, since the
        // service is created once here.
        retrofit = new Retrofit.Builder()
                .baseUrl(SharedUtils.getBaseUrl(getActivity()))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client).build();
        apiAskService = retrofit.create(ApiAskService.class);
    }

    /**
     * Replaces the retrofit field, but apiAskService keeps the instance it was built from. Both
     * share client, so the token header goes to the other base URL too. A host written into the
     * code (*.example) is sent to the server setting.
     */
    protected void initOtherApi(String otherUrl) {
        retrofit = new Retrofit.Builder()
                .baseUrl(SharedUtils.toServerUrl(getActivity(), otherUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client).build();
        otherApiService = retrofit.create(ApiAskService.class);
    }

    /*************************************************** 请求相关 **********************************************************************/
    public void sendParams(Call<T> call, String tip, int dialog) {
        // Passes a null tag; whatever obj is given comes back unchanged in onSuccess/onFailure.
        sendParams(call, tip, dialog, null);
    }

    // dialog: 3 带文字的加载弹窗, 1 无文字的加载弹窗, 2 页面内加载视图
    public void sendParams(Call<T> call, String tip, int dialog, Object obj) {
        // Any dialog value other than 1, 2 or 3 shows no indicator, and the same value decides
        // what onSuccess/onFailure close. For example, dialog 3 with an empty tip shows "加载中...",
        // while dialog 1 shows a popup without text.
        if (dialog == 3) {
            if (TextUtils.isEmpty(tip)) {
                tip = "加载中...";
            }
            showLoadingTitle(tip);
        } else if (dialog == 1) {
            showLoadingTitle("");
        } else if (dialog == 2) {
            showLoading();
        }
        requestPresenter.sendParams(call, dialog, obj);
    }

    public void sendParams(Call<T> call, int dialog) {
        sendParams(call, "", dialog);
    }

    @Override
    public void onSuccess(@NonNull retrofit2.Response response, int dialog, Object obj) {
        // Closes the indicator that matches the dialog code given to sendParams.
        if (dialog == 2) {
            disMissLoading();
        } else if (dialog == 3 || dialog == 1) {
            disMissTitleLoading();
        }
        // Subclasses overriding onSuccess should call super to keep both the indicator close and
        // this check.
        isExpiredToken(response);
    }


    protected void isExpiredToken(retrofit2.Response response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    // The body is turned back into JSON to read a field without knowing its type.
                    // A null body serializes to "null", which JSONObject rejects, and the catch
                    // ends the check.
                    String json = gson.toJson(response.body());
                    JSONObject obj = new JSONObject(json);
                    if (obj.has("stateCode")) {
                        int stateCode = obj.getInt("stateCode");
                        // Only stateCode 60009 acts: the cached token, the user, the DocConfig
                        // user and the DAO user id are cleared, then an ExpiredEventMsg of type
                        // 4444 is posted on the default EventBus.
                        if (stateCode == 60009) {
                            UserUtils.token = null;
                            UserUtils.userBean = null;
                            DocConfig.setUser(null);
                            DaoManager.getInstance(getActivity()).setUserId(null);
                            ExpiredEventMsg event = new ExpiredEventMsg();
                            event.setType(4444);
                            EventBus.getDefault().post(event);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onFailure(String message, int dialog, Object obj) {
        if (dialog == 2) {
            // The in-page view is switched to its no-wifi state instead of hidden.
            noWifiLoading();
        } else if (dialog == 3 || dialog == 1) {
            disMissTitleLoading();
        }
    }


    /*************************************************** dialog相关 **********************************************************************/
    private void initLoading() {
        // The layout may omit R.id.loadingView; every loadingView helper checks for null.
        loadingView = view.findViewById(R.id.loadingView);
        if (loadingView != null) {
            loadingView.setWifiListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ResumeDatas();
    }


    private void showLoading() {
        // Only a GONE view is shown, so a view showing its no-wifi state is left as it is.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void disMissLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            // The hide waits 200 ms, but only if the view was VISIBLE when this was called.
            delayedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            }, 200);
        }
    }

    private void noWifiLoading() {
        if (loadingView != null) {
            loadingView.setNoWifi();
        }
    }


    @Override
    public void Refresh() {

    }

    /**
     * Each call closes any popup still shown, then builds a fresh popup and overwrites the field,
     * so disMissTitleLoading only reaches the newest one.
     */
    protected void showLoadingTitle(String tips) {
        disMissTitleLoading();
        if (!TextUtils.isEmpty(tips)) {
            loadingPopupView = new XPopup.Builder(getActivity()).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                    .asLoading(tips);
        } else {
            loadingPopupView = new XPopup.Builder(getActivity()).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                    .asLoading();
        }
        showTitleLoading();
    }

    private void showTitleLoading() {
        // A freshly built popup is in the dismissed state, so this shows it; a popup already
        // showing is not shown again.
        if (loadingPopupView != null && loadingPopupView.isDismiss()) {
            loadingPopupView.show();
        }
    }

    protected void disMissTitleLoading() {
        if (loadingPopupView != null && loadingPopupView.isShow()) {
            loadingPopupView.dismiss();
        }
    }


    @Override
    public void ResumeDatas() {
    }

    public void hideInput() {
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                // With no focused view getCurrentFocus returns null; the exception is caught and
                // the keyboard stays as it is.
                inputMethodManager.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    protected void toggleInput() {
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }

    protected void showDialog(String title, String msg, String canText, String okText,
                              int primaryColor) {
        // The primary color is a global XPopup setting, so it is set just for this dialog.
        XPopup.setPrimaryColor(primaryColor);
        new XPopup.Builder(getActivity()).setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                dialogType = -1;
                // Restores the default color on dismiss; the 800 ms reset below also restores it
                // if dismiss has not come yet.
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }).asConfirm(title, msg, canText, okText, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Runs the subclass hook before dialogType is reset, so the hook can still read
                // it.
                onDialogConfirm();
                dialogType = -1;
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                dialogType = -1;
            }
        }, false).show();
        delayedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

    protected void onDialogConfirm() {

    }

    protected void Jump(Intent intent) {
        startActivity(intent);
    }

    protected void Jump(Class cls) {
        intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    protected void Jump(Intent intent, int code) {
        // Results from this path arrive through the Fragment's older onActivityResult(int, int,
        // Intent), not through the ActivityResult hook.
        startActivityForResult(intent, code);
    }

    protected void launch(Class cls) {
        intent = new Intent(getActivity(), cls);
        launch(intent);
    }

    protected void launch(Intent intent) {
        // The launcher is null before onCreateView registers it; a launch that early does nothing.
        if (launcher != null) {
            launcher.launch(intent);
        }
    }

    protected void launchPermissions(String[] permissions) {
        if (permissionLauncher != null) {
            // Records the launch time for the 300 ms check in the permission callback.
            permissionTime = System.currentTimeMillis();
            permissionLauncher.launch(permissions);
        }
    }

    protected void setFakeBoldText(TextView tv) {
        tv.getPaint().setFakeBoldText(true);
    }

    protected void setLoginUser() {
        // An already loaded user is kept, so the saved JSON is parsed only once per process.
        if (UserUtils.userBean != null) {
            return;
        }
        String userString = SharedUtils.getUserInfo(getActivity());
        if (!TextUtils.isEmpty(userString)) {
            Gson gson = new Gson();
            UserBean userBean = gson.fromJson(userString, UserBean.class);
            Long curTime = DateUtils.getCurrentTime(true);
            // The saved user is accepted only if it has not quit and expires at least 30 * 60 =
            // 1800 after DateUtils.getCurrentTime(true). For example, an expireTime of 10000 with
            // a current time of 8500 leaves 1500 and is rejected.
            if (userBean != null && !userBean.isQuit() && (userBean.getExpireTime() - curTime) >= 30 * 60) {
                UserUtils.userBean = userBean;
                DocConfig.setUser(userBean);
                // The user is registered with the DAO and made its current user id.
                DaoManager.getInstance(getActivity()).addUser(userBean.getUnionid(),
                        userBean.getNickname(), userBean.getType());
                DaoManager.getInstance(getActivity()).setUserId(userBean.getUnionid());
            }
        }
    }


    protected boolean isUserVip() {
        if (UserUtils.userBean == null) {
            return false;
        }
        // A null user, a null VIP list or an empty VIP list all return false.
        if (UserUtils.userBean.getVip() != null) {
            if (UserUtils.userBean.getVip().size() > 0) {
                int vipSize = UserUtils.userBean.getVip().size();
                Long curTime = DateUtils.getCurrentTime(true);
                for (int i = 0; i < vipSize; i++) {
                    UserVipBean bean = UserUtils.userBean.getVip().get(i);
                    // Returns true on the first entry whose end time is still ahead. For example,
                    // end times 500 and 2000 at time 1000 give true on the second entry.
                    if (curTime < bean.getEndTime()) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    protected void login(Class loginClass) {
        // A null class does nothing; otherwise the host activity must be a BaseActivity, because
        // it is cast to one.
        if (loginClass != null) {
            ((BaseActivity) getActivity()).login(loginClass);
        }
    }


    /**
     * Replaces the view's layout params with LinearLayout params that fill the width and use the
     * current status bar height.
     */
    protected void setStautsHeight(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                XPopupUtils.getStatusBarHeight(getActivity().getWindow())));
    }

}
