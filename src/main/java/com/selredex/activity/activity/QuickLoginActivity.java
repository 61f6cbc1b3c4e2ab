/*
 * Signs a user in with a mobile number and an SMS code. A send-code click validates the number and
 * posts a request with computed headers; a login click posts number, code and project. Both
 * replies reach onSuccess, which wraps the body in a Message chosen by its type and hands it to
 * the handler. There a good send-code reply starts a 60-second resend countdown, and a good login
 * reply stores the user in several places and closes the screen. The countdown value is shared
 * between the handler and onClick, which ignores send-code clicks while it is above zero.
 */
package com.selredex.activity.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.norsavio.dblib.dao.DaoManager;

import com.google.gson.Gson;
import com.selredex.activity.R;
import com.selredex.activity.config.CommonConfig;
import com.telririx.bklib.bean.SendCodeBean;
import com.telririx.bklib.bean.UserLoginBean;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.NativeUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.doclib.config.DocConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * 手机号验证码登录 (the one login screen; LoginActivity callers point here)
 */
public class QuickLoginActivity extends BaseTopTitleActivity {

    private EditText etPhone;
    private EditText etCode;
    private TextView tvSendCode;
    private Button btnLogin;

    private static final int SENDCODE = 2001;
    private static final int LOGIN = 2002;
    private static final int COUNTDOWN = 2003;
    /**
     * Zero means no countdown is running; the handler sets it to 60 and lowers it once a second.
     */
    private int countDown = 0;//重新发送倒计时
    private SendCodeBean sendCodeBean;
    private UserLoginBean userLoginBean;
    private Message msg;

    /**
     * Built with the looper of the thread that creates the activity, so view updates in here run
     * on the activity's main thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case SENDCODE:
                    sendCodeBean = (SendCodeBean) message.obj;
                    if (sendCodeBean != null) {
                        ToastUtils.show(QuickLoginActivity.this, sendCodeBean.getMsg());
                        if (sendCodeBean.getStateCode() == 0) {
                            countDown = 60;
                            // Dropping any pending tick first keeps a single tick chain alive; two
                            // chains would count down twice per second.
                            removeMessages(COUNTDOWN);
                            sendEmptyMessage(COUNTDOWN);
                        }
                    }
                    break;
                case COUNTDOWN:
                    // With countDown at 60 the label shows 60s, 59s and so on down to 1s, one per
                    // second, and the tick after 1s restores the send label, so resending stays
                    // locked for 60 seconds.
                    if (countDown > 0) {
                        tvSendCode.setText(countDown + "s");
                        countDown--;
                        sendEmptyMessageDelayed(COUNTDOWN, 1000);
                    } else {
                        tvSendCode.setText("获取验证码");
                    }
                    break;
                case LOGIN:
                    userLoginBean = (UserLoginBean) message.obj;
                    if (userLoginBean != null) {
                        // A reply with state code 0 but no data falls to the else branch and only
                        // shows the server message.
                        if (userLoginBean.getStateCode() == 0 && userLoginBean.getData() != null) {
                            // The user goes into the static UserUtils fields, DocConfig, the local
                            // user table (added and made current by unionid) and shared
                            // preferences as JSON before the screen closes.
                            UserUtils.userBean = userLoginBean.getData();
                            UserUtils.token = userLoginBean.getData().getToken();
                            DocConfig.setUser(userLoginBean.getData());
                            DaoManager.getInstance(QuickLoginActivity.this)
                                    .addUser(userLoginBean.getData().getUnionid(),
                                            userLoginBean.getData().getNickname(),
                                            userLoginBean.getData().getType());
                            DaoManager.getInstance(QuickLoginActivity.this).setUserId(userLoginBean.getData().getUnionid());
                            SharedUtils.setUserInfo(QuickLoginActivity.this, new Gson().toJson(userLoginBean.getData()));
                            ToastUtils.show(QuickLoginActivity.this, "登录成功");
                            finish();
                        } else {
                            ToastUtils.show(QuickLoginActivity.this, userLoginBean.getMsg());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_quick_login);
    }

    @Override
    public void initViews() {
        super.initViews();
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        tvSendCode = (TextView) findViewById(R.id.tvSendCode);
        btnLogin = (Button) findViewById(R.id.btnLogin);
    }

    @Override
    public void initDatas() {
        setTitle("手机号登录");
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        super.setListener();
        tvSendCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String phone = etPhone.getText().toString().trim();
        switch (view.getId()) {
            case R.id.tvSendCode:
                // Taps are ignored while the resend countdown runs.
                if (countDown > 0) {
                    return;
                }
                if (!checkPhone(phone)) {
                    return;
                }
                sendCode(phone);
                break;
            case R.id.btnLogin:
                if (!checkPhone(phone)) {
                    return;
                }
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(this, "请输入验证码");
                    return;
                }
                hideInput();
                // The login request carries mobile, code and project with request code 3; the
                // reply is recognised later by its body type, not by this code.
                params = new HashMap<>();
                params.put("mobile", phone);
                params.put("code", code);
                params.put("project", CommonConfig.PROJECT);
                sendParams(apiAskService.userLogin(params), "登录中...", 3);
                break;
        }
    }

    /**
     * Accepts only a trimmed string of 11 characters starting with "1"; an empty string or one
     * such as "23800000000" shows a toast and returns false.
     */
    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(this, "请输入手机号");
            return false;
        }
        if (phone.length() != 11 || !phone.startsWith("1")) {
            ToastUtils.show(this, "手机号格式错误");
            return false;
        }
        return true;
    }

    //发送验证码，请求头同 userStart（timestamp、sys、state）
    private void sendCode(String phone) {
        params = new HashMap<>();
        params.put("mobile", phone);
        params.put("project", CommonConfig.PROJECT);
        Map<String, String> headerMap = new HashMap<>();
        // The same timestamp feeds the timestamp header and the state computation, so both come
        // from this single read.
        long time = DateUtils.getCurrentTime(true);
        headerMap.put("timestamp", "" + time);
        headerMap.put("sys", CommonConfig.SYS);
        // Sorting the project and phone in string order makes the JSON array given to getState
        // independent of which value is listed first.
        String[] mobileS = {CommonConfig.PROJECT, phone};
        Arrays.sort(mobileS);
        headerMap.put("state", NativeUtils.getState(CommonConfig.SYS, "" + time, new Gson().toJson(mobileS)));
        // Request code 1 marks the send-code call.
        sendParams(apiAskService.sendCode(params, headerMap), 1);
    }

    @Override
    public void onSuccess(Response response, int requestCode, Object obj) {
        super.onSuccess(response, requestCode, obj);
        // A body that is neither bean leaves what at 0, which the handler has no case for, so the
        // message is ignored.
        msg = new Message();
        if (response.body() instanceof SendCodeBean) {
            msg.what = SENDCODE;
        } else if (response.body() instanceof UserLoginBean) {
            msg.what = LOGIN;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown chain so no delayed tick touches the label after the activity is
        // gone.
        handler.removeMessages(COUNTDOWN);
        super.onDestroy();
    }
}
