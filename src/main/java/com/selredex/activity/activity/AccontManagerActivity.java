/*
 * Shows the signed-in account from the shared UserUtils.userBean, then asks the server for fresh
 * session data and replaces the shared bean with it. initViews binds the views and setDatas sends
 * the userSession request. onSuccess hands the body to a handler, which stores it, saves it to
 * SharedUtils as JSON and redraws. ResumeDatas redraws on every resume and closes the screen once
 * no user is signed in.
 */
package com.selredex.activity.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.selredex.activity.R;
import com.selredex.activity.config.CommonConfig;
import com.telririx.bklib.bean.UserLoginBean;
import com.telririx.bklib.utils.AssetsUtils;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.NativeUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * 账号管理：当前账号及其绑定
 */
public class AccontManagerActivity extends BaseTopTitleActivity {

    private ImageView ivAvatar;
    private TextView tvNickname;
    private TextView tvUnionid;
    private TextView tvType;
    private TextView tvMobile;
    private TextView tvCreateTime;

    /**
     * Message code for a UserLoginBean body. Any other body leaves what at 0, and the handler
     * ignores it.
     */
    private static final int USERSESSION = 2001;
    private UserLoginBean userLoginBean;
    private Message msg;

    /**
     * Created with the looper of the thread that constructs the activity, so handleMessage runs on
     * that thread and can update the views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case USERSESSION:
                    userLoginBean = (UserLoginBean) message.obj;
                    //以服务器的账号信息为准，保留当前登录 token
                    if (userLoginBean != null && userLoginBean.getStateCode() == 0 && userLoginBean.getData() != null
                            && UserUtils.userBean != null) {
                        userLoginBean.getData().setToken(UserUtils.userBean.getToken());
                        UserUtils.userBean = userLoginBean.getData();
                        // Saves the merged bean through SharedUtils as JSON, then redraws the
                        // screen from it.
                        SharedUtils.setUserInfo(AccontManagerActivity.this, new Gson().toJson(UserUtils.userBean));
                        setUserInfo();
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_accont_manager);
    }

    @Override
    public void initViews() {
        super.initViews();
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tvUnionid = (TextView) findViewById(R.id.tvUnionid);
        tvType = (TextView) findViewById(R.id.tvType);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        tvCreateTime = (TextView) findViewById(R.id.tvCreateTime);
    }

    @Override
    public void initDatas() {
        setTitle("账号管理");
        setLoginUser();
    }

    @Override
    public void setDatas() {
        // With no signed-in user there is no unionid to query, so no request is sent.
        if (UserUtils.userBean == null) {
            return;
        }
        //获取账号最新信息，请求头同 userStart
        params = new HashMap<>();
        params.put("unionid", UserUtils.userBean.getUnionid());
        params.put("project", CommonConfig.PROJECT);
        Map<String, String> headerMap = new HashMap<>();
        long time = DateUtils.getCurrentTime(true);
        headerMap.put("timestamp", "" + time);
        headerMap.put("sys", CommonConfig.SYS);
        // The project and unionid are sorted before serialising, so the JSON array has a fixed
        // order whichever value is given first; for example, ["b","a"] becomes ["a","b"].
        String[] unionidS = {CommonConfig.PROJECT, UserUtils.userBean.getUnionid()};
        Arrays.sort(unionidS);
        // The state header is computed from sys, the same timestamp string sent in the timestamp
        // header, and the sorted array. All three must therefore come from this one call.
        headerMap.put("state", NativeUtils.getState(CommonConfig.SYS, "" + time, new Gson().toJson(unionidS)));
        // Sends request code 0; onSuccess ignores it and dispatches by body type.
        sendParams(apiAskService.userSession(params, headerMap), 0);
    }

    @Override
    public void ResumeDatas() {
        //已退出或注销
        if (UserUtils.userBean == null) {
            finish();
            return;
        }
        // Redraws from the shared bean on every resume, so changes made to it elsewhere show here.
        setUserInfo();
    }

    private void setUserInfo() {
        tvNickname.setText(UserUtils.userBean.getNickname());
        tvUnionid.setText(UserUtils.userBean.getUnionid());
        tvType.setText(UserUtils.userBean.getType() == UserUtils.USERWEIXIN ? "微信用户" :
                (UserUtils.userBean.getType() == UserUtils.USERQQ ? "QQ用户" : "普通用户"));
        // A missing binding and an empty mobile number both show 未绑定.
        if (UserUtils.userBean.getBinding() == null || TextUtils.isEmpty(UserUtils.userBean.getBinding().getMobile())) {
            tvMobile.setText("未绑定");
        } else {
            tvMobile.setText(UserUtils.userBean.getBinding().getMobile());
        }
        tvCreateTime.setText(UserUtils.userBean.getCreateTime());
        // The bundled default avatar is read first. If the read fails, bitmap stays null, and a
        // user without an image URL keeps whatever the ImageView already shows.
        Bitmap bitmap = null;
        try {
            bitmap = AssetsUtils.readBitmap(this, "images/default_avatar.png");
        } catch (Exception e) {
        }
        // A non-empty image URL takes priority and Glide loads it; the default bitmap is used only
        // when there is no URL.
        if (UserUtils.userBean.getInfo() != null && !TextUtils.isEmpty(UserUtils.userBean.getInfo().getImgUrl())) {
            Glide.with(this).load(UserUtils.userBean.getInfo().getImgUrl()).into(ivAvatar);
        } else if (bitmap != null) {
            ivAvatar.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(Response response, int requestCode, Object obj) {
        super.onSuccess(response, requestCode, obj);
        // A new Message is made for each response, since a sent Message belongs to the queue until
        // it is handled.
        msg = new Message();
        if (response.body() instanceof UserLoginBean) {
            msg.what = USERSESSION;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
