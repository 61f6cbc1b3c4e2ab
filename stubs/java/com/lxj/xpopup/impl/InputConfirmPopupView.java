// Stand-in for XPopup's InputConfirmPopupView (com.lxj.xpopup, not served by any registry): a confirm
// popup with an input; the confirm button hands over the text typed.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends ConfirmPopupView {
    private CharSequence inputContent;
    private CharSequence hint;
    private int maxLength;
    private OnInputConfirmListener inputConfirmListener;

    public InputConfirmPopupView(@NonNull Context context, int bindLayoutId) {
        super(context, bindLayoutId);
    }

    /**
     * maxLength 0: no limit.
     */
    public void setInput(CharSequence inputContent, CharSequence hint, int maxLength) {
        this.inputContent = inputContent;
        this.hint = hint;
        this.maxLength = maxLength;
    }

    public void setListener(OnInputConfirmListener inputConfirmListener, OnCancelListener cancelListener) {
        this.inputConfirmListener = inputConfirmListener;
        setListener((com.lxj.xpopup.interfaces.OnConfirmListener) null, cancelListener);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        etInput.setVisibility(View.VISIBLE);
        if (maxLength > 0) {
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        etInput.setHint(hint);
        etInput.setText(inputContent);
        etInput.setSelection(etInput.getText().length());
    }

    @Override
    protected void onConfirm() {
        if (inputConfirmListener != null) {
            inputConfirmListener.onConfirm(etInput.getText().toString());
        }
    }
}
