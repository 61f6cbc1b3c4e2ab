/*
 * Collects a contact and a feedback text, refuses to send while either is empty, and posts both
 * with the app key from Contact.baseBean through apiAskService. The reply reaches onSuccess, which
 * wraps the body in a Message for the handler, so the toast and the finish() on code 1 run in
 * handleMessage.
 */
package cn.cytara.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.CommonBean;
import cn.cytara.utils.Contact;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity {
    private CommonBean commonBean;
    private EditText etContact, etContent;
    private Button btnSumbit;
    private Message msg;
    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread creating
     * the activity. Only what == 1 is acted on, so any other message is dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        ToastUtils.show(FeedbackActivity.this, commonBean.getMsg());
                        // Code 1 is the only reply that closes the screen; any other code leaves
                        // the form filled so the user can read the toast and retry.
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
            case R.id.btnSumbit:
                // Each empty check breaks out of the switch, so at most one toast shows and no
                // request is sent.
                if (StringUtils.isEmpty(etContact.getText().toString())) {
                    ToastUtils.show(FeedbackActivity.this, "请输入联系方式");
                    break;
                }
                if (StringUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtils.show(FeedbackActivity.this, "请输入反馈内容");
                    break;
                }
                params = new HashMap<>();
                params.put("content", etContent.getText().toString());
                params.put("contact", etContact.getText().toString());
                params.put("source", getResources().getString(R.string.app_name) + "AndroidQQ");
                Call<CommonBean> call = apiAskService.userFeedback(Contact.baseBean.getData().getAppKey(), params);
                sendParams(call, 1);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initViews() {
        etContact = (EditText) findViewById(R.id.etContact);
        etContent = (EditText) findViewById(R.id.etContent);
        btnSumbit = (Button) findViewById(R.id.btnSumbit);
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("意见反馈");
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        btnSumbit.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // A body that is not a CommonBean keeps what at its default 0, which handleMessage
        // ignores.
        if (response.body() instanceof CommonBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
