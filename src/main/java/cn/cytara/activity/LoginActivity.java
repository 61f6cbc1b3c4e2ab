/*
 * Lets a user sign in with a phone number and password. A login click checks the two fields,
 * builds a phone/pwd parameter map and passes the call to sendParams with tag 1. onSuccess wraps
 * the response body in a Message for the main-thread Handler. On code 1 the Handler stores the
 * login bean in Contact, saves the token and phone through SharedUtils and closes the screen. The
 * register and forgot-password controls only open their own screens, and setDatas pre-fills the
 * phone saved by an earlier successful login.
 */
package cn.cytara.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.UserLoginBean;
import cn.cytara.utils.Contact;
import cn.cytara.utils.SharedUtils;
import cn.cytara.view.ClearEditText;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // The checks return early in this order: empty phone, empty password, then phone
                // format. Each click shows at most one toast, and the format check never sees an
                // empty phone.
                if (StringUtils.isEmpty(etPhone.getText().toString())) {
                    ToastUtils.show(LoginActivity.this, "请输入手机号");
                    return;
                }
                if (StringUtils.isEmpty(etPwd.getText().toString())) {
                    ToastUtils.show(LoginActivity.this, "请输入密码");
                    return;
                }
                if (!Contact.isMobileNO(etPhone.getText().toString())) {
                    ToastUtils.show(LoginActivity.this, "手机号格式错误");
                    return;
                }

                params = new HashMap<>();
                params.put("phone", etPhone.getText().toString());
                params.put("pwd", etPwd.getText().toString());
                // The app key is read from Contact.baseBean, which must already hold data when the
                // button is pressed; the request body is the map built just above.
                Call<UserLoginBean> call = apiAskService.userLogin(Contact.baseBean.getData().getAppKey(), params);
                sendParams(call, 1);

                break;
            case R.id.btnRegister:
                Jump(RegisterActivity.class);
                break;
            case R.id.tvForget:
                Jump(ForgetActivity.class);

                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initViews() {
        etPhone = (ClearEditText) findViewById(R.id.etPhone);
        etPwd = (ClearEditText) findViewById(R.id.etPwd);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        tvForget = (TextView) findViewById(R.id.tvForget);
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("用户登录");
    }

    @Override
    public void setDatas() {
        // Reads back the phone that the handler saves after a successful login, so a returning
        // user only has to type the password.
        if (!StringUtils.isEmpty(SharedUtils.getPhone(this)))
            etPhone.setText(SharedUtils.getPhone(this));
    }

    @Override
    public void setListener() {
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvForget.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    private ClearEditText etPhone;
    private ClearEditText etPwd;

    private Button btnLogin;
    private Button btnRegister;

    private TextView tvForget;

    private UserLoginBean userLoginBean;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 登录

                    userLoginBean = (UserLoginBean) msg.obj;
                    if (userLoginBean != null) {
                        ToastUtils.show(LoginActivity.this, userLoginBean.getMsg());
                        // Only code 1 counts as success. Any other code still shows the server's
                        // message but leaves the user on this screen with nothing stored.
                        if (userLoginBean.getCode() == 1) {
                            Contact.userLoginBean = userLoginBean;
                            SharedUtils.setToken(LoginActivity.this, userLoginBean.getData().getToken());
                            SharedUtils.setPhone(LoginActivity.this, etPhone.getText().toString());
                            finish();
                        }

                    }


                    break;

                default:
                    break;
            }
        }

    };

    private Message msg;


    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // When the body is not a UserLoginBean, msg.what stays 0 and the handler's default branch
        // ignores the message.
        if (response.body() instanceof UserLoginBean) {
            msg.what = 1;
        }

        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
