/*
 * Sends the user's feedback text, an optional contact and the app version to the server, then
 * reports the answer. onClick checks and posts the form. onSuccess passes the response body to the
 * handler, which shows the server's message and closes the screen only when the state code is 0.
 */
package com.selredex.activity.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selredex.activity.R;
import com.telririx.bklib.bean.CommonBean;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserUtils;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseTopTitleActivity {

    private EditText etContent;
    private EditText etContact;
    private Button btnSubmit;

    /**
     * The message code for a CommonBean body; other bodies keep what at 0, and the handler ignores
     * them.
     */
    private static final int FEEDBACK = 2001;
    private CommonBean commonBean;
    private Message msg;

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case FEEDBACK:
                    commonBean = (CommonBean) message.obj;
                    if (commonBean != null) {
                        ToastUtils.show(FeedbackActivity.this, commonBean.getMsg());
                        // On a non-zero code the message is still shown, and the form stays open
                        // so the user can send again.
                        if (commonBean.getStateCode() == 0) {
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_user_feedback);
    }

    @Override
    public void initViews() {
        super.initViews();
        etContent = (EditText) findViewById(R.id.etContent);
        etContact = (EditText) findViewById(R.id.etContact);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
    }

    @Override
    public void initDatas() {
        setTitle("意见反馈");
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        super.setListener();
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSubmit) {
            String content = etContent.getText().toString().trim();
            // Because the text is trimmed first, input made only of spaces counts as empty and is
            // rejected.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show(this, "请输入反馈内容");
                return;
            }
            hideInput();
            params = new HashMap<>();
            params.put("content", content);
            // Contact is optional: an empty field is sent as an empty string.
            params.put("contact", etContact.getText().toString().trim());
            params.put("appVer", UserUtils.appVer);
            // The text is handed to sendParams along with the request, and 3 is passed through as
            // given.
            sendParams(apiAskService.feedback(params), "提交中...", 3);
        }
    }

    @Override
    public void onSuccess(Response response, int requestCode, Object obj) {
        super.onSuccess(response, requestCode, obj);
        msg = new Message();
        if (response.body() instanceof CommonBean) {
            msg.what = FEEDBACK;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
