/*
 * Shows a bottom sheet for the protocol and privacy terms, routing each tap to an
 * OnPrivacyListener. Opening either document keeps the sheet up. Agreeing or declining reports the
 * choice and then dismisses it.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.selredex.activity.R;

public class PrivacyView extends BottomPopupView implements View.OnClickListener {
    private TextView tvProtocol, tvPrivacy, tvAgreeYes, tvAgreeNo;

    private OnPrivacyListener onPrivacyListener;

    public void setOnPrivacyListener(OnPrivacyListener onPrivacyListener) {
        this.onPrivacyListener = onPrivacyListener;
    }

    public PrivacyView(Context context) {
        super(context);
    }

    /**
     * The views are looked up after the base class has set up the content, and then all four get
     * this class as their click handler.
     */
    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        setListener();
    }

    private void setListener() {
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvAgreeYes.setOnClickListener(this);
        tvAgreeNo.setOnClickListener(this);
    }

    private void assignViews() {
        tvProtocol = (TextView) findViewById(R.id.tvProtocol);
        tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
        tvAgreeYes = (TextView) findViewById(R.id.tvAgreeYes);
        tvAgreeNo = (TextView) findViewById(R.id.tvAgreeNo);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, every tap is ignored, including agree and decline, and the sheet
        // stays open.
        if (this.onPrivacyListener == null) {
            return;
        }

        if (view.getId() == R.id.tvProtocol) {
            this.onPrivacyListener.onProtocol();
        } else if (view.getId() == R.id.tvPrivacy) {
            this.onPrivacyListener.onPrivacy();
        } else if (view.getId() == R.id.tvAgreeYes) {
            // The callback runs before dismiss, so the listener receives the choice before the
            // sheet starts closing.
            this.onPrivacyListener.onAgree();
            this.dismiss();
        } else if (view.getId() == R.id.tvAgreeNo) {
            this.onPrivacyListener.onNoAgree();
            this.dismiss();
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.privacyview;
    }

    public interface OnPrivacyListener {
        void onAgree();

        void onNoAgree();

        void onProtocol();

        void onPrivacy();
    }
}
