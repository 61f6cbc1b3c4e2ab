/*
 * Runs the same hook order as the activity base inside onCreateView and returns the inflated view.
 * setContentView must set layout, because inflation follows right after it and initViews expects
 * view to exist. Requests go through the presenter with this fragment as the listener, and the
 * loading dialog follows the same rule: it is shown only for non-zero codes.
 */
package cn.cytara.base.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import cn.cytara.api.ApiAskService;
import cn.cytara.base.presenter.RequestPresenter;
import cn.cytara.http.ReceiveListener;
import cn.cytara.listener.IncludeHeaderListener;
import cn.cytara.listener.WifiListener;

import com.selredex.activity.R;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Base of the appkey-era fragments: setContentView sets layout, which is inflated into view; then
 * initViews, initDatas, setDatas, setListener; ResumeDatas on each resume. A call sent with a
 * non-zero loading code shows the loading dialog until its reply.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
        IncludeHeaderListener, ReceiveListener, WifiListener {
    protected View view;
    /**
     * Layout resource id; setContentView sets it before onCreateView inflates it.
     */
    protected int layout;
    protected ApiAskService apiAskService;
    protected Map<String, String> params;
    protected Intent intent;
    private RequestPresenter requestPresenter;
    private Dialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from the host activity, so the client is created only once the fragment is
        // attached and creating its view.
        apiAskService = RequestPresenter.cytaraApi(getActivity());
        requestPresenter = new RequestPresenter();
        setContentView();
        // Not added to container here (false); the returned view is placed by the fragment
        // manager.
        view = inflater.inflate(layout, container, false);
        initViews();
        initDatas();
        setDatas();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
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
        // With no host activity the dialog is skipped, but the call is still sent.
        if (loading != 0 && getActivity() != null) {
            if (loadingDialog == null) {
                loadingDialog = new Dialog(getActivity(), R.style.loadingDialog);
                loadingDialog.setContentView(new ProgressBar(getActivity()));
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
        requestPresenter.sendParams(call, this, loading);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        // As in the activity, only replies to non-zero codes close the dialog.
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

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void Jump(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void Jump(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onHeaderRight() {
    }

    @Override
    public void Refresh() {
    }

    @Override
    public void onDestroyView() {
        // Dismissed together with the view, since the dialog was made from the host activity.
        dismissLoading();
        super.onDestroyView();
    }
}
