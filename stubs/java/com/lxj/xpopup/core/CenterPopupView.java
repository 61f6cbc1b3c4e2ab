// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup, not served by any registry): content in the
// middle of the window.
package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class CenterPopupView extends BasePopupView {
    public CenterPopupView(@NonNull Context context) {
        super(context);
    }
}
