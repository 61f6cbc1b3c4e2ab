// Stand-in for MaterialMenu (com.balysv.materialmenu), not served by any registry: a view that draws
// its icon: three bars, or a back arrow.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a fixed dark gray icon with no animation, whatever the attributes say, unlike
 * MaterialMenu, which reads its color and stroke from the view's attributes.
 */
public class MaterialMenuView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MaterialMenuDrawable.IconState state = MaterialMenuDrawable.IconState.BURGER;

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float s = Math.min(w, h) / 2f;
        float cx = w / 2f, cy = h / 2f;
        paint.setStrokeWidth(Math.max(2f, s / 8f));
        switch (state) {
            case ARROW:
                canvas.drawLine(cx - s / 2, cy, cx + s / 2, cy, paint);
                canvas.drawLine(cx - s / 2, cy, cx, cy - s / 2, paint);
                canvas.drawLine(cx - s / 2, cy, cx, cy + s / 2, paint);
                break;
            default:
                for (int i = -1; i <= 1; i++) {
                    canvas.drawLine(cx - s / 2, cy + i * s / 3, cx + s / 2, cy + i * s / 3, paint);
                }
                break;
        }
    }
}
