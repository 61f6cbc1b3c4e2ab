/*
 * Offers two payment choices and a cancel entry in a bottom sheet, forwarding the picked choice to
 * an optional OnPayListener.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.selredex.activity.R;

public class PayView extends BottomPopupView implements View.OnClickListener {
    private TextView tvAlipay, tvWepay;

    private TextView tvCancel;

    private OnPayListener onPayListener;

    public void setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
    }

    public PayView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        // Every click ends in dismiss. Cancel matches neither branch, so it only closes the sheet.
        // With no listener set, the payment taps also just close it, without any callback.
        if (view.getId() == R.id.tvAlipay) {
            if (this.onPayListener != null) this.onPayListener.onAlipay();
        } else if (view.getId() == R.id.tvWepay) {
            if (this.onPayListener != null) this.onPayListener.onWePay();
        }
        this.dismiss();
    }

    /**
     * Finds the three views in the payview layout and routes all of their taps to onClick.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        tvAlipay = findViewById(R.id.tvAlipay);
        tvWepay = findViewById(R.id.tvWepay);

        tvCancel = findViewById(R.id.tvCancel);

        tvAlipay.setOnClickListener(this);
        tvWepay.setOnClickListener(this);

        tvCancel.setOnClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.payview;
    }

    /**
     * 支付监听
     */
    public interface OnPayListener {
        void onAlipay();

        void onWePay();
    }
}
