package cn.cytara.base.presenter;

import android.content.Context;

import cn.cytara.http.ReceiveListener;
import cn.cytara.http.SendListener;
import cn.cytara.sousuilib.bean.UserBean;

import com.longtu.base.util.StringUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends the calls of both cytara APIs. A reply with a body goes to onSuccess, an HTTP error to
 * onFailure with its status, and a failed connection to onFailure with 0; each with the code the
 * caller gave.
 */
public class RequestPresenter implements SendListener {
    private static final OkHttpClient client = new OkHttpClient();

    @Override
    public void sendParams(Call call, final ReceiveListener listener, final int loading) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    listener.onSuccess(response, loading);
                } else {
                    listener.onFailure(response.code(), loading);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                listener.onFailure(0, loading);
            }
        });
    }

    /**
     * The appkey-era API (cn.cytara.api.ApiAskService) under "cytara/" of the server setting. The
     * token saved at login goes with each request as header "token".
     */
    public static cn.cytara.api.ApiAskService cytaraApi(Context context) {
        final Context app = context.getApplicationContext();
        return create(app, "cytara/", new okhttp3.Call.Factory() {
            @Override
            public okhttp3.Call newCall(Request request) {
                String token = cn.cytara.utils.SharedUtils.getToken(app);
                if (!StringUtils.isEmpty(token)) {
                    request = request.newBuilder().header("token", token).build();
                }
                return client.newCall(request);
            }
        }).create(cn.cytara.api.ApiAskService.class);
    }

    /**
     * The sousuilib API (cn.cytara.sousuilib.api.ApiAskService) under "sousuilib/" of the server
     * setting. The stored user's accessToken goes with each request as header "accessToken".
     */
    public static cn.cytara.sousuilib.api.ApiAskService sousuiApi(Context context) {
        final Context app = context.getApplicationContext();
        return create(app, "sousuilib/", new okhttp3.Call.Factory() {
            @Override
            public okhttp3.Call newCall(Request request) {
                UserBean userBean = cn.cytara.sousuilib.utils.SharedUtils.getUserInfo(app);
                if (userBean != null && !StringUtils.isEmpty(userBean.getAccessToken())) {
                    request = request.newBuilder().header("accessToken", userBean.getAccessToken()).build();
                }
                return client.newCall(request);
            }
        }).create(cn.cytara.sousuilib.api.ApiAskService.class);
    }

    private static Retrofit create(Context app, String path, okhttp3.Call.Factory factory) {
        return new Retrofit.Builder()
                .baseUrl(cn.cytara.sousuilib.utils.SharedUtils.getBaseUrl(app) + path)
                .callFactory(factory)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
