/*
 * Draws three circles side by side, centred in the indicator's bounds, and makes them pulse in
 * turn. Each circle has its own scale factor in scaleFloats, and draw reads all three. The three
 * looping animators from onCreateAnimators each write one of those slots and call postInvalidate,
 * so the next draw picks up the new values.
 */
package cc.norsavio.viewlib.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BallPulseIndicator extends Indicator {

    public final static float SCALE = 1.0f;

    /**
     * Scale factor for each circle, by position. It starts at 1 so the circles are drawn at full
     * size before any animator updates it.
     */
    private float[] scaleFloats = new float[]{SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 5;
        // Example for a 100x60 bound: the radius is (60 - 10) / 6 ≈ 8.33. The left centre is then
        // 50 - (16.67 + 5) ≈ 28.33, which gives centres at 28.33, 50 and 71.67, even about the
        // middle.
        float radius = (Math.min(getWidth(), getHeight()) - circleSpacing*2)/6;
        float x = (getWidth() / 2) - (radius*2 + circleSpacing);
        float y = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x + (radius*2)*i + circleSpacing*i;
            canvas.translate(translateX, y);
            // Scaling happens after the translate, so each circle shrinks about its own centre.
            canvas.scale(scaleFloats[i], scaleFloats[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            // Each cycle shrinks a circle to 30% and back over 750 ms. A repeat count of -1 makes
            // it loop forever, and the staggered 120/240/360 ms start delays make the pulse run
            // from left to right.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
