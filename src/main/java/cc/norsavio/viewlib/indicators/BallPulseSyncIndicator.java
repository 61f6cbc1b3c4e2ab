/*
 * Draws three circles in a row and makes each one bob up and down. Each circle's vertical offset
 * comes from translateYFloats. The three animators from onCreateAnimators write those offsets and
 * request a redraw. They read the width and height when they are created, so the bounce range
 * stays fixed at the size the indicator had then.
 */
package cc.norsavio.viewlib.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BallPulseSyncIndicator extends Indicator {

    /**
     * Vertical centre of each circle. It starts at 0, so the circles sit on the top edge until
     * their animators first run.
     */
    float[] translateYFloats = new float[3];

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Example for a width of 100: the spacing is 20, the radius is (100 - 40) / 6 = 10, and
        // the left centre is 50 - (20 + 20) = 10. That gives centres at 10, 50 and 90.
        float circleSpacing = getWidth()/5;
        float radius = (getWidth() - 2*circleSpacing)/6;
        float x = getWidth() / 2 - (radius*2 + circleSpacing);
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x + (radius*2)*i + circleSpacing*i;
            float translateY = translateYFloats[i];
            canvas.translate(translateX, translateY);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Same radius formula as draw, so each bounce height is exactly one circle diameter.
        float circleSpacing = getWidth()/5;
        float radius = (getWidth() - 2*circleSpacing)/6;
        int[] delays = new int[]{70, 140, 210};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            // The centre moves from half the height up by 2 × radius and back. For a height of 100
            // and a radius of 10, that is 50 → 30 → 50. The 70 ms delays make it a wave.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(getHeight() / 2,
                    getHeight() / 2 - radius*2,
                    getHeight() / 2);
            scaleAnim.setDuration(500);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    translateYFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
