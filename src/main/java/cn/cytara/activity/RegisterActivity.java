/*
 * Collects registration input, checks it on the client, and sends two requests through sendParams:
 * a code request for the e-mail, and the registration itself. Every reply comes back in onSuccess,
 * which picks a message kind by the body's class and hands it to the handler, so all reactions to
 * replies run in handleMessage. Kind 1 starts the resend countdown, kind 2 moves it on one second
 * at a time, and kind 3 closes the screen on success. The field second holds the countdown state
 * across ticks.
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

/**
 * Registration: phone, e-mail with the code sent to it, and password, posted with the app key
 * (user/register). The screen closes when the reply has code 1.
 */
public class RegisterActivity extends BaseActivity {
    private ClearEditText etPhone, etEmail, etCode, etPwd;
    private Button btnSend, btnRegister;
    /**
     * Seconds left before the send button is enabled again; set back to 60 when the countdown
     * ends, so the next successful code request starts from the full count.
     */
    private int second = 60;
    private Message msg;

    /**
     * Reply handling: msg.what is set by onSuccess (1 for a code reply, 3 for a registration
     * reply) or by the handler itself (2 for a countdown tick).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CodeBean codeBean = (CodeBean) msg.obj;
                    if (codeBean != null) {
                        ToastUtils.show(RegisterActivity.this, codeBean.getMsg());
                        if (codeBean.getCode() == 1) {
                            // Disabled before the first tick, so no second code request can be
                            // sent during the countdown.
                            btnSend.setEnabled(false);
                            sendEmptyMessage(2);
                        }
                    }
                    break;
                case 2:
                    // counts down 60 s before another code may be sent
                    if (second > 0) {
                        btnSend.setText(second + "s");
                        second--;
                        // Each tick shows the value and then decrements it: 60s, 59s … 1s are
                        // shown, and the tick after 1s finds 0 and restores the button, about 60 s
                        // after the reply.
                        sendEmptyMessageDelayed(2, 1000);
                    } else {
                        second = 60;
                        btnSend.setText("发送验证码");
                        btnSend.setEnabled(true);
                    }
                    break;
                case 3:
                    CommonBean commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        ToastUtils.show(RegisterActivity.this, commonBean.getMsg());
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
                // A code request needs only the e-mail; phone and password are checked only at
                // registration.
                if (StringUtils.isEmpty(etEmail.getText().toString())) {
                    ToastUtils.show(this, "请输入邮箱");
                    break;
                }
                if (!Contact.isEmailNO(etEmail.getText().toString())) {
                    ToastUtils.show(this, "邮箱格式错误");
                    break;
                }
                // The app key comes from Contact.baseBean, which must already be loaded; the reply
                // is a CodeBean, which onSuccess turns into kind 1.
                Call<CodeBean> call = apiAskService.userSendCode(Contact.baseBean.getData().getAppKey(), etEmail.getText().toString());
                sendParams(call, 1);
                break;
            case R.id.btnRegister:
                // Checks run in order, and the first failure shows its toast and stops: empty
                // fields first, then the phone and e-mail formats; the code and the password get
                // no format check.
                if (StringUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show(this, "请输入手机号");
                    break;
                }
                if (StringUtils.isEmpty(etEmail.getText().toString())) {
                    ToastUtils.show(this, "请输入邮箱");
                    break;
                }
                if (StringUtils.isEmpty(etCode.getText().toString())) {
                    ToastUtils.show(this, "请输入验证码");
                    break;
                }
                if (StringUtils.isEmpty(etPwd.getText().toString())) {
                    ToastUtils.show(this, "请输入密码");
                    break;
                }
                if (!Contact.isMobileNO(etPhone.getText().toString())) {
                    ToastUtils.show(this, "手机号格式错误");
                    break;
                }
                if (!Contact.isEmailNO(etEmail.getText().toString())) {
                    ToastUtils.show(this, "邮箱格式错误");
                    break;
                }
                // A new map for each attempt, so no values are left from an earlier one.
                params = new HashMap<>();
                params.put("phone", etPhone.getText().toString());
                params.put("email", etEmail.getText().toString());
                params.put("code", etCode.getText().toString());
                params.put("pwd", etPwd.getText().toString());
                Call<CommonBean> call1 = apiAskService.userRegister(Contact.baseBean.getData().getAppKey(), params);
                // Loading code 1 here as well; onSuccess tells the two replies apart by the body's
                // class, not by this code.
                sendParams(call1, 1);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    public void initViews() {
        etPhone = (ClearEditText) findViewById(R.id.etPhone);
        etEmail = (ClearEditText) findViewById(R.id.etEmail);
        etCode = (ClearEditText) findViewById(R.id.etCode);
        etPwd = (ClearEditText) findViewById(R.id.etPwd);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnRegister = (Button) findViewById(R.id.btnRegister);
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("用户注册");
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        btnSend.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onSuccess(Response response, int loading) {
        // super dismisses the loading dialog that sendParams opened for the non-zero code.
        super.onSuccess(response, loading);
        msg = new Message();
        // A body of neither class leaves what at 0, which handleMessage ignores.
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
        // Drops pending ticks and replies, so none of them touch the views after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
