/*
 * Gives every screen a fixed creation order and one shared way to call the API, with an optional
 * loading dialog. onCreate builds the API client before it calls the subclass hooks, so any hook
 * can send requests. Replies come back through onSuccess and onFailure, which subclasses override
 * and must pass on to super so the dialog is dismissed. The header passes its taps to onBack and
 * onHeaderRight, and uploads end in upCompletionHandler, which calls onComplete or onFail. One
 * dialog instance is reused for every call on the screen.
 */
package cn.cytara.base.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import cn.cytara.api.ApiAskService;
import cn.cytara.base.presenter.RequestPresenter;
import cn.cytara.http.ReceiveListener;
import cn.cytara.listener.IncludeHeaderListener;
import cn.cytara.listener.WifiListener;
import cn.cytara.utils.Contact;
import cn.cytara.view.IncludeHeader;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.selredex.activity.R;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base of the appkey-era screens: builds the screen in the order setContentView, initViews,
 * initDatas, setDatas, setListener, calls ResumeDatas on each resume, wires the header (id
 * includeHeader) to onBack/onHeaderRight, and sends API calls. A call sent with a non-zero loading
 * code shows the loading dialog until its reply.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        IncludeHeaderListener, ReceiveListener, WifiListener {
    protected ApiAskService apiAskService;
    protected Map<String, String> params;
    protected Intent intent;
    protected IncludeHeader includeHeader;
    private RequestPresenter requestPresenter;
    private Dialog loadingDialog;

    /**
     * Ends an avatar upload (QiniuUpload): onComplete gets the image address (baseImagesUrl + key),
     * onFail is called when the upload failed.
     */
    protected UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            dismissLoading();
            if (info.isOK()) {
                // The address is the configured image base followed by the key; for example, base
                // "B/" and key "k1" give "B/k1".
                onComplete(Contact.baseBean.getData().getBaseImagesUrl() + key);
            } else {
                onFail();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the hooks, so initDatas can already send calls.
        apiAskService = RequestPresenter.cytaraApi(this);
        requestPresenter = new RequestPresenter();
        setContentView();
        // Looked up after setContentView, so it is found only when the layout holds this id;
        // otherwise it stays null and no header is wired.
        includeHeader = (IncludeHeader) findViewById(R.id.includeHeader);
        if (includeHeader != null) {
            includeHeader.setIncludeHeaderListener(this);
        }
        initViews();
        initDatas();
        setDatas();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResumeDatas();
    }

    public abstract void setContentView();

    public abstract void initViews();

    public abstract void initDatas();

    public abstract void setDatas();

    public abstract void setListener();

    public abstract void ResumeDatas();

    public void sendParams(Call call, int loading) {
        if (loading != 0) {
            // The dialog is shown before the call is queued, so even a quick reply finds it open
            // and can dismiss it.
            show();
        }
        requestPresenter.sendParams(call, this, loading);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        // Only calls sent with a non-zero code opened the dialog, so only their replies close it.
        if (loading != 0) {
            dismissLoading();
        }
    }

    @Override
    public void onFailure(int errorCode, int loading) {
        if (loading != 0) {
            dismissLoading();
        }
    }

    /** Shows the loading dialog. */
    public void show() {
        // Created on first use and reused after that.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.loadingDialog);
            loadingDialog.setContentView(new ProgressBar(this));
        }
        // Not shown while the activity is finishing, and never shown twice.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void Jump(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void Jump(Intent intent) {
        startActivity(intent);
    }

    public void Jump(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBack() {
        // By default the header's back action closes the screen; SelectAdrActivity overrides this.
        finish();
    }

    @Override
    public void onHeaderRight() {
    }

    @Override
    public void Refresh() {
    }

    /** An upload finished: the image's address. */
    public void onComplete(String imageUrl) {
    }

    /** An upload failed. */
    public void onFail() {
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog so it does not outlive the activity.
        dismissLoading();
        super.onDestroy();
    }
}
