/*
 * Empty-state view that inflates an icon and a text into itself. When built from XML, it applies
 * the EmptyView styleable attributes for the text, its size and colour, and the icon with its
 * width and height. The public setters change these parts later. The attribute values pass through
 * the same setters.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

//空数据显示布局
public class EmptyView extends RelativeLayout {

    private ImageView ivEmptyIcon;
    private TextView tvEmptyTxt;

    public EmptyView(Context context) {
        // With null attributes, setDatas returns at once and the layout's own defaults stay.
        this(context,null);
    }

    public EmptyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The layout must be inflated before initViews, since findViewById searches the children
        // added here.
        LayoutInflater.from(getContext()).inflate(R.layout.empty_view, this);
        initViews();
        setDatas(attributeSet);
    }

    private void initViews() {
        ivEmptyIcon = (ImageView)findViewById(R.id.ivEmptyIcon);
        tvEmptyTxt = (TextView)findViewById(R.id.tvEmptyTxt);
    }

    private void setDatas(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.EmptyView, 0, 0);
        try {
            String gainText = a.getString(R.styleable.EmptyView_text);
            // A result of 0 means the attribute was not set, so the size from the layout is kept.
            float gainTextSize = a.getDimension(R.styleable.EmptyView_textSize, 0);
            int gainTextColor = a.getColor(R.styleable.EmptyView_textColor,
                    ContextCompat.getColor(getContext(), R.color.emptyText));
            // A value of 0 means no icon attribute, and the icon is left unchanged.
            int gainIconEmpty = a.getResourceId(R.styleable.EmptyView_iconEmpty, 0);
            float gainIconWidth = a.getDimension(R.styleable.EmptyView_iconWidth, 0);
            float gainIconHeight = a.getDimension(R.styleable.EmptyView_iconHeight, 0);
            if (gainTextSize > 0) {
                // getDimension returns pixels, while TextView.setTextSize(float) takes sp.
                // Dividing by scaledDensity converts them: for example, 30 px at a scaledDensity
                // of 2 gives 15 sp.
                gainTextSize = gainTextSize / getContext().getResources().getDisplayMetrics().scaledDensity;
            }
            setEmptyText(gainText);
            if (gainTextSize > 0) {
                setEmptyTextSize(gainTextSize);
            }
            setEmptyTextColor(gainTextColor);
            if (gainIconEmpty > 0) {
                setEmptyIcon(gainIconEmpty, (int)gainIconWidth, (int)gainIconHeight);
            }
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    public void setEmptyText(String text){
        // Null or empty text leaves the current text in place.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if(tvEmptyTxt != null){
            tvEmptyTxt.setText(text);
        }
    }

    /**
     * The value is in sp, as TextView.setTextSize(float) takes it.
     */
    public void setEmptyTextSize(float textSize){
        if(tvEmptyTxt != null){
            tvEmptyTxt.setTextSize(textSize);
        }
    }

    public void setEmptyTextColor(int color){
        if(tvEmptyTxt != null){
            tvEmptyTxt.setTextColor(color);
        }
    }

    public void setEmptyIcon(int resId, int width, int height){
        if(ivEmptyIcon != null){
            ivEmptyIcon.setImageResource(resId);
            // A width or height of 0 or less, such as a missing attribute, becomes WRAP_CONTENT.
            if (width <= 0) {
                width = LayoutParams.WRAP_CONTENT;
            }
            if (height <= 0) {
                height = LayoutParams.WRAP_CONTENT;
            }
            // New params replace the icon's old ones, so the only margin left is the bottom one
            // set below.
            LinearLayout.LayoutParams imgIconLpst = new LinearLayout.LayoutParams(width, height);
            float dpi = getResources().getDisplayMetrics().densityDpi;
            // About 10dp from densityDpi: at 320 dpi, 320 * 10 / 160 = 20px.
            int bottomMargin = (int) (dpi*10/160);
            imgIconLpst.setMargins(0, 0, 0, bottomMargin);
            ivEmptyIcon.setLayoutParams(imgIconLpst);
        }
    }
}
