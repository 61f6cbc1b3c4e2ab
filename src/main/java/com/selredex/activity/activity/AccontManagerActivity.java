package com.selredex.activity.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selredex.activity.R;
import com.telririx.bklib.utils.AssetsUtils;
import com.telririx.bklib.utils.UserUtils;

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

    }

    @Override
    public void ResumeDatas() {
        //已退出或注销
        if (UserUtils.userBean == null) {
            finish();
            return;
        }
        tvNickname.setText(UserUtils.userBean.getNickname());
        tvUnionid.setText(UserUtils.userBean.getUnionid());
        tvType.setText(UserUtils.userBean.getType() == UserUtils.USERWEIXIN ? "微信用户" :
                (UserUtils.userBean.getType() == UserUtils.USERQQ ? "QQ用户" : "普通用户"));
        if (UserUtils.userBean.getBinding() == null || TextUtils.isEmpty(UserUtils.userBean.getBinding().getMobile())) {
            tvMobile.setText("未绑定");
        } else {
            tvMobile.setText(UserUtils.userBean.getBinding().getMobile());
        }
        tvCreateTime.setText(UserUtils.userBean.getCreateTime());
        Bitmap bitmap = null;
        try {
            bitmap = AssetsUtils.readBitmap(this, "images/default_avatar.png");
        } catch (Exception e) {
        }
        if (UserUtils.userBean.getInfo() != null && !TextUtils.isEmpty(UserUtils.userBean.getInfo().getImgUrl())) {
            Glide.with(this).load(UserUtils.userBean.getInfo().getImgUrl()).into(ivAvatar);
        } else if (bitmap != null) {
            ivAvatar.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
