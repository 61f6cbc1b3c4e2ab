/*
 * Builds a title bar by inflating a layout into this RelativeLayout. The bar has a back area on
 * one side, a title text, and a "more" area that shows either a text or an icon. The constructor
 * runs four steps in a fixed order: inflate, look up the child views, apply XML attributes, then
 * attach click handling. The public setters work on the same child-view fields and can be called
 * later to change the bar. Clicks on the back and more areas go to one optional listener.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

public class TopTitleView extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout rlAppTitle;
    private RelativeLayout rlAppBack;
    private ImageView ivAppBack;
    private TextView tvAppTitle;
    private RelativeLayout rlAppMore;
    private TextView tvAppMore;
    private ImageView ivAppMore;

    /**
     * The listener can be set or replaced at any time; onClick reads it when a click happens, so
     * clicks before it is set are ignored.
     */
    public void setOnTopTitleListener(OnTopTitleListener onTopTitleListener) {
        this.onTopTitleListener = onTopTitleListener;
    }

    private OnTopTitleListener onTopTitleListener;

    /**
     * Uses the Paint's fake-bold flag, so the title looks bold without a bold typeface; this class
     * offers no call that turns it off again.
     */
    public void setFakeBoldTitle() {
        if (tvAppTitle != null) {
            tvAppTitle.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * A null or empty title is ignored and the current text stays, so this cannot clear the title.
     */
    public void setAppTitle(String title) {
        if (TextUtils.isEmpty(title))
            return;
        if (tvAppTitle != null) {
            tvAppTitle.setText(title);
        }
    }

    /**
     * TextView.setTextSize(float) reads the value as sp, which is why setDatas converts pixel
     * dimensions before calling this.
     */
    public void setAppTitleSize(float textSize) {
        if (tvAppTitle != null) {
            tvAppTitle.setTextSize(textSize);
        }
    }

    public void setAppTitleColor(int textColor) {
        if (tvAppTitle != null) {
            tvAppTitle.setTextColor(textColor);
        }
    }

    public void setAppTitleBackground(int bgcolor) {
        if (rlAppTitle != null) {
            rlAppTitle.setBackgroundColor(bgcolor);
        }
    }

    /**
     * Tints the back and more icons with the same color, so they cannot be tinted separately here.
     */
    public void setIconColor(int color) {
        if (ivAppBack != null) {
            ivAppBack.setColorFilter(color);
        }
        if (ivAppMore != null) {
            ivAppMore.setColorFilter(color);
        }
    }

    public void setIconAppBack(int resId) {
        if (ivAppBack != null) {
            ivAppBack.setImageResource(resId);
        }
    }

    /**
     * The more area shows only one child: this shows the icon and hides the text, and setAppMore
     * does the reverse, so whichever is called last decides.
     */
    public void setIconAppMore(int resId) {
        if (ivAppMore != null) {
            ivAppMore.setImageResource(resId);
            ivAppMore.setVisibility(VISIBLE);
        }
        if (tvAppMore != null) {
            tvAppMore.setVisibility(GONE);
        }
        if (rlAppMore != null) {
            rlAppMore.setVisibility(VISIBLE);
        }
    }

    /**
     * A null or empty string returns early and leaves the more area as it was.
     */
    public void setAppMore(String more) {
        if (TextUtils.isEmpty(more))
            return;
        if (tvAppMore != null) {
            tvAppMore.setText(more);
            tvAppMore.setVisibility(VISIBLE);
        }
        if (ivAppMore != null) {
            ivAppMore.setVisibility(GONE);
        }
        if (rlAppMore != null) {
            rlAppMore.setVisibility(VISIBLE);
        }
    }

    public void setAppMoreSize(float textSize) {
        if (tvAppMore != null) {
            tvAppMore.setTextSize(textSize);
        }
    }
    public void setAppMoreColor(int textColor) {
        if (tvAppMore != null) {
            tvAppMore.setTextColor(textColor);
        }
    }

    public TopTitleView(Context context) {
        this(context, null);
    }

    /**
     * Inflation must come first because initViews finds the children inside the inflated layout;
     * setDatas and setListener then use the fields that initViews filled.
     */
    public TopTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.app_top_title_view, this);

        initViews();

        setDatas(attrs);

        setListener();
    }

    /**
     * The more area and both of its children start GONE, so they stay hidden unless an attribute
     * or a setter turns them on.
     */
    private void initViews() {
        rlAppTitle = findViewById(R.id.rlAppTitle);
        rlAppBack = findViewById(R.id.rlAppBack);
        ivAppBack = findViewById(R.id.ivAppBack);
        tvAppTitle = findViewById(R.id.tvAppTitle);

        rlAppMore = findViewById(R.id.rlAppMore);
        tvAppMore = findViewById(R.id.tvAppMore);
        ivAppMore = findViewById(R.id.ivAppMore);
        Log.e("initViews", (rlAppMore != null) + "---" + (tvAppMore != null));
        // These calls use the fields without a null check, so the layout must contain these ids.
        rlAppMore.setVisibility(GONE);
        tvAppMore.setVisibility(GONE);
        ivAppMore.setVisibility(GONE);
    }

    /**
     * A null AttributeSet (the code-only constructor) skips all styling and keeps the inflated
     * layout's defaults.
     */
    private void setDatas(AttributeSet attrs) {
        if (attrs == null)
            return;
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TopTitleView,
                0, 0);

        try {
            String title = a.getString(R.styleable.TopTitleView_title);
            String more = a.getString(R.styleable.TopTitleView_more);
            Boolean isBold = a.getBoolean(R.styleable.TopTitleView_titleBold, false);
            int bgColor = a.getColor(R.styleable.TopTitleView_bgcolor, ContextCompat.getColor(getContext(), R.color.titleBlack));
            float titleSize = a.getDimension(R.styleable.TopTitleView_titleSize, 0);
            float moreSize = a.getDimension(R.styleable.TopTitleView_moreSize, 0);
            int iconColor = a.getColor(R.styleable.TopTitleView_iconColor, ContextCompat.getColor(getContext(), R.color.titleBlack));
            int titleColor = a.getColor(R.styleable.TopTitleView_titleColor, ContextCompat.getColor(getContext(), R.color.titleBlack));
            int moreColor = a.getColor(R.styleable.TopTitleView_moreColor, ContextCompat.getColor(getContext(), R.color.titleMore));
            int icoBack_id = a.getResourceId(R.styleable.TopTitleView_iconBack, R.mipmap.icon_back);
            // -1 means no more icon was given; only a positive id is applied at the end.
            int icoMore_id = a.getResourceId(R.styleable.TopTitleView_iconMore, -1);

            // getDimension returns pixels, and dividing by scaledDensity gives sp for setTextSize;
            // for example, 36px at scaledDensity 2 becomes 18sp. A value of 0 means unset and
            // keeps the layout size.
            if (titleSize > 0)
                titleSize = titleSize / getContext().getResources().getDisplayMetrics().scaledDensity;
            if (moreSize > 0)
                moreSize = moreSize / getContext().getResources().getDisplayMetrics().scaledDensity;

            if (!TextUtils.isEmpty(title)) setAppTitle(title);

            // If both "more" and "iconMore" are set, the icon is applied later and hides this
            // text.
            if (!TextUtils.isEmpty(more)) setAppMore(more);

            if (isBold) setFakeBoldTitle();

            setAppTitleBackground(bgColor);

            setAppTitleColor(titleColor);

            setAppMoreColor(moreColor);

            if (titleSize > 0) {
                setAppTitleSize(titleSize);
            }

            setIconColor(iconColor);
            // The back icon is always set, falling back to icon_back when the attribute is
            // missing.
            setIconAppBack(icoBack_id);
            if (icoMore_id > 0) {
                setIconAppMore(icoMore_id);
            }
            if (moreSize > 0) {
                setAppMoreSize(moreSize);
            }

        } finally {
            // Recycling in finally releases the TypedArray even if an attribute lookup throws.
            a.recycle();
        }
    }

    private void setListener() {
        rlAppBack.setOnClickListener(this);
        rlAppMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (onTopTitleListener == null) return;
        // Picks the callback by view id; clicks from any other view are ignored.
        if (view.getId() == R.id.rlAppBack) {
            onTopTitleListener.onAppBack();
        } else if (view.getId() == R.id.rlAppMore) {
            onTopTitleListener.onAppMore();
        }
    }

    public interface OnTopTitleListener {
        void onAppBack();

        void onAppMore();
    }

}
