/*
 * Hosts one Indicator chosen by class name, sizes it to the padded content area and ties its
 * animation to the view's state. Every event that can change that state (an indicator swap, a size
 * change, attaching or a visibility change) ends in updateAnimation, and detaching stops the
 * animation.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import cc.norsavio.viewlib.indicators.Indicator;

/**
 * Draws an Indicator over its whole area and runs its animation while the view is attached, shown
 * and has a size.
 */
public class LoadingIndicatorView extends View {
    private static final String INDICATORS_PACKAGE = "cc.norsavio.viewlib.indicators.";
    private Indicator indicator;
    /**
     * Stored so that an indicator set later gets the same color.
     */
    private int indicatorColor = Color.WHITE;

    public LoadingIndicatorView(Context context) {
        super(context);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        if (indicator != null) {
            indicator.setColor(color);
            invalidate();
        }
    }

    /**
     * @param indicatorName a class name in cc.norsavio.viewlib.indicators, e.g. "BallPulseIndicator",
     *                      or a full class name
     */
    public void setIndicator(String indicatorName) {
        // A name containing a dot counts as a full class name; "BallPulseIndicator" becomes
        // "cc.norsavio.viewlib.indicators.BallPulseIndicator".
        String className = indicatorName.contains(".") ? indicatorName : INDICATORS_PACKAGE + indicatorName;
        try {
            // Needs an accessible no-argument constructor. A missing class, a failed construction
            // or a class that is not an Indicator is logged, and the current indicator stays in
            // place.
            setIndicator((Indicator) Class.forName(className).newInstance());
        } catch (Exception e) {
            Log.e("LoadingIndicatorView", "no indicator " + className, e);
        }
    }

    private void setIndicator(Indicator newIndicator) {
        // The old indicator is stopped and unhooked so it no longer invalidates this view.
        if (indicator != null) {
            indicator.stop();
            indicator.setCallback(null);
        }
        indicator = newIndicator;
        indicator.setColor(indicatorColor);
        // Together with verifyDrawable, this lets the indicator's invalidateSelf redraw the view.
        indicator.setCallback(this);
        // Before layout the width is 0, so the bounds may be empty; onSizeChanged sets them again.
        indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        updateAnimation();
        invalidate();
    }

    private void updateAnimation() {
        if (indicator == null) {
            return;
        }
        if (isAttachedToWindow() && isShown() && getWidth() > 0 && getHeight() > 0) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indicator != null) {
            indicator.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
            updateAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) {
            // Indicator.draw translates by its bounds, so the padding is kept.
            indicator.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (indicator != null) {
            indicator.stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }
}
