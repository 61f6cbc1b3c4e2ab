/*
 * A single-button, non-cancelable notice. tvOk calls the optional RechargeListener.onSumbit and
 * then dismisses, and no other control closes the dialog. Title and message accept any non-empty
 * text.
 */
package cn.cytara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

public class RechargeDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle, tvContent, tvOk;

    private RechargeListener rechargeListener;

    public void setRechargeListener(RechargeListener rechargeListener) {
        this.rechargeListener = rechargeListener;
    }

    public RechargeDialog(Context context) {
        this(context, R.style.loadingDialog);
    }

    public RechargeDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_recharge);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvOk = (TextView) findViewById(R.id.tvOk);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // Only tvOk gets a click listener, so the dialog closes only through that button or a call
        // from the caller.
        tvOk.setOnClickListener(this);
    }

    /**
     * A null or empty title leaves the layout text in place.
     */
    public void setTvTitle(String title) {
        if (!StringUtils.isEmpty(title))
            tvTitle.setText(title);
    }

    public void setTvContent(String content) {
        if (!StringUtils.isEmpty(content))
            tvContent.setText(content);
    }

    public interface RechargeListener {

        /**
         * Called from the tvOk click, before dismiss.
         */
        void onSumbit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOk:
                if (rechargeListener != null)
                    rechargeListener.onSumbit();
                // dismiss sits inside this case, so ids other than tvOk leave the dialog open.
                dismiss();
                break;
            default:
                break;
        }

    }
}
