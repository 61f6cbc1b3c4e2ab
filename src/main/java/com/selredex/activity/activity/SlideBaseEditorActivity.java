/*
 * Gives slide editor activities a shared HTTP layer: two Retrofit services over one OkHttpClient
 * that stamps a token header, request dispatch through RequestPresenter with an optional loading
 * dialog, and detection of expired-token responses. initDatas sets the login screen and builds the
 * HTTP layer before calling the superclass's initDatas. This means apiAskService, oosAskService
 * and requestPresenter are set before the superclass's initDatas runs; sendParams depends on
 * requestPresenter being built.
 */
package com.selredex.activity.activity;

import android.text.TextUtils;

import retrofit2.converter.gson.GsonConverterFactory;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.slideextlib.activity.BaseExtSlideActivity;

import com.google.gson.Gson;
import com.telririx.bklib.api.ApiAskService;
import com.telririx.bklib.events.ExpiredEventMsg;
import com.telririx.bklib.http.ReceiveListener;
import com.telririx.bklib.http.RequestPresenter;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.doclib.config.DocConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

public abstract class SlideBaseEditorActivity<T> extends BaseExtSlideActivity implements ReceiveListener {
    protected ApiAskService apiAskService;
    protected ApiAskService oosAskService;
    protected Map<String, String> params;
    private RequestPresenter requestPresenter;
    private Retrofit retrofit;
    private OkHttpClient client;

    @Override
    protected void initDatas() {
        setLoginClass(QuickLoginActivity.class);
        initHttpApi();
        super.initDatas();
    }

    /**
     * When UserUtils.token is empty, it tries to restore the token from the stored user-info JSON.
     * It does so only if that JSON has a token and isQuit is false. The header is always added, as
     * an empty string when no token is known.
     */
    private Interceptor mTokenInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            if (TextUtils.isEmpty(UserUtils.token)) {
                String userInfo = SharedUtils.getUserInfo(SlideBaseEditorActivity.this);
                if (!TextUtils.isEmpty(userInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(userInfo);
                        if (jsonObject.has("token") && jsonObject.has("isQuit") && !jsonObject.getBoolean("isQuit")) {
                            UserUtils.token = jsonObject.getString("token");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String token = UserUtils.token;
            Request originalRequest = chain.request();
            Request authorised = originalRequest.newBuilder()
                    .addHeader("token", TextUtils.isEmpty(token) ? "" : token)
                    .build();
            return chain.proceed(authorised);
        }
    };

    private void initHttpApi() {
        // This activity is the ReceiveListener that gets the presenter's results.
        requestPresenter = new RequestPresenter<T>(this);
        client = new OkHttpClient.Builder()
                .addInterceptor(mTokenInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // Both services share the client, so both get the token header and the 60-second timeouts.
        // The retrofit field is reassigned and ends up holding the storage-URL instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(SharedUtils.getNorsavioBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        apiAskService = retrofit.create(ApiAskService.class);
        retrofit = new Retrofit.Builder()
                .baseUrl(SharedUtils.getObsBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        oosAskService = retrofit.create(ApiAskService.class);
    }

    /**
     * what 3 shows a loading dialog with msg, or a default text when msg is empty. what 1 shows
     * one with empty text. Any other value, such as 0, sends with no dialog.
     */
    protected void sendParams(Call<T> call, String msg, int what, Object tag) {
        if (what == 3) {
            showLoading(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        } else if (what == 1) {
            showLoading("");
        }
        requestPresenter.sendParams(call, what, tag);
    }

    /**
     * Wraps a key and a value into the tag object passed along with a request.
     */
    protected Map<String, Object> getTag(String key, Object object) {
        Map<String, Object> tagMap = new HashMap<>();
        tagMap.put("key", key);
        tagMap.put("value", object);
        return tagMap;
    }

    /**
     * Runs on a new thread and ignores responses from the logout URL. For other responses, it
     * serialises the body to JSON. If stateCode is 60009, it clears the token, user, DocConfig
     * user and DAO user id, then posts an ExpiredEventMsg of type 4444.
     */
    protected void isExpiredToken(final retrofit2.Response response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!response.raw().request().url().toString().endsWith("office/v1/user/auth/exit/login")) {
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        if (jsonObject.has("stateCode") && jsonObject.getInt("stateCode") == 60009) {
                            UserUtils.token = null;
                            UserUtils.userBean = null;
                            DocConfig.setUser(null);
                            DaoManager.getInstance(SlideBaseEditorActivity.this).setUserId(null);
                            ExpiredEventMsg expiredEventMsg = new ExpiredEventMsg();
                            expiredEventMsg.setType(4444);
                            EventBus.getDefault().post(expiredEventMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
