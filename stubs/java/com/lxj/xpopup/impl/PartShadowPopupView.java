// Stand-in for XPopup's PartShadowPopupView (com.lxj.xpopup, not served by any registry): content at the
// top of the window over a shade, or just below the view the Builder's atView() names.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;

public abstract class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getPopupGravity() {
        return Gravity.TOP;
    }

    @Override
    public BasePopupView show() {
        super.show();
        if (popupInfo.atView != null) {
            int[] location = new int[2];
            popupInfo.atView.getLocationInWindow(location);
            setPadding(0, location[1] + popupInfo.atView.getHeight(), 0, 0);
        }
        return this;
    }
}
