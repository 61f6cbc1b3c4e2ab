/*
 * Inflates its own layout into this RelativeLayout, binds the back, search and right areas, and
 * sends each click to one OnTopSearchListener callback. Clicks before a listener is set are
 * dropped; setRightVisibility shows or hides the right area, such as View.GONE on a screen without
 * a right action.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selredex.activity.R;

/**
 * Title bar of the list screens: back, a search box that opens the search and a right button.
 */
public class TopSearchView extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout rlTopBack;
    private LinearLayout llTopSearch;
    private RelativeLayout rlTopRight;

    private OnTopSearchListener onTopSearchListener;

    public void setOnTopSearchListener(OnTopSearchListener onTopSearchListener) {
        this.onTopSearchListener = onTopSearchListener;
    }

    public TopSearchView(Context context) {
        // Passes a null attribute set to the two-argument constructor, so both paths inflate and
        // bind alike.
        this(context, null);
    }

    public TopSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root adds the layout's children here, so it must come before the
        // findViewById calls.
        LayoutInflater.from(getContext()).inflate(R.layout.top_search_view, this);
        rlTopBack = findViewById(R.id.rlTopBack);
        llTopSearch = findViewById(R.id.llTopSearch);
        rlTopRight = findViewById(R.id.rlTopRight);

        rlTopBack.setOnClickListener(this);
        llTopSearch.setOnClickListener(this);
        rlTopRight.setOnClickListener(this);
    }

    public void setRightVisibility(int visibility) {
        rlTopRight.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        if (onTopSearchListener == null) return;
        // The clicked id picks the callback; a view with none of the three ids is ignored.
        if (view.getId() == R.id.rlTopBack) {
            onTopSearchListener.onBack();
        } else if (view.getId() == R.id.llTopSearch) {
            onTopSearchListener.onSearch();
        } else if (view.getId() == R.id.rlTopRight) {
            onTopSearchListener.onTopRight();
        }
    }

    public interface OnTopSearchListener {
        void onBack();

        void onSearch();

        void onTopRight();
    }
}
