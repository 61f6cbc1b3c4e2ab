// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): confirm button of a confirm popup.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
