/*
 * Shows a centred XPopup dialog whose texts and buy-button visibility can be set before or after
 * it is created. Each setter stores its value in a field and, once the views are bound, applies it
 * at once; onCreate binds the views and replays the stored fields through the same setters, so
 * calls made before showing are kept. The buy and VIP buttons call the OnVipListener, the login
 * link opens QuickLoginActivity, and every click then dismisses the dialog.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.selredex.activity.R;
import com.selredex.activity.activity.QuickLoginActivity;
import com.telririx.bklib.utils.UserUtils;

import cc.norsavio.utilslib.utils.FakeBoldUtils;

/**
 * Dialog shown where a function is for VIP members only: buy or use, join VIP, and for a guest a
 * login link. Any button dismisses it.
 */
public class VipTipsView extends CenterPopupView implements View.OnClickListener {
    /**
     * Defaults used when setVipData or setLoginDesc is never called.
     */
    private String title = "非会员用户提醒";
    private String desc = "此项功能，会员用户独享使用";
    private String buyOrUse = "购买使用";
    private String openVip = "开通会员";
    private String loginDesc = "如您已是会员，请";
    private int buyVisibility = View.VISIBLE;
    /**
     * True at start, so the login row shows until setUser sees a logged-in user.
     */
    private boolean isGuest = true;

    private TextView tvVipTitle, tvVipDesc, tvLoginDesc, tvLogin;
    private Button btnBuyOrUse, btnOpenVip;
    private LinearLayout llLogin;

    private OnVipListener onVipListener;

    public void setOnVipListener(OnVipListener onVipListener) {
        this.onVipListener = onVipListener;
    }

    public VipTipsView(Context context) {
        super(context);
    }

    /**
     * Takes the logged-in user: the login link shows only while there is none.
     */
    public void setUser() {
        // Read from UserUtils only when this runs; a later login does not update the row until
        // setUser is called again.
        isGuest = UserUtils.userBean == null;
        if (llLogin != null) {
            llLogin.setVisibility(isGuest ? View.VISIBLE : View.GONE);
        }
    }

    public void setBuyVisibility(int visibility) {
        buyVisibility = visibility;
        if (btnBuyOrUse != null) {
            btnBuyOrUse.setVisibility(visibility);
        }
    }

    /**
     * Values are kept for onCreate; views already bound take the non-empty ones at once.
     */
    public void setVipData(String title, String desc, String buyOrUse, String openVip) {
        this.title = title;
        this.desc = desc;
        this.buyOrUse = buyOrUse;
        this.openVip = openVip;
        // Empty or null values are still stored, so they also replace the defaults:
        // setVipData(null, ...) before onCreate leaves the layout's own title rather than the
        // default text.
        if (tvVipTitle != null && !TextUtils.isEmpty(title))
            tvVipTitle.setText(title);
        if (tvVipDesc != null && !TextUtils.isEmpty(desc))
            tvVipDesc.setText(desc);
        if (btnBuyOrUse != null && !TextUtils.isEmpty(buyOrUse))
            btnBuyOrUse.setText(buyOrUse);
        if (btnOpenVip != null && !TextUtils.isEmpty(openVip))
            btnOpenVip.setText(openVip);
    }

    public void setLoginDesc(String loginDesc) {
        this.loginDesc = loginDesc;
        if (tvLoginDesc != null && !TextUtils.isEmpty(loginDesc))
            tvLoginDesc.setText(loginDesc);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvVipTitle = findViewById(R.id.tvVipTitle);
        tvVipDesc = findViewById(R.id.tvVipDesc);
        btnBuyOrUse = findViewById(R.id.btnBuyOrUse);
        btnOpenVip = findViewById(R.id.btnOpenVip);
        llLogin = findViewById(R.id.llLogin);
        tvLoginDesc = findViewById(R.id.tvLoginDesc);
        tvLogin = findViewById(R.id.tvLogin);

        FakeBoldUtils.setFakeBoldText(tvVipTitle);
        // The underline flag and antialiasing draw the login text as a link.
        tvLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvLogin.getPaint().setAntiAlias(true);

        btnBuyOrUse.setOnClickListener(this);
        btnOpenVip.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        // Visibility and texts set before onCreate are applied here, and only after the lookups
        // above, since btnBuyOrUse and llLogin are used directly.
        btnBuyOrUse.setVisibility(buyVisibility);
        llLogin.setVisibility(isGuest ? View.VISIBLE : View.GONE);
        setVipData(title, desc, buyOrUse, openVip);
        setLoginDesc(loginDesc);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBuyOrUse) {
            if (this.onVipListener != null) this.onVipListener.onBuyOrUse();
        } else if (view.getId() == R.id.btnOpenVip) {
            if (this.onVipListener != null) this.onVipListener.onRechargeVip();
        } else if (view.getId() == R.id.tvLogin) {
            // Login goes straight to QuickLoginActivity from the dialog's context; no listener
            // method is called for it.
            getContext().startActivity(new Intent(getContext(), QuickLoginActivity.class));
        }
        this.dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.viptipsview;
    }

    /**
     * 提示会员监听
     */
    public interface OnVipListener {
        void onBuyOrUse();

        void onRechargeVip();
    }
}
