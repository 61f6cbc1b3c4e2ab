/*
 * Base class for activities that call three HTTP backends and read one server-sent-events stream.
 * initHttpApi runs before super.onCreate. It builds one shared OkHttpClient with a token
 * interceptor and 60-second timeouts, then three Retrofit services on that client for different
 * base URLs, plus a separate plain client whose factory subclasses use to open event streams.
 * Requests go through sendParams to a RequestPresenter that reports back through ReceiveListener,
 * and stream events reach the subclass through onSseEvent. isExpiredToken inspects replies and, on
 * one specific stateCode, clears the cached token and user state and broadcasts an event.
 */
package com.selredex.activity.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import retrofit2.converter.gson.GsonConverterFactory;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.slideextlib.activity.BaseGenerateActivity;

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
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

public abstract class BaseExtGenerateActivity<T> extends BaseGenerateActivity implements ReceiveListener {
    /**
     * apiAskService and oosAskService take base URLs read from SharedUtils at creation, while
     * aiAskService uses a fixed one. All three share the same client and interface.
     */
    protected ApiAskService apiAskService, aiAskService, oosAskService;
    private RequestPresenter requestPresenter;
    private OkHttpClient client;
    protected EventSource.Factory factory;
    protected Map<String, String> params;
    /**
     * Reused while building all three services, so afterwards it holds only the last one.
     */
    private Retrofit retrofit;
    private OkHttpClient sseClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The services are built first so they already exist when the superclass's onCreate runs.
        initHttpApi();
        super.onCreate(savedInstanceState);
    }

    private void initHttpApi() {
        requestPresenter=new RequestPresenter(this);
        client = new OkHttpClient.Builder()
                .addInterceptor(mTokenInterceptor)//添加token拦截器
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl("https://ai-api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        aiAskService=retrofit.create(ApiAskService.class);
        retrofit=new Retrofit.Builder()
                .baseUrl(SharedUtils.getNorsavioBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        apiAskService=retrofit.create(ApiAskService.class);
        retrofit=new Retrofit.Builder()
                .baseUrl(SharedUtils.getObsBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        oosAskService=retrofit.create(ApiAskService.class);

        // Separate plain client: stream requests get neither the token header nor the 60-second
        // timeouts.
        sseClient=new OkHttpClient();
        factory=EventSources.createFactory(sseClient);
    }

    private okhttp3.Interceptor mTokenInterceptor=new Interceptor() {
        @NonNull
        @Override
        public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
            // Restores the token from stored user info whenever it is missing. It is taken only
            // when both token and isQuit are present and isQuit is false. Parse errors are
            // printed, and the request continues without a token.
            if(TextUtils.isEmpty(UserUtils.token)){
                String userInfo=SharedUtils.getUserInfo(BaseExtGenerateActivity.this);
                if(!TextUtils.isEmpty(userInfo)){
                    JSONObject userJsonObj;
                    try {
                        userJsonObj = new JSONObject(userInfo);
                        if (userJsonObj.has("token")&&userJsonObj.has("isQuit")&&!userJsonObj.getBoolean("isQuit")) {
                            UserUtils.token=userJsonObj.getString("token");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // The header is always sent, as an empty string when no token is known.
            String token = UserUtils.token;
            Request request = chain.request()
                    .newBuilder()
                    .addHeader("token", !TextUtils.isEmpty(token)?token:"")
                    .build();
            return chain.proceed(request);
        }
    };

    protected void sendParams(Call<T> call, String tip, int flag, Object object){
        // Flag 3 shows a loading dialog with the tip or a default text, and flag 1 shows one with
        // empty text; any other flag shows none. The flag and object are passed on unchanged.
        if(flag==3){
            showLoading(TextUtils.isEmpty(tip)?"加载中...":tip);
        }else if(flag==1){
            showLoading("");
        }
        requestPresenter.sendParams(call, flag, object);
    }

    protected Map<String, Object> getTag(String key, Object value){
        // A new map is built on each call with two fixed keys, so callers can carry a key and its
        // value as one object.
        Map<String, Object> tag=new HashMap<>();
        tag.put("key", key);
        tag.put("value", value);
        return tag;
    }

    protected EventSourceListener sseSourceListener = new EventSourceListener() {
        @Override
        public void onOpen(EventSource eventSource, okhttp3.Response response) {
            super.onOpen(eventSource, response);
        }

        @Override
        public void onEvent(EventSource eventSource, String id, String type, String data) {
            super.onEvent(eventSource, id, type, data);
            // Each event is forwarded to the subclass after the default handling.
            onSseEvent(eventSource,id,type,data);
        }

        @Override
        public void onFailure(EventSource eventSource, Throwable t, okhttp3.Response response) {
            super.onFailure(eventSource, t, response);
            // A failed stream goes to loadFail, while onClosed only records the stream as closed
            // in isSseClosed.
            loadFail();
        }
        @Override
        public void onClosed(EventSource eventSource) {
            super.onClosed(eventSource);
            isSseClosed=true;
        }
    };

    protected void isExpiredToken(retrofit2.Response response){
        // Runs on a new thread, so the Gson round trip, the check and the user-state reset all
        // happen off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Replies whose URL ends with the exit-login path are skipped.
                    if(!response.raw().request().url().toString().endsWith("office/v1/user/auth/exit/login")){
                        // The body is turned back into JSON only to read stateCode, whatever its
                        // bean type is.
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                        if (jsonObject.has("stateCode")) {
                            int stateCode=jsonObject.getInt("stateCode");
                            // On 60009 the token, user bean, document user and database user id
                            // are cleared, then an ExpiredEventMsg of type 4444 is posted for
                            // subscribers.
                            if (stateCode==60009) {
                                UserUtils.token=null;
                                UserUtils.userBean=null;
                                DocConfig.setUser(null);
                                DaoManager.getInstance(BaseExtGenerateActivity.this).setUserId(null);
                                ExpiredEventMsg msg=new ExpiredEventMsg();
                                msg.setType(4444);
                                EventBus.getDefault().post(msg);
                            }
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Receives every event of streams opened with sseSourceListener.
     */
    protected abstract void onSseEvent(EventSource eventSource, String id, String type, String data);
}
