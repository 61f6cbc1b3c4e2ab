/*
 * Settings screen that routes taps to account info, feedback, and web pages for the user agreement
 * and privacy policy, and runs sign-out or account withdrawal after confirmation. Both server
 * calls go out through sendParams with method code 1. onSuccess wraps the response body in a
 * Message, and the handler clears the in-memory and stored user and closes the screen only when
 * the body is a CommonBean with state code 0. Any other outcome leaves the user signed in and the
 * screen open, with no message shown.
 */
package cn.cytara.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.cytara.sousuilib.activity.WebBrowseActivity;
import cn.cytara.sousuilib.base.activity.BaseActivity;
import cn.cytara.sousuilib.bean.CommonBean;
import cn.cytara.sousuilib.utils.SharedUtils;
import cn.cytara.sousuilib.utils.UserContants;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.selredex.activity.R;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Describe :设置
 */

public class SettingActivity extends BaseActivity {
    private TextView tvPersonal, tvFeedback, tvAgreement, tvPrivacy, tvQuit,tvWithdraw;
    private CommonBean commonBean;
    private Message msg;
    /**
     * Only code 1 is handled; messages with any other code are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    commonBean = (CommonBean) msg.obj;
                    // This branch is the only place the screen finishes after a server call; a
                    // null body or a non-zero state code changes nothing.
                    if (commonBean != null && commonBean.getStateCode() == 0) {
                        UserContants.userBean = null;
                        // Both copies of the user are cleared, so neither the current session nor
                        // a later launch sees the old account.
                        SharedUtils.setUserInfo(SettingActivity.this, null);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPersonal:
                Jump(AccountInfoActivity.class);
                break;
            case R.id.tvFeedback:
                Jump(FeedbackActivity.class);
                break;
            case R.id.tvAgreement:
                intent = new Intent(this, WebBrowseActivity.class);
                // The app name string is appended as the "name" query parameter, so the page
                // receives it alongside the path.
                intent.putExtra("url", "http://m.userterms.example/pages/userProtocol/userProtocol?name=" + getString(com.lxj.xpopup.R.string.app_name));
                Jump(intent);
                break;
            case R.id.tvPrivacy:
                intent = new Intent(this, WebBrowseActivity.class);
                // Same pattern as the agreement page, with the app name added after the fixed
                // query parameters.
                intent.putExtra("url", "http://m.userterms.example/pages/privacy/privacy?a=a1&v=v1&name=" + getString(com.lxj.xpopup.R.string.app_name));
                Jump(intent);
                break;
            case R.id.tvQuit:
                new XPopup.Builder(this)
                        .asConfirm("账号退出提醒", "确定要退出当前账户？", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                signOut();
                            }
                        })
                        .show();
                break;
            case R.id.tvWithdraw:
                // Withdrawal uses its own confirm dialog with custom button texts; the cancel
                // listener is empty, so cancelling only closes the dialog.
                new XPopup.Builder(this)
                        .asConfirm("账号注销提醒", "确定要注销当前账户，注销后将清空该账户所有数据，请慎重操作？", "取消","注销", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // This shares method code 1 and the same success handling as
                                // sign-out, so a successful withdrawal also just clears the local
                                // user and closes the screen.
                                Call call = apiAskService.userWithdraw();
                                sendParams(call, 1);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, false)
                        .show();
                break;
        }
    }

    /**
     * 退出登陆
     */
    private void signOut() {
        // Sign-out is sent to the server first; local data is cleared only after the handler sees
        // a successful CommonBean.
        Call call = apiAskService.signOut();
        sendParams(call, 1);
    }


    @Override
    public void setContentView() {
        setContentView(R.layout.cytara_activity_setting);
    }

    @Override
    public void initViews() {
        tvPersonal = (TextView) findViewById(R.id.tvPersonal);
        tvFeedback = (TextView) findViewById(R.id.tvFeedback);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
        tvQuit = (TextView) findViewById(R.id.tvQuit);
        tvWithdraw=(TextView) findViewById(R.id.tvWithdraw);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.setting));
    }

    /**
     * Nothing is loaded for this screen, so this is left empty.
     */
    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        tvPersonal.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvQuit.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvWithdraw.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int method) {
        super.onSuccess(response, method);
        // A new Message is built for each response. what stays 0 unless the body is a CommonBean,
        // and the handler ignores 0; the method argument is not checked.
        msg = new Message();
        if (response.body() instanceof CommonBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
