/*
 * Shows a fixed inflated panel with two tappable rows and turns taps on them into album or camera
 * image requests on the listener. The rows are found in initViews and wired in setListener, and
 * onClick tells them apart by view id.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.callback.OnSlideListener;

public class ImageToolbarView extends LinearLayout implements View.OnClickListener {

    private View view;

    private ScrollView svBottomExpandToolbar;

    private RelativeLayout rlToolAlbum;
    private ImageView ivToolAlbum;

    private RelativeLayout rlToolCamera;
    private ImageView ivToolCamera;

    // 工具栏回调
    private OnSlideListener onSlideListener;

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public ImageToolbarView(Context context) {
        this(context, null);
    }

    public ImageToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The null parent drops the layout's root params, so full-size params are set before
        // addView.
        view = LayoutInflater.from(context).inflate(R.layout.image_toolbar_view, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initViews();
        initDatas();
        setViews();
        // Must follow initViews, since it registers clicks on the rows found there.
        setListener();
        addView(view);
    }

    /**
     * Scrolls the panel back to its first row.
     */
    public void setScrollTop() {
        if (svBottomExpandToolbar != null) {
            svBottomExpandToolbar.scrollTo(0, 0);
        }
    }

    private void initViews() {
        svBottomExpandToolbar = (ScrollView) view.findViewById(R.id.svBottomExpandToolbar);
        rlToolAlbum = (RelativeLayout) view.findViewById(R.id.rlToolAlbum);
        ivToolAlbum = (ImageView) view.findViewById(R.id.ivToolAlbum);
        rlToolCamera = (RelativeLayout) view.findViewById(R.id.rlToolCamera);
        ivToolCamera = (ImageView) view.findViewById(R.id.ivToolCamera);
    }

    private void initDatas() {

    }

    private void setViews() {

    }

    private void setListener() {
        rlToolAlbum.setOnClickListener(this);
        rlToolCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until a listener is set, and ids other than the two rows do nothing.
        if (onSlideListener == null) {
            return;
        }
        if (v.getId() == R.id.rlToolAlbum) {
            onSlideListener.selectImageAlbum();
        } else if (v.getId() == R.id.rlToolCamera) {
            onSlideListener.selectImageCamera();
        }
    }
}
