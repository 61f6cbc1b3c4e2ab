/*
 * Adapts the viewlib title bar to this app's method names: setTitle, setRightText and
 * setRightBtnIcon pass straight to the parent's setters, and the two visibility setters find the
 * back and more areas by id in the parent's layout.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selredex.activity.R;

/**
 * viewlib's title bar (same layout and attributes) with the calls of this app's screens: back and
 * right clicks go to an OnTopTitleListener.
 */
public class TopTitleView extends cc.norsavio.viewlib.view.TopTitleView {

    public TopTitleView(Context context) {
        super(context);
    }

    public TopTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTopSearchListener(final OnTopTitleListener onTopTitleListener) {
        // The parent's onAppBack maps to onBack and onAppMore to onRightClick; a null listener is
        // allowed, and then clicks do nothing.
        setOnTopTitleListener(new cc.norsavio.viewlib.view.TopTitleView.OnTopTitleListener() {
            @Override
            public void onAppBack() {
                if (onTopTitleListener != null) onTopTitleListener.onBack();
            }

            @Override
            public void onAppMore() {
                if (onTopTitleListener != null) onTopTitleListener.onRightClick();
            }
        });
    }

    public void setTitle(String title) {
        setAppTitle(title);
    }

    public void setRightText(String text) {
        setAppMore(text);
    }

    public void setRightBtnIcon(int resId) {
        setIconAppMore(resId);
    }

    public void setRightBtnVisibility(int visibility) {
        // The lookup runs on each call and relies on rlAppMore existing in the inflated layout.
        findViewById(R.id.rlAppMore).setVisibility(visibility);
    }

    public void setBackVisibility(int visibility) {
        findViewById(R.id.rlAppBack).setVisibility(visibility);
    }

    public interface OnTopTitleListener {
        void onBack();

        void onRightClick();
    }
}
