// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): the animation names the app passes.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    TranslateFromTop
}
