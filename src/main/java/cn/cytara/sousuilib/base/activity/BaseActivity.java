/*
 * Subclasses fill in the five abstract steps and inherit request handling: sendParams hands a
 * Retrofit Call and its method code to a RequestPresenter with this activity as the listener.
 * onSuccess and onFailure are where the loading dialog closes, so a subclass overriding either
 * must call super or the dialog stays up.
 */
package cn.cytara.sousuilib.base.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import cn.cytara.base.presenter.RequestPresenter;
import cn.cytara.http.ReceiveListener;
import cn.cytara.listener.IncludeHeaderListener;
import cn.cytara.sousuilib.api.ApiAskService;
import cn.cytara.view.IncludeHeader;

import com.selredex.activity.R;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base of the sousuilib-era screens: builds the screen in the order setContentView, initViews,
 * initDatas, setDatas, setListener, calls ResumeDatas on each resume, and sends API calls. A call
 * sent with a non-zero method code shows the loading dialog until its reply. setTitle shows in the
 * header (id includeHeader), whose back button calls onBack.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        IncludeHeaderListener, ReceiveListener {
    protected ApiAskService apiAskService;
    /**
     * params is not created here; it is null until a subclass assigns it.
     */
    protected Map<String, String> params;
    protected Intent intent;
    private IncludeHeader includeHeader;
    private RequestPresenter requestPresenter;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setContentView, so every abstract step can already use it.
        apiAskService = RequestPresenter.sousuiApi(this);
        requestPresenter = new RequestPresenter();
        setContentView();
        // Found only after setContentView; a layout without this id leaves includeHeader null, and
        // the header calls are skipped.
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

    public void ResumeDatas() {
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (includeHeader != null) {
            // A setTitle call made before the header is found, such as inside setContentView,
            // changes only the window title.
            includeHeader.setTitle(title == null ? null : title.toString());
        }
    }

    public void sendParams(Call call, int method) {
        if (method != 0) {
            if (loadingDialog == null) {
                // Built once on first need and reused by later calls.
                loadingDialog = new Dialog(this, R.style.loadingDialog);
                loadingDialog.setContentView(new ProgressBar(this));
            }
            // isFinishing keeps the dialog off a closing activity; isShowing stops a second call
            // from showing it again.
            if (!isFinishing() && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
        // The call goes out either way; method 0 only skips the dialog.
        requestPresenter.sendParams(call, this, method);
    }

    @Override
    public void onSuccess(Response response, int method) {
        disMissLoading();
    }

    @Override
    public void onFailure(int errorCode, int method) {
        disMissLoading();
    }

    public void disMissLoading() {
        // Does nothing if the dialog was never built or is already hidden, so repeated calls are
        // harmless.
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

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onHeaderRight() {
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        disMissLoading();
        super.onDestroy();
    }
}
