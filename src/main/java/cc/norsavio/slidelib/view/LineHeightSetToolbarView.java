/*
 * Shows a fixed list of line-height multipliers as tappable rows and highlights the one equal to
 * the current element's line height. Each row's tag maps "tv" and "iv" to its label and check
 * icon, and setLineHeight uses that map to restyle rows. onClick parses the tapped label back to a
 * float, highlights that row and sends the value to the listener. setElementAttrs applies an
 * element's value to the rows already built in the constructor.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.callback.OnSlideListener;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineHeightSetToolbarView extends LinearLayout implements View.OnClickListener {

    private View view;

    private ScrollView svBottomExpandToolbar;

    /******************************** 行距 ********************************/
    private LinearLayout llLineHeights;
    /**
     * Candidate multipliers in display order. Row labels are built from them with String.valueOf,
     * so 1f shows as 1.0 and 3.0f as 3.0.
     */
    private List<Float> listLineHeights;
    /**
     * Rows in the same order as listLineHeights; setLineHeight walks this list.
     */
    private List<View> listViews;
    // 页面元素属性
    private ElementAttrsBean elementAttrs;
    // 工具栏回调
    private OnSlideListener onSlideListener;

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * The rows already exist from the constructor, so this only moves the highlight. Passing null
     * leaves the highlight unchanged.
     */
    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;
        setViewAttrs();
    }

    public LineHeightSetToolbarView(Context context) {
        this(context, null);
    }

    public LineHeightSetToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.lineheight_set_toolbar_view, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // initDatas and initViews must both run before setViews, which reads listLineHeights and
        // fills llLineHeights.
        initDatas();
        initViews();
        setViews();
        addView(view);
    }

    private void initDatas() {
        listLineHeights = new ArrayList<>();
        listLineHeights.add(0.8f);
        listLineHeights.add(1f);
        listLineHeights.add(1.15f);
        listLineHeights.add(1.2f);
        listLineHeights.add(1.3f);
        listLineHeights.add(1.5f);
        listLineHeights.add(1.6f);
        listLineHeights.add(1.75f);
        listLineHeights.add(2f);
        listLineHeights.add(2.5f);
        listLineHeights.add(3.0f);
    }

    public void setScrollTop() {
        if (svBottomExpandToolbar != null) {
            svBottomExpandToolbar.scrollTo(0, 0);
        }
    }

    private void initViews() {
        svBottomExpandToolbar = (ScrollView) view.findViewById(R.id.svBottomExpandToolbar);
        llLineHeights = (LinearLayout) view.findViewById(R.id.llLineHeights);
    }

    private void setViews() {
        // Rows are only added here, without clearing llLineHeights, and the constructor is the
        // only caller.
        listViews = new ArrayList<>();

        // 行距
        int length = listLineHeights.size();
        // 15dp in pixels as the base unit. At density 3 the unit is 45, the icon is 45*23/15 =
        // 69px, and the padding is 60px by 39px.
        int unit = (int) DisplayUtils.dp2px(getContext(), 15);
        // 行距框布局
        LayoutParams lineHeightLPs = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 行距选择图标布局
        RelativeLayout.LayoutParams iconRLPs = new RelativeLayout.LayoutParams(unit * 23 / 15, unit * 23 / 15);
        iconRLPs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconRLPs.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout rlLineHeight;
        for (int i = 0; i < length; i++) {
            rlLineHeight = new RelativeLayout(getContext());
            rlLineHeight.setLayoutParams(lineHeightLPs);
            // tv
            TextView lineHeight = new TextView(getContext());
            lineHeight.setText(String.valueOf(listLineHeights.get(i)));
            lineHeight.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
            lineHeight.setTextSize(14);
            // iv
            ImageView iconSelect = new ImageView(getContext());
            iconSelect.setImageResource(R.mipmap.icon_toolbar_select);
            iconSelect.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            iconSelect.setLayoutParams(iconRLPs);
            iconSelect.setVisibility(View.GONE);
            rlLineHeight.setPadding(unit * 20 / 15, unit * 13 / 15, unit * 20 / 15, unit * 13 / 15);
            rlLineHeight.setBackgroundResource(R.drawable.btn_touch_selector);
            Map<String, View> map = new HashMap<String, View>();
            map.put("tv", lineHeight);
            map.put("iv", iconSelect);
            rlLineHeight.setTag(map);
            rlLineHeight.addView(lineHeight);
            rlLineHeight.addView(iconSelect);
            rlLineHeight.setOnClickListener(this);
            llLineHeights.addView(rlLineHeight);
            listViews.add(rlLineHeight);
        }

        // elementAttrs is still null during construction, so this returns without highlighting
        // until setElementAttrs is called.
        setViewAttrs();
    }

    @Override
    public void onClick(View v) {
        if (onSlideListener == null) {
            return;
        }
        if (v.getTag() != null && v.getTag() instanceof Map) {
            Map<String, View> tempMap = (Map<String, View>) v.getTag();
            if (tempMap.containsKey("tv")) {
                TextView tv = (TextView) tempMap.get("tv");
                if (tv != null) {
                    if (!TextUtils.isEmpty(tv.getText())) {
                        // The label was written with String.valueOf of a float, so parsing it back
                        // yields the same float. For example, "1.15" gives 1.15f, which lets
                        // setLineHeight find the tapped row by exact equality.
                        float lineHeight = Float.valueOf(tv.getText().toString());
                        setLineHeight(lineHeight);
                        onSlideListener.setLineHeight(lineHeight);
                    }
                }
            }
        }
    }

    private void setViewAttrs() {
        if (elementAttrs == null || view == null) {
            return;
        }
        setLineHeight(elementAttrs.getLineHeight());
    }

    /**
     * Resets every row to normal weight, the default color and a hidden icon, then marks the rows
     * whose parsed label equals lineHeight exactly. Unlike the font toolbar there is no fallback:
     * a value not in the list, such as 1.4, leaves every row unmarked.
     */
    private void setLineHeight(float lineHeight) {
        int size = listViews.size();
        Map<String, View> map;
        TextView lineHeightTV;
        ImageView ivSelect;
        for (int i = 0; i < size; i++) {
            // Reset per row so the icon test compares only this row's parsed label.
            float height = -1;
            if (listViews.get(i) != null && listViews.get(i).getTag() != null) {
                map = (Map<String, View>) listViews.get(i).getTag();
                if (map != null) {
                    if (map.containsKey("tv")) {
                        lineHeightTV = (TextView) map.get("tv");
                        if (lineHeightTV != null) {
                            lineHeightTV.getPaint().setFakeBoldText(false);
                            lineHeightTV.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                            if (!TextUtils.isEmpty(lineHeightTV.getText())) {
                                height = Float.valueOf(lineHeightTV.getText().toString());
                                if (height == lineHeight) {
                                    lineHeightTV.getPaint().setFakeBoldText(true);
                                    lineHeightTV.setTextColor(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                                }
                            }
                        }
                    }

                    if (map.containsKey("iv")) {
                        ivSelect = (ImageView) map.get("iv");
                        if (ivSelect != null) {
                            ivSelect.setVisibility(View.GONE);
                            if (height == lineHeight) {
                                ivSelect.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }
}
