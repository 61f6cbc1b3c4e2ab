// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): popup life-cycle callback of a Builder.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public class SimpleCallback {
    public void onDismiss(BasePopupView popupView) {
    }
}
