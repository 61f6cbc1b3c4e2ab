// Stand-in for XPopup's ConfirmPopupView (com.lxj.xpopup, not served by any registry): title, content,
// a cancel and a confirm button; the confirm button takes XPopup's primary colour.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView implements View.OnClickListener {
    protected TextView tvTitle;
    protected TextView tvContent;
    protected EditText etInput;
    protected TextView tvCancel;
    protected TextView tvConfirm;
    private final int bindLayoutId;
    private CharSequence title;
    private CharSequence content;
    private CharSequence cancelText = "取消";
    private CharSequence confirmText = "确定";
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;
    public boolean isHideCancel;

    public ConfirmPopupView(@NonNull Context context, int bindLayoutId) {
        super(context);
        this.bindLayoutId = bindLayoutId;
    }

    @Override
    protected int getImplLayoutId() {
        return bindLayoutId != 0 ? bindLayoutId : R.layout._xpopup_center_confirm;
    }

    public void setTitleContent(CharSequence title, CharSequence content) {
        this.title = title;
        this.content = content;
    }

    public void setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    /**
     * An empty text keeps the default "确定".
     */
    public ConfirmPopupView setConfirmText(CharSequence confirmText) {
        if (!TextUtils.isEmpty(confirmText)) {
            this.confirmText = confirmText;
            if (tvConfirm != null) {
                tvConfirm.setText(confirmText);
            }
        }
        return this;
    }

    /**
     * An empty text keeps the default "取消".
     */
    public ConfirmPopupView setCancelText(CharSequence cancelText) {
        if (!TextUtils.isEmpty(cancelText)) {
            this.cancelText = cancelText;
            if (tvCancel != null) {
                tvCancel.setText(cancelText);
            }
        }
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvTitle = findViewById(R.id.xpopupTitle);
        tvContent = findViewById(R.id.xpopupContent);
        etInput = findViewById(R.id.xpopupInput);
        tvCancel = findViewById(R.id.xpopupCancel);
        tvConfirm = findViewById(R.id.xpopupConfirm);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        tvContent.setText(content);
        tvContent.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        tvCancel.setText(cancelText);
        tvCancel.setVisibility(isHideCancel ? GONE : VISIBLE);
        tvConfirm.setText(confirmText);
        tvConfirm.setTextColor(XPopup.getPrimaryColor());
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tvCancel) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        } else if (v == tvConfirm) {
            onConfirm();
            if (popupInfo.autoDismiss) {
                dismiss();
            }
        }
    }

    protected void onConfirm() {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }
}
