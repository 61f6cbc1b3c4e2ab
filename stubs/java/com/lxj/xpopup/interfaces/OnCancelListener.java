// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): cancel button of a confirm popup.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
