/*
 * A two-button dialog whose buttons report to the optional VipListener: tvGoodsBuy calls goBuy and
 * tvVipRecharge calls goVip. Unlike the other dialogs here, it keeps the default cancel settings
 * and never dismisses itself on a click. Closing it after a choice is left to the listener or the
 * caller. Labels can be replaced with non-empty text and read back through the getters.
 */
package cn.cytara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

public class VipDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle, tvContent, tvGoodsBuy, tvVipRecharge;

    private VipListener listener;

    public void setVipListener(VipListener listener) {
        this.listener = listener;
    }

    public VipDialog(Context context) {
        this(context, R.style.loadingDialog);
    }

    /**
     * The cancel flags are left at the Dialog defaults, so the back key can close it.
     */
    public VipDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_vip);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvGoodsBuy = (TextView) findViewById(R.id.tvGoodsBuy);
        tvVipRecharge = (TextView) findViewById(R.id.tvVipRecharge);
        tvGoodsBuy.setOnClickListener(this);
        tvVipRecharge.setOnClickListener(this);
    }

    public void setTvTitle(String title) {
        if (!StringUtils.isEmpty(title))
            tvTitle.setText(title);
    }


    public void setTvContent(String content) {
        if (!StringUtils.isEmpty(content))
            tvContent.setText(content);
    }

    /**
     * Hiding tvVipRecharge leaves goBuy as the only callback the user can trigger.
     */
    public void setVipVisibility(int visible) {
        tvVipRecharge.setVisibility(visible);
    }

    public void setTvGoodsBuy(String buy) {
        if (!StringUtils.isEmpty(buy))
            tvGoodsBuy.setText(buy);
    }

    public void setTvVipRecharge(String recharge) {
        if (!StringUtils.isEmpty(recharge))
            tvVipRecharge.setText(recharge);
    }

    /**
     * Returns whatever tvVipRecharge shows, including the layout default when no setter has
     * changed it.
     */
    public String getTvVipRecharge() {
        return tvVipRecharge.getText().toString();
    }

    public String getTvGoodsBuy() {
        return tvGoodsBuy.getText().toString();
    }

    public interface VipListener {

        void goVip();

        void goBuy();
    }

    @Override
    public void onClick(View v) {
        // With a null listener, both buttons do nothing.
        switch (v.getId()) {
            case R.id.tvGoodsBuy:
                if (listener != null)
                    listener.goBuy();
                break;
            case R.id.tvVipRecharge:
                if (listener != null)
                    listener.goVip();
                break;
            default:
                break;
        }

    }
}
