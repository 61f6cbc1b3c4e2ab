/*
 * Draws a filled circle in one configurable color, sized to the shorter side of the view, with
 * optional overlays. When isSelected is set it adds an outer ring. When isEnabled is set it uses a
 * fixed fill color and adds an inner ring and a diagonal stroke. Color and isSelected come from
 * XML attributes or setters, and each setter triggers a redraw. isColorCloseToWhite switches on an
 * extra outline and a different selection ring for colors within 10 of 255 on every channel.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;
import cc.norsavio.utilslib.utils.DisplayUtils;

public class CircleShapView extends View {

    /**
     * Used as the fill unless isEnabled is set, and as the selection ring color unless it counts
     * as close to white.
     */
    private int mPaintSelectColor = Color.BLACK;// 画笔的颜色
    private boolean isSelected = false;// 是否选中了
    private boolean isEnabled = false;// 是否被选中了

    /**
     * Skips initPaint, so instances created in code start black and unselected until setPaintColor
     * or setSelected is called.
     */
    public CircleShapView(Context context) {
        super(context);
    }

    public CircleShapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    public CircleShapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs);
    }

    /**
     * postInvalidate may be called from any thread, unlike invalidate.
     */
    public void setPaintColor(int color) {
        mPaintSelectColor = color;
        postInvalidate();
    }

    public int getPaintSelectColor() {
        return mPaintSelectColor;
    }

    private void initPaint(Context mContext, AttributeSet attrs) {

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
                R.styleable.CircleShapView);
        this.mPaintSelectColor = typedArray.getColor(
                R.styleable.CircleShapView_paintSelectColor,
                mPaintSelectColor);
        // Only isSelected has an XML attribute; isEnabled changes only through
        // setSelected(boolean, boolean).
        this.isSelected = typedArray.getBoolean(
                R.styleable.CircleShapView_isSelected, isSelected);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);// 设置抗锯齿和渲染效果
        mPaint.setColor(isEnabled ? Color.parseColor("#fcfcfc") : mPaintSelectColor);// 画笔的颜色
        mPaint.setStyle(Paint.Style.FILL);// 设置画笔的风格
        // Example: a 60x40 view gives redius 20, so the fill circle below has radius 11 and is
        // centered at (30, 20).
        float redius = ((getMeasuredWidth() > getMeasuredHeight()) ? getMeasuredHeight()
                : getMeasuredWidth()) / 2f;// 获得长宽的短边，并求取半径
        // The center uses integer division, so it rounds down for odd sizes.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                redius - 9, mPaint);

        float rate=1.2f;
        float cubePadding=0.3f;//让交叉线在视觉上刚刚好

        float lineRaius= redius - 9;//交叉线的总长度是2倍的这个值

        // The stroke width is 1.2dp converted to pixels.
        float lineWidth=DisplayUtils.dp2px(getContext(),rate);

        // A thin outline with a fixed color is drawn at radius redius - 11, just inside the fill
        // edge.
        if (isColorCloseToWhite()) {
            Paint strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(3f);
            strokePaint.setColor(Color.parseColor("#20000000"));
            strokePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                    redius - 11, strokePaint);

        }

        if(isEnabled){//绘制被选中的样式
            Paint darkPaint = new Paint();
            darkPaint.setAntiAlias(true);
            darkPaint.setStrokeWidth(lineWidth);
            darkPaint.setColor(Color.parseColor("#C0000000"));
            darkPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                    redius - 11.5f, darkPaint);

            Paint lightPaint = new Paint();
            lightPaint.setAntiAlias(true);
            lightPaint.setStrokeWidth(lineWidth);
            lightPaint.setColor(Color.parseColor("#C0FF3300"));
            lightPaint.setStyle(Paint.Style.FILL);
            // r is lineRaius / sqrt(2), so the line from (cx - r, cy - r) to (cx + r, cy + r) is 2
            // * lineRaius long. With lineRaius 11, r is about 7.78.
            float r=Float.valueOf(""+Math.sqrt(lineRaius*lineRaius/2));

            // The start x is nudged right by cubePadding, so the line begins slightly inside the
            // exact diagonal.
            canvas.drawLine(getMeasuredWidth() / 2 - r + cubePadding, getMeasuredHeight() / 2 - r,
                    getMeasuredWidth() / 2 + r, getMeasuredHeight() / 2 + r, lightPaint);
        }

        // The ring at redius - 2 lies outside the fill circle. Close-to-white colors use a color
        // resource and a 3px stroke; other colors reuse mPaintSelectColor at 2.5px.
        if (isSelected) {
            Paint choiceDarkPaint = new Paint();
            choiceDarkPaint.setAntiAlias(true);
            choiceDarkPaint.setStrokeWidth(isColorCloseToWhite() ? 3f : 2.5f);
            choiceDarkPaint.setColor(isColorCloseToWhite() ? ContextCompat.getColor(getContext(),
                    R.color.select_tool_icon_color)
                    : mPaintSelectColor);
            choiceDarkPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                    redius - 2, choiceDarkPaint);
        }

        super.onDraw(canvas);
    }

    /**
     * Sets both flags together and redraws once.
     */
    public void setSelected(boolean choice, boolean isEnabled) {
        isSelected = choice;
        this.isEnabled = isEnabled;
        invalidate();
    }

    @Override
    public void setSelected(boolean choice) {
        isSelected = choice;
        invalidate();
    }

    /**
     * 判断传入的颜色是否接近白色（红蓝绿颜色值的差值小于10），如果接近，返回true
     */
    private boolean isColorCloseToWhite() {
        // Alpha is ignored. Example: #FEFEFE has 254 on every channel, within 10 of 255, so it
        // counts as close to white; #CCCCCC, at 204, does not.
        int r = Color.red(mPaintSelectColor);
        int g = Color.green(mPaintSelectColor);
        int b = Color.blue(mPaintSelectColor);
        return Math.abs(255 - r) < 10 && Math.abs(255 - g) < 10 && Math.abs(255 - b) < 10;
    }
}
