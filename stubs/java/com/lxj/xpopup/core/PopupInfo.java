// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): the options a Builder hands to its popup.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.interfaces.SimpleCallback;

public class PopupInfo {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean autoDismiss = true;
    public boolean autoOpenSoftInput = false;
    public boolean hasShadowBg = true;
    public SimpleCallback xPopupCallback;
    /** The view a part-shadow popup opens below (Builder.atView). */
    public View atView;
}
