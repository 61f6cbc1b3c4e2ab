/*
 * Loading-animation Drawable whose subclasses draw with the shared paint and supply
 * ValueAnimators. The update listeners registered through addUpdateListener change a subclass's
 * state and ask for a redraw. start, stop and isRunning handle those animators as one group. The
 * paint carries the color, alpha and color filter set on the drawable.
 */
package cc.norsavio.viewlib.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the loading indicators: a Drawable that draws itself with one paint inside its bounds and
 * runs the animators its subclass creates. The animators are created on the first start, so a
 * subclass may read getWidth()/getHeight() in onCreateAnimators().
 */
public abstract class Indicator extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept across stop(): stop strips the listeners from the animators, and start attaches them
     * again from this map.
     */
    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    private ArrayList<ValueAnimator> animators;

    public Indicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * The listener is attached when the animators start.
     */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener updateListener) {
        updateListeners.put(animator, updateListener);
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    @Override
    public void draw(Canvas canvas) {
        // Moving the origin to the corner of the bounds lets subclasses draw in coordinates from 0
        // to getWidth().
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        draw(canvas, paint);
        canvas.restore();
    }

    @Override
    public void start() {
        // Built only once; later starts reuse the same animators and their listeners.
        if (animators == null) {
            animators = onCreateAnimators();
        }
        // The set counts as running if any one animator has started, so a partly running set is
        // not restarted.
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            ValueAnimator.AnimatorUpdateListener updateListener = updateListeners.get(animator);
            if (updateListener != null) {
                // Removing the listener first keeps a repeated start from registering it twice.
                animator.removeUpdateListener(updateListener);
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // The listeners are removed before end(), so the jump to the end value does not reach
            // them.
            animator.removeAllUpdateListeners();
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever the alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
