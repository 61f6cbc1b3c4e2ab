/*
 * Shows a spinning loading indicator that can be swapped for the llNoWifi panel and back. The
 * constructor inflates the layout, looks up the child views, applies the optional iconLoading
 * attribute, wires the panel's click and starts the rotation. setNoWifi hides the loading area and
 * shows the panel. Tapping the panel reverses that swap and calls the registered OnWifiListener so
 * the caller can retry.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cc.norsavio.viewlib.R;

public class LoadingView extends RelativeLayout implements View.OnClickListener {
    private ImageView ivLoading;
    private LinearLayout llNoWifi;
    private OnWifiListener onWifiListener;
    private RotateAnimation rotateAnimation;
    private ImageView ivLoadingIcon;
    private RelativeLayout rlLoading;
    public LoadingView(Context context) {
        this(context, null);
    }
    /**
     * Order matters here. findViewById only finds children once the layout is inflated into this
     * view, and setDatas and setListener use the fields that initViews fills.
     */
    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.loading_view, this);
        initViews();
        setDatas(attrs);
        setListener();
        Loading();
    }

    private void initViews() {
        ivLoading = findViewById(R.id.ivLoading);
        ivLoadingIcon = findViewById(R.id.ivLoadingIcon);
        llNoWifi = findViewById(R.id.llNoWifi);
        rlLoading = findViewById(R.id.rlLoading);
    }
    private void setListener() {
        llNoWifi.setOnClickListener(this);
    }

    private void Loading() {
        if (ivLoading == null) {
            return;
        }
        // The image turns a full 0 to 360 degrees about its own centre (0.5, 0.5 relative to
        // self). Each turn takes 3000 ms at a constant speed and repeats indefinitely.
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(3000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        ivLoading.setAnimation(rotateAnimation);
        rotateAnimation.startNow();
    }

    /**
     * A null attrs comes from the one-argument constructor; the icon then stays as the layout
     * defines it.
     */
    private void setDatas(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LoadingView, 0, 0);
        try {
            // Falls back to icon_loading_ic when the attribute is not set in XML.
            int iconId = a.getResourceId(R.styleable.LoadingView_iconLoading, R.mipmap.icon_loading_ic);
            setLoadingIcon(iconId);
        } finally {
            // Recycling in finally returns the TypedArray even if setLoadingIcon throws.
            a.recycle();
        }
    }

    /**
     * Both views come from the inflated layout; the null checks leave the call a no-op if either
     * id is absent.
     */
    public void setNoWifi() {
        if (rlLoading != null) {
            rlLoading.setVisibility(GONE);
        }
        if (llNoWifi != null) {
            llNoWifi.setVisibility(VISIBLE);
        }
    }

    public void setLoadingIcon(int drawableId) {
        if (ivLoadingIcon != null) {
            ivLoadingIcon.setImageResource(drawableId);
        }
    }

    @Override
    public void onClick(View view) {
        // Only llNoWifi registers this listener, so the id check is what selects the retry action.
        if (view.getId() == R.id.llNoWifi) {
            llNoWifi.setVisibility(GONE);
            rlLoading.setVisibility(VISIBLE);
            // The listener is optional; without one the panels still swap back but nothing is
            // refreshed.
            if (onWifiListener != null) {
                onWifiListener.onRefresh();
            }
        }
    }

    public void setOnWifiListener(OnWifiListener onWifiListener) {
        this.onWifiListener = onWifiListener;
    }

    public interface OnWifiListener {
        void onRefresh();
    }
}
