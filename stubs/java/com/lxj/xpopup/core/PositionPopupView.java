// Stand-in for XPopup's PositionPopupView (com.lxj.xpopup, not served by any registry): content at the
// window's top left, placed by its own margins. Its layout is there from the constructor on, because
// subclasses look up and place their views in theirs.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

public abstract class PositionPopupView extends BasePopupView {
    public PositionPopupView(@NonNull Context context) {
        super(context);
        addImplView();
    }

    @Override
    protected int getPopupGravity() {
        return Gravity.TOP | Gravity.START;
    }
}
