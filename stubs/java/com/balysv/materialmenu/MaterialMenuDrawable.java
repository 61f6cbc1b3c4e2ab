// Stand-in for MaterialMenu (com.balysv.materialmenu), not served by any registry: the icon states.
package com.balysv.materialmenu;

public class MaterialMenuDrawable {

    public enum IconState {
        BURGER, ARROW
    }
}
