/*
 * A non-cancelable dialog with two actions, tvPay and tvOk. tvPay reports to the optional
 * PayListener as goPay and tvOk as goComplete, and the dialog dismisses after either. Callers can
 * relabel both buttons and hide tvOk. The getters return whatever label is shown, including the
 * layout default.
 */
package cn.cytara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

public class PayDialog extends Dialog implements View.OnClickListener {
    private TextView tvTitle, tvContent, tvPay, tvOk;

    private PayListener listener;

    public void setPayListener(PayListener listener) {
        this.listener = listener;
    }

    public PayDialog(Context context) {
        this(context, R.style.loadingDialog);
    }

    public PayDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_pay);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvPay = (TextView) findViewById(R.id.tvPay);
        tvOk = (TextView) findViewById(R.id.tvOk);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        tvPay.setOnClickListener(this);
        tvOk.setOnClickListener(this);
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
     * Takes a View visibility constant; hiding tvOk leaves tvPay as the only way to close the
     * dialog.
     */
    public void setVipVisibility(int visible) {
        tvOk.setVisibility(visible);
    }

    /**
     * The setter names use purchase and recharge wording but map to tvPay and tvOk respectively;
     * empty strings are ignored.
     */
    public void setTvGoodsBuy(String buy) {
        if (!StringUtils.isEmpty(buy))
            tvPay.setText(buy);
    }

    public void setTvVipRecharge(String recharge) {
        if (!StringUtils.isEmpty(recharge))
            tvOk.setText(recharge);
    }

    /**
     * Reads tvOk, the button whose click calls goComplete.
     */
    public String getTvVipRecharge() {
        return tvOk.getText().toString();
    }

    public String getTvGoodsBuy() {
        return tvPay.getText().toString();
    }

    public interface PayListener {

        void goPay();

        void goComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener runs first, then dismiss below closes the dialog whatever the listener
            // did.
            case R.id.tvOk:
                if (listener != null)
                    listener.goComplete();
                break;

            case R.id.tvPay:
                if (listener != null)
                    listener.goPay();
                break;
            default:
                break;
        }
        dismiss();

    }
}
