/*
 * Resets a password by email in two steps: btnSend asks the server to mail a code to the address,
 * and btnOk submits the address, code and new password. Both replies return through onSuccess,
 * which sets what to 1 for a CodeBean and 3 for a CommonBean before posting to the handler. A
 * code-1 CodeBean starts a 60-second countdown on btnSend, driven by repeated delayed what-2
 * messages, and a code-1 CommonBean closes the screen. onDestroy clears the handler queue so a
 * running countdown stops.
 */
package cn.cytara.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.CodeBean;
import cn.cytara.bean.CommonBean;
import cn.cytara.utils.Contact;
import cn.cytara.view.ClearEditText;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ForgetActivity extends BaseActivity {
    private Button btnSend, btnOk;
    private ClearEditText etEmail, etCode, etPwd;
    private CodeBean codeBean;
    private CommonBean commonBean;
    /**
     * Seconds left in the resend countdown; it is put back to 60 once it reaches 0, so each new
     * code starts a full countdown.
     */
    private int second = 60;
    private Message msg;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    codeBean = (CodeBean) msg.obj;
                    if (codeBean != null) {
                        ToastUtils.show(ForgetActivity.this, codeBean.getMsg());
                        if (codeBean.getCode() == 1) {
                            // Disabling the button before the countdown keeps a second code
                            // request from starting a second, overlapping chain of what-2
                            // messages.
                            btnSend.setEnabled(false);
                            sendEmptyMessage(2);
                        }
                    }
                    break;
                // Worked count: with second at 60 the button shows 60s, then 59s, down to 1s, one
                // message a second; the 61st message finds 0 and restores the label and the
                // button, about 60 s after the start.
                case 2:
                    if (second > 0) {
                        btnSend.setText(second + "s");
                        second--;
                        sendEmptyMessageDelayed(2, 1000);
                    } else {
                        second = 60;
                        btnSend.setText("发送验证码");
                        btnSend.setEnabled(true);
                    }
                    break;
                case 3:
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        ToastUtils.show(ForgetActivity.this, commonBean.getMsg());
                        if (commonBean.getCode() == 1) {
                            finish();
                        }
                    }
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                if (StringUtils.isEmpty(etEmail.getText().toString())) {
                    ToastUtils.show(ForgetActivity.this, "请输入邮箱");
                    break;
                }
                // Contact.isEmailNO runs only after the empty check, so an empty field gets the
                // 请输入邮箱 toast rather than the format one.
                if (!Contact.isEmailNO(etEmail.getText().toString())) {
                    ToastUtils.show(ForgetActivity.this, "邮箱格式错误");
                    break;
                }
                Call<CodeBean> call = apiAskService.userSendCode(Contact.baseBean.getData().getAppKey(), etEmail.getText().toString());
                sendParams(call, 1);
                break;
            case R.id.btnOk:
                if (StringUtils.isEmpty(etEmail.getText().toString())) {
                    ToastUtils.show(ForgetActivity.this, "请输入邮箱");
                    break;
                }
                if (StringUtils.isEmpty(etCode.getText().toString())) {
                    ToastUtils.show(ForgetActivity.this, "请输入验证码");
                    break;
                }
                if (StringUtils.isEmpty(etPwd.getText().toString())) {
                    ToastUtils.show(ForgetActivity.this, "请输入密码");
                    break;
                }
                // All three fields must be non-empty and the email well formed before the request
                // is built; the first failing check shows its toast and leaves the switch.
                if (!Contact.isEmailNO(etEmail.getText().toString())) {
                    ToastUtils.show(ForgetActivity.this, "邮箱格式错误");
                    break;
                }
                params = new HashMap<>();
                params.put("email", etEmail.getText().toString());
                params.put("code", etCode.getText().toString());
                params.put("pwd", etPwd.getText().toString());
                Call<CommonBean> call1 = apiAskService.userForget(Contact.baseBean.getData().getAppKey(), params);
                sendParams(call1, 1);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_forget);
    }

    @Override
    public void initViews() {
        etEmail = (ClearEditText) findViewById(R.id.etEmail);
        btnSend = (Button) findViewById(R.id.btnSend);
        etCode = (ClearEditText) findViewById(R.id.etCode);
        etPwd = (ClearEditText) findViewById(R.id.etPwd);
        btnOk = (Button) findViewById(R.id.btnOk);
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("忘记密码");
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        btnSend.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // The reply type, not the loading flag, picks the case: both calls pass 1 to sendParams,
        // so only the instanceof tests tell a code reply from a reset reply.
        if (response.body() instanceof CodeBean) {
            msg.what = 1;
        } else if (response.body() instanceof CommonBean) {
            msg.what = 3;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages stops a pending delayed what-2 message from touching
        // btnSend after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
