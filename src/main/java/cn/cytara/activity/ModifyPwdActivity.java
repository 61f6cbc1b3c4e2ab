/*
 * Changes the signed-in user's password. The alter button checks that the old and new password
 * fields are not empty, then sends them as oldPwd and newPwd with tag 1. onSuccess forwards the
 * response body to the main-thread Handler, which shows the server message. On code 1 the Handler
 * clears Contact.userLoginBean, opens LoginActivity and finishes this screen, so the user must
 * sign in again.
 */
package cn.cytara.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.CommonBean;
import cn.cytara.utils.Contact;
import cn.cytara.view.ClearEditText;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ModifyPwdActivity extends BaseActivity {
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAlter:

                // The old password is checked before the new one, and each empty field returns
                // early with its own toast. The two values are not compared with each other here.
                if (StringUtils.isEmpty(etOldPwd.getText().toString())) {
                    ToastUtils.show(ModifyPwdActivity.this, "请输入原密码");
                    return;
                }

                if (StringUtils.isEmpty(etNewPwd.getText().toString())) {
                    ToastUtils.show(ModifyPwdActivity.this, "请输入新密码");
                    return;
                }

                params = new HashMap<>();
                params.put("oldPwd", etOldPwd.getText().toString());
                params.put("newPwd", etNewPwd.getText().toString());
                // Uses the same app key from Contact.baseBean as login; tag 1 is the only request
                // this screen sends.
                Call<CommonBean> call = apiAskService.userModifyPwd(Contact.baseBean.getData().getAppKey(), params);
                sendParams(call, 1);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_modify_pwd);
    }

    @Override
    public void initViews() {
        etOldPwd = (ClearEditText) findViewById(R.id.etOldPwd);
        etNewPwd = (ClearEditText) findViewById(R.id.etNewPwd);

        btnAlter = (Button) findViewById(R.id.btnAlter);
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("修改密码");
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        btnAlter.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    private ClearEditText etOldPwd;
    private ClearEditText etNewPwd;

    private Button btnAlter;

    private CommonBean commonBean;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 修改密码

                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        ToastUtils.show(ModifyPwdActivity.this, commonBean.getMsg());
                        if (commonBean.getCode() == 1) {
                            // Clearing the cached login before the jump means screens that read
                            // Contact.userLoginBean no longer see the old session, and finish()
                            // keeps this screen off the back stack.
                            Contact.userLoginBean = null;
                            intent = new Intent(ModifyPwdActivity.this, LoginActivity.class);
                            Jump(intent);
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
        // Any other body type leaves msg.what at 0, which the handler's default branch drops.
        if (response.body() instanceof CommonBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
