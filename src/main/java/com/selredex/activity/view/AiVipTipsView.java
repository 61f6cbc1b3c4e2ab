/*
 * Shows a centered dialog for a user who is not an AI member. It has a title, a description, a buy
 * button, an open-membership button and an underlined give-up link. Texts passed to setVipData
 * before the popup is created are held in fields. onCreate pushes them to the views once it has
 * bound them, so callers may configure the dialog before or after showing it. Each wired click is
 * forwarded to the optional OnVipListener and then closes the dialog.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.selredex.activity.R;
import cc.norsavio.utilslib.utils.FakeBoldUtils;

public class AiVipTipsView extends CenterPopupView implements View.OnClickListener {
    /**
     * These are the defaults used when setVipData is never called; onCreate re-applies whatever
     * these fields hold at that moment.
     */
    private String title = "非AI会员提醒";
    private String desc = "加入AI会员，智能写稿免费生成";
    private String buyOrUse = "购买保存";
    private String openVip = "开通会员";

    private TextView tvVipTitle, tvVipDesc, tvGiveDesc, tvGiveUp;
    private ImageView ivIcon;
    private Button btnBuyOrUse, btnOpenVip;

    private OnVipListener onVipListener;

    public void setOnVipListener(OnVipListener onVipListener) {
        this.onVipListener = onVipListener;
    }

    public AiVipTipsView(Context context) {
        super(context);
    }

    /**
     * All four values are stored even when empty, but only non-empty ones reach the views, which
     * stay null until onCreate runs. For example, calling setVipData("", ...) before showing
     * replaces the default title with an empty string, so onCreate skips it and the layout's own
     * title text remains.
     */
    public void setVipData(String title, String desc, String buyOrUse, String openVip) {
        this.title = title;
        this.desc = desc;
        this.buyOrUse = buyOrUse;
        this.openVip = openVip;
        if (tvVipTitle != null && !TextUtils.isEmpty(title))
            tvVipTitle.setText(title);
        if (tvVipDesc != null && !TextUtils.isEmpty(desc))
            tvVipDesc.setText(desc);
        if (btnBuyOrUse != null && !TextUtils.isEmpty(buyOrUse))
            btnBuyOrUse.setText(buyOrUse);
        if (btnOpenVip != null && !TextUtils.isEmpty(openVip))
            btnOpenVip.setText(openVip);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvVipTitle = findViewById(R.id.tvVipTitle);
        ivIcon = findViewById(R.id.ivIcon);
        tvVipDesc = findViewById(R.id.tvVipDesc);
        btnBuyOrUse = findViewById(R.id.btnBuyOrUse);
        btnOpenVip = findViewById(R.id.btnOpenVip);
        tvGiveDesc = findViewById(R.id.tvGiveDesc);
        tvGiveUp = findViewById(R.id.tvGiveUp);

        FakeBoldUtils.setFakeBoldText(tvVipTitle);

        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
        // switched back on afterward.
        tvGiveUp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        btnBuyOrUse.setVisibility(View.GONE);

        tvGiveUp.getPaint().setAntiAlias(true);

        btnBuyOrUse.setOnClickListener(this);
        btnOpenVip.setOnClickListener(this);
        tvGiveUp.setOnClickListener(this);

        setVipData(title, desc, buyOrUse, openVip);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvGiveUp) {
            if (this.onVipListener != null) this.onVipListener.onGiveUp();
        } else if (view.getId() == R.id.btnBuyOrUse) {
            if (this.onVipListener != null) this.onVipListener.onBuy();
        } else if (view.getId() == R.id.btnOpenVip) {
            if (this.onVipListener != null) this.onVipListener.onRechargeVip();
        }
        this.dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.aiviptipsview;
    }

    /**
     * 提示AI会员监听
     */
    public interface OnVipListener {
        void onBuy();

        void onRechargeVip();

        void onGiveUp();
    }
}
