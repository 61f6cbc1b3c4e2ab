/*
 * Builds a bottom toolbar for editing one slide element: its fill, border or line color, border
 * style and width, opacity and stacking order, with every change sent to an OnSlideListener. The
 * constructor inflates the layout, looks up its child views and builds two rows of preset color
 * swatches from one shared color list. It then routes every click into the single onClick
 * dispatcher. setElement picks which sections are visible from the element type, and
 * setElementAttrs paints the current values into the controls; for type "line" the line attributes
 * take the place of the border ones. Clicks update the controls locally and report the new value,
 * but never write into the stored attributes, so later clicks keep computing from them until
 * setElementAttrs supplies new ones.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.callback.OnSlideListener;
import cc.norsavio.utilslib.utils.ColorUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图形和图片设置底部弹出层
 */
public class ShapeSetToolbarView extends LinearLayout implements View.OnClickListener {

    /**
     * Root of the inflated layout; every other view field is looked up inside it, and
     * setElementView and setViewAttrs do nothing while it is null.
     */
    private View view;
    private ScrollView svBottomExpandToolbar;              // 设置布局
    private RelativeLayout rlReplaceImageContainer;
    private RelativeLayout rlReplaceImage;                 // 图片-替换图片
    private LinearLayout llBgColorContainer;
    private LinearLayout llBgColors;                       // 图形-背景颜色列表
    private RelativeLayout rlToolBgColorMore;              // 图形-更多背景颜色
    private TextView tvToolColorName;
    private LinearLayout llToolShapeContainer;             // 图形边框设置布局
    private LinearLayout llBorderColors;                   // 图形-边框颜色列表
    private RelativeLayout rlToolBorderColorMore;          // 图形-更多边框颜色
    private TextView tvToolStyleName;
    private RelativeLayout rlToolBorderCancel;             // 图形-边框取消
    private ImageView ivToolBorderCancel;
    private RelativeLayout rlToolBorderSolid;              // 图形-边框实线
    private ImageView ivToolBorderSolid;
    private RelativeLayout rlToolBorderDashed;             // 图形-边框虚线
    private ImageView ivToolBorderDashed;
    private TextView tvToolWidthName;
    private RelativeLayout rlBorderReduce;                 // 图形-边框-减小
    private ImageView ivBorderReduce;
    private TextView tvBorderWidth;                        // 图形-边框-宽度
    private RelativeLayout rlBorderAdd;                    // 图形-边框-增加
    private RelativeLayout rlOpacityContainer;
    private RelativeLayout rlOpacityReduce;                // 图形-透明度-减小
    private ImageView ivOpacityReduce;
    private TextView tvOpacity;                            // 图形-透明度
    private RelativeLayout rlOpacityAdd;                   // 图形-透明度-增加
    private ImageView ivOpacityAdd;
    private RelativeLayout rlToolForward;                  // 图形-向前
    private ImageView ivToolForward;
    private RelativeLayout rlToolFront;                    // 图形-置前
    private ImageView ivToolFront;
    private RelativeLayout rlToolBackward;                 // 图形-向后
    private ImageView ivToolBackward;
    private RelativeLayout rlToolBack;                     // 图形-置后

    /**
     * Computed once in initDatas as 23 dp in pixels and used as both the width and the height of
     * each swatch.
     */
    private int colorSize;                                 // 颜色框大小

    /**
     * Receives every edit; while it is null, onClick returns at once and no control reacts to
     * taps.
     */
    private OnSlideListener onSlideListener;               // 滑动监听器

    private List<String> listColors;                       // 颜色列表
    /**
     * Filled in setViews in the same order as listColors, so index i in each list belongs to the
     * same preset; the background and border rows hold separate swatch objects.
     */
    private List<CircleShapView> listBgCircleShapViews;    // 背景颜色列表
    private List<CircleShapView> listBorderCircleShapViews; // 边框颜色列表

    /**
     * Decides which sections setElementView shows and, when its type is exactly "line", makes the
     * toolbar read and report line attributes instead of border ones.
     */
    private ElementBean element;
    /**
     * Source of the values shown in the controls; this class only reads it and never changes it.
     */
    private ElementAttrsBean elementAttrs;

    /**
     * Prefix put on each background swatch container's tag; onClick strips it to get the color
     * back, e.g. "bg-color:#FF3300" yields "#FF3300".
     */
    public static final String BGCOLORTAG = "bg-color:";   // 背景颜色 tag
    /**
     * Same scheme for the border swatches; the two different prefixes let the shared onClick tell
     * which row was tapped.
     */
    public static final String BORDERCOLORTAG = "border-color:"; // 边框颜色 tag

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Stores the element and at once re-decides which sections are visible; a null element hides
     * every section.
     */
    public void setElement(ElementBean element) {
        this.element = element;
        setElementView();
    }

    /**
     * Stores the attributes and refreshes all controls from them; a null value leaves the controls
     * showing what they showed before.
     */
    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;
        setViewAttrs();
    }

    public ShapeSetToolbarView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: views are found first, initDatas must run before setViews because setViews
     * reads listColors and colorSize, and the listeners are attached last.
     */
    public ShapeSetToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so the root gets no layout params from XML; they are set to
        // MATCH_PARENT here before the root is added to this LinearLayout.
        view = LayoutInflater.from(context).inflate(R.layout.shape_set_toolbar_view, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();
        initDatas();
        setViews();
        setListener();

        addView(view);
    }

    /**
     * 设置滚动为顶部状态
     */
    public void setScrollTop() {
        if(svBottomExpandToolbar != null) {
            // Returns the panel to its first section, for example before it is shown for another
            // element.
            svBottomExpandToolbar.scrollTo(0, 0);
        }
    }

    /**
     * Each id must exist in shape_set_toolbar_view; a missing one leaves its field null, and the
     * later calls made on it without checks would throw NullPointerException.
     */
    private void initViews() {
        svBottomExpandToolbar = view.findViewById(R.id.svBottomExpandToolbar);
        rlReplaceImageContainer = view.findViewById(R.id.rlReplaceImageContainer);
        rlReplaceImage = view.findViewById(R.id.rlReplaceImage);
        llBgColorContainer = view.findViewById(R.id.llBgColorContainer);
        llBgColors = view.findViewById(R.id.llBgColors);
        rlToolBgColorMore = view.findViewById(R.id.rlToolBgColorMore);
        tvToolColorName = view.findViewById(R.id.tvToolColorName);
        llToolShapeContainer = view.findViewById(R.id.llToolShapeContainer);
        llBorderColors = view.findViewById(R.id.llBorderColors);
        rlToolBorderColorMore = view.findViewById(R.id.rlToolBorderColorMore);
        tvToolStyleName = view.findViewById(R.id.tvToolStyleName);
        rlToolBorderCancel = view.findViewById(R.id.rlToolBorderCancel);
        ivToolBorderCancel = view.findViewById(R.id.ivToolBorderCancel);
        rlToolBorderSolid = view.findViewById(R.id.rlToolBorderSolid);
        ivToolBorderSolid = view.findViewById(R.id.ivToolBorderSolid);
        rlToolBorderDashed = view.findViewById(R.id.rlToolBorderDashed);
        ivToolBorderDashed = view.findViewById(R.id.ivToolBorderDashed);
        tvToolWidthName = view.findViewById(R.id.tvToolWidthName);
        rlBorderReduce = view.findViewById(R.id.rlBorderReduce);
        ivBorderReduce = view.findViewById(R.id.ivBorderReduce);
        tvBorderWidth = view.findViewById(R.id.tvBorderWidth);
        rlBorderAdd = view.findViewById(R.id.rlBorderAdd);
        rlOpacityContainer = view.findViewById(R.id.rlOpacityContainer);
        rlOpacityReduce = view.findViewById(R.id.rlOpacityReduce);
        ivOpacityReduce = view.findViewById(R.id.ivOpacityReduce);
        tvOpacity = view.findViewById(R.id.tvOpacity);
        rlOpacityAdd = view.findViewById(R.id.rlOpacityAdd);
        ivOpacityAdd = view.findViewById(R.id.ivOpacityAdd);
        rlToolForward = view.findViewById(R.id.rlToolForward);
        ivToolForward = view.findViewById(R.id.ivToolForward);
        rlToolFront = view.findViewById(R.id.rlToolFront);
        ivToolFront = view.findViewById(R.id.ivToolFront);
        rlToolBackward = view.findViewById(R.id.rlToolBackward);
        ivToolBackward = view.findViewById(R.id.ivToolBackward);
        rlToolBack = view.findViewById(R.id.rlToolBack);
    }

    private void initDatas() {
        // 23 dp converted to pixels for the current screen density.
        colorSize = (int) DisplayUtils.dp2px(getContext(), 23);

        // Preset colors shared by both swatch rows; each string must be in a format
        // Color.parseColor accepts, because setViews parses them without catching errors.
        listColors = new ArrayList<>();
        listColors.add("#00000000");
        listColors.add("#000000");
        listColors.add("#FF3300");
        listColors.add("#FF7800");
        listColors.add("#FFD900");
        listColors.add("#00AF50");
    }

    private void setViews() {
        int size = listColors.size();

        listBgCircleShapViews = new ArrayList<>();
        listBorderCircleShapViews = new ArrayList<>();

        // One LayoutParams instance with width 0 and weight 1 is shared by every container, so the
        // swatches split each row's width equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;

        for (int i = 0; i < size; i++) {
            RelativeLayout rlBgColorContainer = new RelativeLayout(getContext());
            rlBgColorContainer.setBackgroundResource(R.drawable.btn_touch_selector);
            rlBgColorContainer.setLayoutParams(layoutParams);
            // The tag carries the preset color to onClick; it is how a tap on a generated
            // container, which has no id, is told apart from the fixed buttons.
            rlBgColorContainer.setTag(BGCOLORTAG + listColors.get(i));

            CircleShapView circleShapView = new CircleShapView(getContext());
            // A colorSize square centered in its container; the same params object is reused for
            // the matching border swatch below.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(colorSize, colorSize);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            circleShapView.setLayoutParams(relativeParams);
            circleShapView.setPaintColor(Color.parseColor(listColors.get(i)));
            // Only the first preset, index 0, is created with true as the second argument.
            circleShapView.setSelected(false, i == 0);
            listBgCircleShapViews.add(circleShapView);

            rlBgColorContainer.addView(circleShapView);

            // These containers reach onClick only through its final branch, the one that reads
            // tags.
            rlBgColorContainer.setOnClickListener(this);

            llBgColors.addView(rlBgColorContainer);

            RelativeLayout rlBorderColorContainer = new RelativeLayout(getContext());
            rlBorderColorContainer.setBackgroundResource(R.drawable.btn_touch_selector);
            rlBorderColorContainer.setLayoutParams(layoutParams);
            rlBorderColorContainer.setTag(BORDERCOLORTAG + listColors.get(i));

            CircleShapView circleShapView_ = new CircleShapView(getContext());
            circleShapView_.setLayoutParams(relativeParams);
            circleShapView_.setPaintColor(Color.parseColor(listColors.get(i)));
            circleShapView_.setSelected(false, i == 0);
            listBorderCircleShapViews.add(circleShapView_);
            rlBorderColorContainer.addView(circleShapView_);

            rlBorderColorContainer.setOnClickListener(this);

            llBorderColors.addView(rlBorderColorContainer);
        }

        // 设置元素视图
        setElementView();
        // 设置属性
        setViewAttrs();
    }

    /**
     * 设置元素视图
     */
    private void setElementView() {
        // Every section is hidden and the labels and cancel button are put back to their border
        // form first, so changing the element never leaves controls of the previous type showing.
        if(view != null) {
            rlReplaceImageContainer.setVisibility(GONE);
            llBgColorContainer.setVisibility(GONE);
            llToolShapeContainer.setVisibility(GONE);
            rlOpacityContainer.setVisibility(GONE);

            tvToolColorName.setText(R.string.shape_border_color);
            tvToolStyleName.setText(R.string.shape_border_style);
            tvToolWidthName.setText(R.string.shape_border_width);

            rlToolBorderCancel.setVisibility(VISIBLE);

            // "text" and "shape" must match exactly, while "image" and "line" are compared in
            // lower case; any other type, or a null or empty one, keeps every section hidden.
            if (element != null && !TextUtils.isEmpty(element.getType())) {
                if (element.getType().equals("text") || element.getType().equals("shape")) {
                    llBgColorContainer.setVisibility(VISIBLE);
                    llToolShapeContainer.setVisibility(VISIBLE);
                    rlOpacityContainer.setVisibility(VISIBLE);
                } else if (element.getType().toLowerCase().equals("image")) {
                    rlReplaceImageContainer.setVisibility(View.VISIBLE);
                } else if (element.getType().toLowerCase().equals("line")) {
                    // A line reuses the border style section with line labels and without the
                    // no-border option, and gets no fill or opacity controls.
                    tvToolColorName.setText(R.string.shape_line_color);
                    tvToolStyleName.setText(R.string.shape_line_style);
                    tvToolWidthName.setText(R.string.shape_line_width);
                    rlToolBorderCancel.setVisibility(GONE);

                    llToolShapeContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 设置属性
     */
    private void setViewAttrs() {
        // Does nothing while no attributes are set, as during construction, where setViews calls
        // this before any setElementAttrs.
        if (elementAttrs != null) {
            if(view != null) {
                setBgColor(elementAttrs.getFill());

                // Gives the width-reduce icon its normal tint back; it is banned again below if
                // the width is zero or less.
                ivBorderReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));

                // The opacity and style icons go back to the normal tint first, so only the states
                // that apply below end up highlighted or banned.
                resetOpacity();
                resetBorderStyle();

                String lineColor = elementAttrs.getLineColor();
                String lineStyle = elementAttrs.getLineStyle();
                int lineWidth = elementAttrs.getLineWidth();
                // Line attributes are used only for an element whose type is exactly "line"; with
                // no element or any other type, the border attributes are used.
                if (element == null || TextUtils.isEmpty(element.getType()) || !element.getType().equals("line")) {
                    lineColor = elementAttrs.getBorderColor();
                    lineStyle = elementAttrs.getBorderStyle();
                    lineWidth = elementAttrs.getBorderWidth();
                }
                setBorderColor(lineColor);
                // A non-empty style other than solid or dashed highlights no style icon; an empty
                // or null style highlights the no-border icon.
                if (!TextUtils.isEmpty(lineStyle)) {
                    if (lineStyle.toLowerCase().equals("solid")) {
                        ivToolBorderSolid.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    } else if (lineStyle.toLowerCase().equals("dashed")) {
                        ivToolBorderDashed.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    }
                } else {
                    ivToolBorderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
                tvBorderWidth.setText(String.valueOf(lineWidth));

                if(lineWidth <= 0) {
                    ivBorderReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                }

                // The stored opacity is a fraction and is scaled to a whole percent, e.g. 0.456
                // becomes Math.round(45.6) = 46, shown as "0.46".
                setOpacity(Math.round(elementAttrs.getOpacity() * 100));
            }
        }
    }

    private void setListener() {
        // Only the fixed buttons are wired here; the swatch containers got this listener in
        // setViews.
        rlReplaceImage.setOnClickListener(this);
        rlToolBgColorMore.setOnClickListener(this);
        rlToolBorderColorMore.setOnClickListener(this);
        rlToolBorderCancel.setOnClickListener(this);
        rlToolBorderSolid.setOnClickListener(this);
        rlToolBorderDashed.setOnClickListener(this);
        rlBorderReduce.setOnClickListener(this);
        rlBorderAdd.setOnClickListener(this);
        rlOpacityReduce.setOnClickListener(this);
        rlOpacityAdd.setOnClickListener(this);
        rlToolForward.setOnClickListener(this);
        rlToolFront.setOnClickListener(this);
        rlToolBackward.setOnClickListener(this);
        rlToolBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored, including the local updates of icons and text.
        if (onSlideListener == null) {
            return;
        }
        // 图片-替换图片
        if (v.getId() == R.id.rlReplaceImage) {
            onSlideListener.selectImageElement(true);
        }
        // 图形-更多背景颜色
        else if (v.getId() == R.id.rlToolBgColorMore) {
            // The string tells the listener which attribute the extra colors are for; the border
            // button below sends "line" instead of "border" for line elements.
            onSlideListener.selectMoreColor("fill");
        }
        // 图形-更多边框颜色
        else if (v.getId() == R.id.rlToolBorderColorMore) {
            if (element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                onSlideListener.selectMoreColor("line");
            } else {
                onSlideListener.selectMoreColor("border");
            }
        }
        // 图形-不显示边框
        else if (v.getId() == R.id.rlToolBorderCancel) {
            // Acts only when there are no attributes or the stored border style is non-empty, so a
            // tap when already borderless sends nothing; the empty string stands for no border.
            // This branch reads and reports the border style even for line elements.
            if (elementAttrs == null || !TextUtils.isEmpty(elementAttrs.getBorderStyle())) {
                this.resetBorderStyle();
                ivToolBorderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                onSlideListener.setBorderStyle("");
            }
        }
        // 图形-边框实线
        else if (v.getId() == R.id.rlToolBorderSolid) {
            // For a line element the line style is checked and set, otherwise the border style;
            // either way nothing happens when the stored style already equals "solid", while a
            // stored "dashed" or empty style switches to solid.
            if (element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getLineStyle())) {
                    this.resetBorderStyle();
                    ivToolBorderSolid.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    onSlideListener.setLineStyle("solid");
                } else if (!elementAttrs.getLineStyle().equals("solid")) {
                    this.resetBorderStyle();
                    ivToolBorderSolid.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    onSlideListener.setLineStyle("solid");
                }
            } else {
                if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getBorderStyle())) {
                    this.resetBorderStyle();
                    ivToolBorderSolid.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    onSlideListener.setBorderStyle("solid");
                } else if (!elementAttrs.getBorderStyle().equals("solid")) {
                    this.resetBorderStyle();
                    ivToolBorderSolid.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    onSlideListener.setBorderStyle("solid");
                }
            }
        }
        // 图形-边框虚线
        else if (v.getId() == R.id.rlToolBorderDashed) {
            // Same pattern as solid: reset every style icon, highlight dashed and report it, but
            // only when the stored style differs from "dashed".
            if (element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getLineStyle())) {
                    this.resetBorderStyle();
                    ivToolBorderDashed.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    onSlideListener.setLineStyle("dashed");
                } else if (!elementAttrs.getLineStyle().equals("dashed")) {
                    this.resetBorderStyle();
                    ivToolBorderDashed.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    onSlideListener.setLineStyle("dashed");
                }
            } else {
                if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getBorderStyle())) {
                    this.resetBorderStyle();
                    ivToolBorderDashed.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    onSlideListener.setBorderStyle("dashed");
                } else if (!elementAttrs.getBorderStyle().equals("dashed")) {
                    this.resetBorderStyle();
                    ivToolBorderDashed.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    onSlideListener.setBorderStyle("dashed");
                }
            }
        }
        // 图形-边框-减小
        else if (v.getId() == R.id.rlBorderReduce) {
            // Width never goes below 0, and a tap at 0 is ignored. Going from 1 to 0 bans the
            // reduce icon, e.g. a stored 1 shows "0" and reports 0. Line widths are also reported
            // through setBorderWidth.
            if (element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                if (elementAttrs != null &&
                        elementAttrs.getLineWidth() > 0) {
                    if((elementAttrs.getLineWidth() - 1) == 0) {
                        ivBorderReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                    }

                    tvBorderWidth.setText(String.valueOf(elementAttrs.getLineWidth() - 1));

                    onSlideListener.setBorderWidth(elementAttrs.getLineWidth() - 1);
                }
            } else {
                if (elementAttrs != null && elementAttrs.getBorderWidth() > 0) {
                    if((elementAttrs.getBorderWidth() - 1) == 0) {
                        ivBorderReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                    }

                    tvBorderWidth.setText(String.valueOf(elementAttrs.getBorderWidth() - 1));

                    onSlideListener.setBorderWidth(elementAttrs.getBorderWidth() - 1);
                }
            }
        }
        // 图形-边框-增加
        else if (v.getId() == R.id.rlBorderAdd) {
            // No upper limit here: the stored width plus one is shown and reported. Leaving 0
            // gives back the normal tint of the reduce icon that was banned at zero.
            if (element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                if(elementAttrs != null) {
                    tvBorderWidth.setText(String.valueOf(elementAttrs.getLineWidth() + 1));

                    if(elementAttrs.getLineWidth() == 0) {
                        ivBorderReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                    }

                    onSlideListener.setBorderWidth(elementAttrs.getLineWidth() + 1);
                }
            } else {
                if (elementAttrs != null) {
                    tvBorderWidth.setText(String.valueOf(elementAttrs.getBorderWidth() + 1));

                    if(elementAttrs.getBorderWidth() == 0) {
                        ivBorderReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                    }

                    onSlideListener.setBorderWidth(elementAttrs.getBorderWidth() + 1);
                }
            }
        }
        // 图形-透明度-减小
        else if (v.getId() == R.id.rlOpacityReduce) {
            // Opacity is handled in whole percent: e.g. a stored 0.46 gives 46, and one tap shows
            // "0.45" and reports the integer 45, not a fraction.
            if (elementAttrs != null) {
                int opacity = Math.round(elementAttrs.getOpacity() * 100);
                if(opacity > 0) {
                    // Both icons are un-banned first, so stepping down from 100 frees the add
                    // icon; setOpacity then bans reduce if the result is 0.
                    resetOpacity();

                    opacity = opacity - 1;

                    setOpacity(opacity);

                    onSlideListener.setOpacity(opacity);
                }
            }
        }
        // 图形-透明度-增加
        else if (v.getId() == R.id.rlOpacityAdd) {
            if (elementAttrs != null) {
                int opacity = Math.round(elementAttrs.getOpacity() * 100);
                // Capped at 100, where a tap is ignored; e.g. 99 becomes 100, shown as "1.0" with
                // the add icon banned.
                if(opacity < 100) {
                    resetOpacity();

                    opacity = opacity+1;

                    setOpacity(opacity);

                    onSlideListener.setOpacity(opacity);
                }
            }
        }
        // 图形-向前
        else if (v.getId() == R.id.rlToolForward) {
            // The four order buttons only send a direction string; no local state changes.
            onSlideListener.orderElement("up");
        }
        // 图形-置前
        else if (v.getId() == R.id.rlToolFront) {
            onSlideListener.orderElement("top");
        }
        // 图形-向后
        else if (v.getId() == R.id.rlToolBackward) {
            onSlideListener.orderElement("down");
        }
        // 图形-置后
        else if (v.getId() == R.id.rlToolBack) {
            onSlideListener.orderElement("bottom");
        }
        // 图形-预设颜色选择
        else if (v.getTag() != null) {
            // Reached only by views whose id matched none of the branches above, which here are
            // the swatch containers tagged in setViews.
            String tag = v.getTag().toString();
            if(!TextUtils.isEmpty(tag)) {
                if(tag.startsWith(BGCOLORTAG)) {
                    // Removing the prefix leaves the preset color string; the swatch row is
                    // updated locally before the listener is told.
                    tag = tag.replace(BGCOLORTAG, "");
                    if(!TextUtils.isEmpty(tag)) {
                        setBgColor(tag);
                        onSlideListener.setFill(tag);
                    }
                } else if(tag.startsWith(BORDERCOLORTAG)) {
                    tag = tag.replace(BORDERCOLORTAG, "");
                    if(!TextUtils.isEmpty(tag)) {
                        setBorderColor(tag);
                        // Border swatches report a line color for line elements and a border color
                        // otherwise, matching the choice made in setViewAttrs.
                        if (element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                            onSlideListener.setLineColor(tag);
                        } else {
                            onSlideListener.setBorderColor(tag);
                        }
                    }
                }
            }
        }
    }

    /**
     * 重置透明度按钮选中状态
     */
    private void resetOpacity() {
        // Only clears tints; setOpacity, called afterwards, bans again whichever end the value has
        // reached.
        ivOpacityReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivOpacityAdd.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
    }

    /**
     * 设置透明度按钮状态
     * @param opacity
     */
    private void setOpacity(int opacity) {
        // Turns a percent into decimal text without floating point: 0 or less shows "0" and bans
        // reduce, 100 shows "1.0" and bans add, 45 shows "0.45", 50 drops the trailing zero to
        // "0.5", and 5 shows "0.05". It never removes a ban, so callers reset the icons first.
        if(opacity <= 0) {
            tvOpacity.setText("0");

            ivOpacityReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
        } else if(opacity == 100) {
            ivOpacityAdd.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));

            tvOpacity.setText("1.0");
        } else if(opacity >= 10) {
            if((opacity%10) > 0) {
                tvOpacity.setText("0."+opacity);
            } else {
                tvOpacity.setText("0."+(opacity/10));
            }
        } else {
            tvOpacity.setText("0.0"+opacity);
        }
    }

    /**
     * 重置边框勾选状态
     */
    private void resetBorderStyle() {
        // Returns all three style icons to the normal tint; callers then highlight the one that
        // applies.
        ivToolBorderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolBorderSolid.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolBorderDashed.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
    }

    /**
     * 设置背景颜色选择
     * @param color
     */
    private void setBgColor(String color) {
        if (listBgCircleShapViews != null) {
            if(!TextUtils.isEmpty(color)) {
                // The color goes through ColorUtils.getHexColor before it is compared with each
                // swatch.
                color = ColorUtils.getHexColor(color);
            }
            int size = listBgCircleShapViews.size();
            for (int i = 0; i < size; i++) {
                // Each swatch is deselected first, so only matching ones end up selected; a null
                // or empty color leaves them all deselected.
                listBgCircleShapViews.get(i).setSelected(false);
                if (listBgCircleShapViews.get(i) != null &&
                        !TextUtils.isEmpty(color) &&
                        listBgCircleShapViews.get(i).getPaintSelectColor() == Color.parseColor(color)) {
                    // Reached only when the swatch's color equals Color.parseColor of the
                    // normalized string, which throws IllegalArgumentException if the string is
                    // not a format it accepts.
                    listBgCircleShapViews.get(i).setSelected(true);
                }
            }
        }
    }

    /**
     * 设置边框颜色选择
     * @param color
     */
    private void setBorderColor(String color) {
        // Same matching as setBgColor, applied to the border row of swatches.
        if (listBorderCircleShapViews != null) {
            if(!TextUtils.isEmpty(color)) {
                color = ColorUtils.getHexColor(color);
            }
            int size = listBorderCircleShapViews.size();
            for (int i = 0; i < size; i++) {
                listBorderCircleShapViews.get(i).setSelected(false);
                if (listBorderCircleShapViews.get(i) != null &&
                        !TextUtils.isEmpty(color) &&
                        listBorderCircleShapViews.get(i).getPaintSelectColor() == Color.parseColor(color)) {
                    listBorderCircleShapViews.get(i).setSelected(true);
                }
            }
        }
    }
}
