/*
 * Builds a scrollable list of font-family rows and keeps one of them highlighted. Each row is a
 * RelativeLayout holding a label and a hidden check icon. The list starts with a single default
 * entry. addFonts merges in new families without duplicates and rebuilds every row, and
 * setElementAttrs highlights the row whose label equals the element's font name. Each row's tag
 * maps "tv" and "iv" to its label and icon; setSelectFont uses that map to restyle rows, and
 * onClick uses it to read the tapped family before passing it to the listener.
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
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.callback.OnSlideListener;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontsSelectToolbarView extends LinearLayout implements View.OnClickListener {

    private View view;

    private ScrollView svBottomExpandToolbar;

    /******************************** 字体 ********************************/
    private LinearLayout llFonts;
    /**
     * Font source data. addFonts only appends, so the default entry added in initDatas stays first
     * unless a caller changes the list returned by getListFonts.
     */
    private List<FontBean> listFonts;
    /**
     * Holds the rows built by setViews, in display order. An entry with an empty family gets no
     * row, so indices here need not match listFonts.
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
     * Stores the attributes and immediately re-highlights the matching font row. Passing null
     * keeps the current highlight, because setViewAttrs then returns early.
     */
    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;
        setViewAttrs();
    }

    public List<FontBean> getListFonts() {
        return this.listFonts;
    }

    /**
     * Appends each non-null incoming font whose family is not already present. Families are
     * compared against the list as it grows, so duplicates inside the incoming list are dropped
     * too. Example: current [default, A] plus [A, B, null] gives [default, A, B]. Fonts with empty
     * families are still appended but get no row. The rows are rebuilt even when list is null.
     */
    public void addFonts(List<FontBean> list) {
        if (list != null) {
            int length = list.size();
            for (int i = 0; i < length; i++) {
                int size = listFonts.size();
                int j = 0;
                for (; j < size; j++) {
                    if (list.get(i) != null && listFonts.get(j) != null
                            && !TextUtils.isEmpty(list.get(i).getFamily()) && !TextUtils.isEmpty(listFonts.get(j).getFamily())) {
                        if (list.get(i).getFamily().equals(listFonts.get(j).getFamily())) {
                            break;
                        }
                    }
                }
                // j reaches size only when the loop finished without a break, that is, when no
                // equal family was found.
                if (j == size && list.get(i) != null) {
                    listFonts.add(list.get(i));
                }
            }
        }
        setViews();
    }

    /**
     * Scrolls the panel back to its first row.
     */
    public void setScrollTop() {
        if (svBottomExpandToolbar != null) {
            svBottomExpandToolbar.scrollTo(0, 0);
        }
    }

    public FontsSelectToolbarView(Context context) {
        this(context, null);
    }

    public FontsSelectToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with a null parent drops the layout's root params, so full-size params are set
        // explicitly before the view is added to this layout.
        view = LayoutInflater.from(context).inflate(R.layout.fonts_select_toolbar_view, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // initViews must run before initDatas, because initDatas calls setViews, which fills
        // llFonts.
        initViews();
        initDatas();
        setListener();
        addView(view);
    }

    private void initViews() {
        svBottomExpandToolbar = (ScrollView) view.findViewById(R.id.svBottomExpandToolbar);
        llFonts = (LinearLayout) view.findViewById(R.id.llFonts);
    }

    private void initDatas() {
        listFonts = new ArrayList<>();
        FontBean fontBean = new FontBean();
        fontBean.setFamily("默认字体");
        listFonts.add(fontBean);

        setViews();
    }

    private void setViews() {
        if (view == null) {
            return;
        }
        // Clears both the row list and the container, so repeated calls from addFonts replace
        // every row rather than appending to them.
        listViews = new ArrayList<>();
        llFonts.removeAllViews();
        // 字体
        int length = listFonts.size();
        // Base unit of 15dp in pixels that the sizes below scale. At density 2 the unit is 30, the
        // icon is 30*23/15 = 46px square, and the padding is 40px horizontal and 26px vertical.
        int unit = (int) DisplayUtils.dp2px(getContext(), 15);
        // 字体框布局
        LayoutParams fontLPs = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 字体选择图标布局
        RelativeLayout.LayoutParams iconRLPs = new RelativeLayout.LayoutParams(unit * 23 / 15, unit * 23 / 15);
        iconRLPs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconRLPs.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout rlFont;
        for (int i = 0; i < length; i++) {
            if (!TextUtils.isEmpty(listFonts.get(i).getFamily())) {
                rlFont = new RelativeLayout(getContext());
                rlFont.setLayoutParams(fontLPs);
                // tv
                TextView fontFamily = new TextView(getContext());
                fontFamily.setText(listFonts.get(i).getFamily());
                fontFamily.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                fontFamily.setTextSize(14);
                // iv
                ImageView iconSelect = new ImageView(getContext());
                iconSelect.setImageResource(R.mipmap.icon_toolbar_select);
                iconSelect.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                iconSelect.setLayoutParams(iconRLPs);
                iconSelect.setVisibility(View.GONE);
                rlFont.setPadding(unit * 20 / 15, unit * 13 / 15, unit * 20 / 15, unit * 13 / 15);
                rlFont.setBackgroundResource(R.drawable.btn_touch_selector);
                // The tag map is the only link from a row to its label and icon; setSelectFont and
                // onClick both look them up by these keys.
                Map<String, View> map = new HashMap<String, View>();
                map.put("tv", fontFamily);
                map.put("iv", iconSelect);
                rlFont.setTag(map);
                rlFont.addView(fontFamily);
                rlFont.addView(iconSelect);
                rlFont.setOnClickListener(this);
                llFonts.addView(rlFont);
                listViews.add(rlFont);
            }
        }

        // Reapplies the current element's font so the highlight survives the rebuild.
        setViewAttrs();
    }

    private void setViewAttrs() {
        if (elementAttrs == null || view == null) {
            return;
        }
        setSelectFont(elementAttrs.getFontname());
    }

    /**
     * Restyles every row. Each label is first reset to normal weight and the default color and its
     * icon hidden. Then a row whose label equals fontname is bolded, recolored and shows its icon.
     * family is reset per row so the icon test uses only that row's label.
     */
    private void setSelectFont(String fontname) {
        int size = listViews.size();
        boolean isSelect = false;
        Map<String, View> map;
        TextView fontFamily;
        String family;
        ImageView ivSelect;
        for (int i = 0; i < size; i++) {
            family = "";
            if (listViews.get(i) != null && listViews.get(i).getTag() != null) {
                map = (Map<String, View>) listViews.get(i).getTag();
                if (map != null) {
                    if (map.containsKey("tv")) {
                        fontFamily = (TextView) map.get("tv");
                        if (fontFamily != null) {
                            fontFamily.getPaint().setFakeBoldText(false);
                            fontFamily.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                            if (!TextUtils.isEmpty(fontFamily.getText())) {
                                family = fontFamily.getText().toString();
                                if (family.equals(fontname)) {
                                    fontFamily.getPaint().setFakeBoldText(true);
                                    fontFamily.setTextColor(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                                    isSelect = true;
                                }
                            }
                        }
                    }

                    if (map.containsKey("iv")) {
                        ivSelect = (ImageView) map.get("iv");
                        if (ivSelect != null) {
                            ivSelect.setVisibility(View.GONE);
                            if (family.equals(fontname)) {
                                ivSelect.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }

        // 没有匹配的字体时默认选中第一项
        if (!isSelect && size > 0) {
            Map<String, View> tempMap = (Map<String, View>) listViews.get(0).getTag();
            if (tempMap != null) {
                if (tempMap.containsKey("tv")) {
                    TextView tv = (TextView) tempMap.get("tv");
                    if (tv != null) {
                        tv.getPaint().setFakeBoldText(true);
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    }
                }

                if (tempMap.containsKey("iv")) {
                    ImageView iv = (ImageView) tempMap.get("iv");
                    if (iv != null) {
                        iv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap changes nothing, not even the highlight.
        if (onSlideListener == null) {
            return;
        }
        if (v.getTag() != null && v.getTag() instanceof Map) {
            Map<String, View> tempMap = (Map<String, View>) v.getTag();
            if (tempMap.containsKey("tv")) {
                TextView tv = (TextView) tempMap.get("tv");
                if (tv != null) {
                    if (!TextUtils.isEmpty(tv.getText())) {
                        // The label text is the family itself, so it is used both to move the
                        // highlight and as the value sent to the listener.
                        String family = tv.getText().toString();
                        setSelectFont(family);
                        onSlideListener.setFontName(family);
                    }
                }
            }
        }
    }

    private void setListener() {

    }
}
