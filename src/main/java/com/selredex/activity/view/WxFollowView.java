/*
 * Shows a centred dialog with two pictures whose URLs come from a JSON map kept in SharedUtils:
 * onCreate parses it with Gson and loads each non-empty URL with Glide. An empty store, a missing
 * key or an empty value leaves that picture as the layout sets it.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.core.CenterPopupView;
import com.selredex.activity.R;
import com.telririx.bklib.utils.SharedUtils;

import java.util.Map;

/**
 * 关注公众号: the stored WeChat follow pictures (how to search the account, and its QR code).
 */
public class WxFollowView extends CenterPopupView implements View.OnClickListener {
    private ImageView ivSearchImg, ivFollowImg;
    private Button btnClose;

    public WxFollowView(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.wxfollowview;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ivSearchImg = findViewById(R.id.ivSearchImg);
        ivFollowImg = findViewById(R.id.ivFollowImg);
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);

        // StartActivity stores {"searchImg": url, "followImg": url}.
        String json = SharedUtils.getWxFollow(getContext());
        if (!TextUtils.isEmpty(json)) {
            // The TypeToken gives Gson the full Map<String, String> type; a stored JSON null
            // yields null, hence the check below.
            Map<String, String> wxFollowMap = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            if (wxFollowMap != null) {
                if (!TextUtils.isEmpty(wxFollowMap.get("searchImg"))) {
                    Glide.with(getContext()).load(wxFollowMap.get("searchImg")).into(ivSearchImg);
                }
                if (!TextUtils.isEmpty(wxFollowMap.get("followImg"))) {
                    Glide.with(getContext()).load(wxFollowMap.get("followImg")).into(ivFollowImg);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only btnClose has this listener, so its click is the one that closes the dialog.
        dismiss();
    }
}
