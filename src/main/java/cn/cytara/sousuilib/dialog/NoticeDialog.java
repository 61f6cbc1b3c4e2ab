/*
 * Modal dialog that forwards each of its four taps to one OnNoticeListener callback and never
 * dismisses itself. The listener must therefore call dismiss, and it must be set before show(),
 * because without it taps do nothing and the dialog cannot be cancelled.
 */
package cn.cytara.sousuilib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.cytara.sousuilib.listener.OnNoticeListener;

import com.selredex.activity.R;

/**
 * Privacy notice shown before first use: the terms (tvAgreement) and the privacy policy
 * (tvPolicies) open their pages; tvNo and tvYes answer. Back and outside taps do not close it.
 */
public class NoticeDialog extends Dialog implements View.OnClickListener {
    private OnNoticeListener onNoticeListener;

    public NoticeDialog(Context context) {
        // Uses the loadingDialog theme for the window; the layout must contain all four ids wired
        // below, or findViewById returns null and the constructor throws.
        super(context, R.style.loadingDialog);
        setContentView(R.layout.dialog_notice);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tvAgreement).setOnClickListener(this);
        findViewById(R.id.tvPolicies).setOnClickListener(this);
        findViewById(R.id.tvNo).setOnClickListener(this);
        findViewById(R.id.tvYes).setOnClickListener(this);
    }

    public void setOnNoticeListener(OnNoticeListener onNoticeListener) {
        this.onNoticeListener = onNoticeListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener every tap is ignored, leaving an uncancellable dialog on screen.
        if (onNoticeListener == null) {
            return;
        }
        int id = v.getId();
        // tvAgreement only opens the terms through onAgree; actual consent is tvYes through
        // onAgrreYes, so the similar names must not be swapped.
        if (id == R.id.tvAgreement) {
            onNoticeListener.onAgree();
        } else if (id == R.id.tvPolicies) {
            onNoticeListener.onPolicies();
        } else if (id == R.id.tvNo) {
            onNoticeListener.onAgreeNo();
        } else if (id == R.id.tvYes) {
            onNoticeListener.onAgrreYes();
        }
    }
}
