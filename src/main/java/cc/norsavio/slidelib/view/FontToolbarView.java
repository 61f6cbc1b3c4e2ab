/*
 * Builds a bottom toolbar of text-formatting buttons, shows the selected element's formatting by
 * tinting icons and filling labels, and forwards each button press to an OnSlideListener. The
 * constructor inflates the layout, binds its children, sets up the font list and colour palette,
 * builds one round swatch per palette colour, wires click listeners and then adds the inflated
 * layout to this view. setElement decides whether the text-only rows are visible. setElementAttrs
 * and addFonts redraw the whole display through setViewAttrs. onClick tints icons from the stored
 * attributes before calling the listener, and does nothing at all while no listener is set. Icons
 * use three tints: normal, selected and banned.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.callback.OnSlideListener;
import cc.norsavio.utilslib.utils.ColorUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every fixed button and every colour swatch, so onClick tells them
 * apart by view id and, for swatches, by tag.
 */
public class FontToolbarView extends LinearLayout implements View.OnClickListener {
    /**
     * Receives every formatting action. While it is null, onClick ignores all clicks, swatches
     * included.
     */
    private OnSlideListener onSlideListener;
    /**
     * Prefix of each swatch's tag. onClick strips it to get the colour back, so the tag
     * "font-color:#FF3300" yields "#FF3300".
     */
    public static final String FONTCOLORTAG = "font-color:";
    /**
     * Root of the inflated layout. initViews looks up every child in it, and setElementView and
     * setViewAttrs return early while it is null.
     */
    private View view;
    private ScrollView svBottomExpandToolbar;
    private RelativeLayout rlToolBold;
    private ImageView ivToolBold;
    private RelativeLayout rlToolItalic;
    private ImageView ivToolItalic;
    private RelativeLayout rlToolUnderline;
    private ImageView ivToolUnderline;
    private RelativeLayout rlToolStrike;
    private ImageView ivToolStrike;
    private RelativeLayout rlToolAlignLeft;
    private ImageView ivToolAlignLeft;
    private RelativeLayout rlToolAlignCenter;
    private ImageView ivToolAlignCenter;
    private RelativeLayout rlToolAlignRight;
    private ImageView ivToolAlignRight;
    private RelativeLayout rlToolIndent;
    private RelativeLayout rlToolOutdent;
    private RelativeLayout rlToolUnorderCancel;
    private ImageView ivToolUnorderCancel;
    private RelativeLayout rlToolUnorder;
    private ImageView ivToolUnorder;
    private RelativeLayout rlToolUnorderNone;
    private ImageView ivToolUnorderNone;
    private RelativeLayout rlToolUnorderSquare;
    private ImageView ivToolUnorderSquare;
    private RelativeLayout rlToolOrderCancel;
    private ImageView ivToolOrderCancel;
    private RelativeLayout rlToolListNumber;
    private ImageView ivToolListNumber;
    private RelativeLayout rlToolListLetter;
    private ImageView ivToolListLetter;
    private RelativeLayout rlToolListI;
    private ImageView ivToolListI;
    private RelativeLayout rlFontReduce;
    private ImageView ivFontReduce;
    private TextView tvFontSize;
    private RelativeLayout rlFontAdd;
    private RelativeLayout rlFontFace;
    private TextView tvFontFace;
    private RelativeLayout rlFontSpace;
    private RelativeLayout rlFontSpaceReduce;
    private ImageView ivFontSpaceReduce;
    private TextView tvFontSpace;
    private RelativeLayout rlFontSpaceAdd;
    private LinearLayout llFontColors;
    private RelativeLayout rlToolFontColorMore;
    private RelativeLayout rlLineHeight;
    private TextView tvLineHeight;
    private RelativeLayout rlParagraphSpace;
    private RelativeLayout rlParagraphSpaceReduce;
    private ImageView ivParagraphSpaceReduce;
    private TextView tvParagraphSpaceReduce;
    private RelativeLayout rlParagraphSpaceAdd;

    /**
     * Only its type is read, to decide whether the word-space, line-height and paragraph-space
     * rows are shown.
     */
    private ElementBean element;
    /**
     * Known font families. initDatas starts it with one default entry, addFonts appends to it, and
     * setViewAttrs matches the element's font name against it.
     */
    private List<FontBean> listFonts;

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Storing the element re-evaluates at once which rows are visible. Icon tints and labels are
     * not touched here.
     */
    public void setElement(ElementBean element) {
        this.element = element;
        setElementView();
    }

    /**
     * Latest formatting state of the selected element. It is assigned only in setElementAttrs;
     * onClick reads it but does not change it, so a tint set by a click lasts until new attributes
     * arrive.
     */
    private ElementAttrsBean elementAttrs;

    /**
     * Redraws all icons and labels from the new attributes. Passing null keeps the current
     * display, because setViewAttrs returns early.
     */
    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;
        setViewAttrs();
    }

    /**
     * Merges fonts by family name: an incoming font is appended only if no existing entry has an
     * equal, non-empty family. Example: with [default, "Arial"] and input ["Arial", "Serif"], only
     * "Serif" is added. An incoming entry that is null or has an empty family matches nothing, so
     * it is appended. The display is redrawn even when the argument is null.
     */
    public void addFonts(List<FontBean> listFonts) {
        if (listFonts != null) {
            int fontsSize = listFonts.size();
            for (int i = 0; i < fontsSize; i++) {
                // The size is read again for each incoming font, so a family that appears twice in
                // the same input is added only once.
                int size = this.listFonts.size();
                int j = 0;
                for (; j < size; j++) {
                    // This comparison is case-sensitive, while setViewAttrs compares lower-cased
                    // names; "arial" and "Arial" are therefore both kept here.
                    if (listFonts.get(i) != null && this.listFonts.get(j) != null && !TextUtils.isEmpty(listFonts.get(i).getFamily()) && !TextUtils.isEmpty(this.listFonts.get(j).getFamily()) && listFonts.get(i).getFamily().equals(this.listFonts.get(j).getFamily())) {
                        break;
                    }
                }
                if (j == size) {
                    this.listFonts.add(listFonts.get(i));
                }
            }
        }
        setViewAttrs();
    }

    /**
     * Swatch diameter in pixels, converted from 23dp in initDatas. The int cast drops any
     * fractional pixel.
     */
    private int colorSize;
    /**
     * Palette of hex strings in swatch order. Index i here matches index i in listCircleShapViews.
     */
    private List<String> listColors;
    /**
     * One circle per palette colour, in palette order. setFontColor marks the circle that matches
     * the element's colour.
     */
    private List<CircleShapView> listCircleShapViews;

    public FontToolbarView(Context context) {
        this(context, null);
    }

    /**
     * The order of calls matters. initDatas must run before setViews, because setViews reads
     * listColors and colorSize. initViews must run before setViews, because the swatches go into
     * llFontColors. The inflated layout is added last and fills this view.
     */
    public FontToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so the next line sets its layout params explicitly before
        // addView.
        view = LayoutInflater.from(context).inflate(R.layout.font_toolbar_view, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();
        initDatas();
        setViews();
        setListener();
        addView(view);
    }

    /**
     * Scrolls the expandable toolbar back to its top. It does nothing if the scroll view was not
     * found in the layout.
     */
    public void setScrollTop() {
        if (svBottomExpandToolbar != null) {
            svBottomExpandToolbar.scrollTo(0, 0);
        }
    }

    /**
     * 绑定ID
     */
    private void initViews() {
        // Lookups run on the inflated layout, which is not yet attached to this view. An id
        // missing from the layout leaves its field null.
        svBottomExpandToolbar = (ScrollView) view.findViewById(R.id.svBottomExpandToolbar);
        rlToolBold = (RelativeLayout) view.findViewById(R.id.rlToolBold);
        ivToolBold = (ImageView) view.findViewById(R.id.ivToolBold);
        rlToolItalic = (RelativeLayout) view.findViewById(R.id.rlToolItalic);
        ivToolItalic = (ImageView) view.findViewById(R.id.ivToolItalic);
        rlToolUnderline = (RelativeLayout) view.findViewById(R.id.rlToolUnderline);
        ivToolUnderline = (ImageView) view.findViewById(R.id.ivToolUnderline);
        rlToolStrike = (RelativeLayout) view.findViewById(R.id.rlToolStrike);
        ivToolStrike = (ImageView) view.findViewById(R.id.ivToolStrike);
        rlToolAlignLeft = (RelativeLayout) view.findViewById(R.id.rlToolAlignLeft);
        ivToolAlignLeft = (ImageView) view.findViewById(R.id.ivToolAlignLeft);
        rlToolAlignCenter = (RelativeLayout) view.findViewById(R.id.rlToolAlignCenter);
        ivToolAlignCenter = (ImageView) view.findViewById(R.id.ivToolAlignCenter);
        rlToolAlignRight = (RelativeLayout) view.findViewById(R.id.rlToolAlignRight);
        ivToolAlignRight = (ImageView) view.findViewById(R.id.ivToolAlignRight);
        rlToolIndent = (RelativeLayout) view.findViewById(R.id.rlToolIndent);
        rlToolOutdent = (RelativeLayout) view.findViewById(R.id.rlToolOutdent);
        rlToolUnorderCancel = (RelativeLayout) view.findViewById(R.id.rlToolUnorderCancel);
        ivToolUnorderCancel = (ImageView) view.findViewById(R.id.ivToolUnorderCancel);
        rlToolUnorder = (RelativeLayout) view.findViewById(R.id.rlToolUnorder);
        ivToolUnorder = (ImageView) view.findViewById(R.id.ivToolUnorder);
        rlToolUnorderNone = (RelativeLayout) view.findViewById(R.id.rlToolUnorderNone);
        ivToolUnorderNone = (ImageView) view.findViewById(R.id.ivToolUnorderNone);
        rlToolUnorderSquare = (RelativeLayout) view.findViewById(R.id.rlToolUnorderSquare);
        ivToolUnorderSquare = (ImageView) view.findViewById(R.id.ivToolUnorderSquare);
        rlToolOrderCancel = (RelativeLayout) view.findViewById(R.id.rlToolOrderCancel);
        ivToolOrderCancel = (ImageView) view.findViewById(R.id.ivToolOrderCancel);
        rlToolListNumber = (RelativeLayout) view.findViewById(R.id.rlToolListNumber);
        ivToolListNumber = (ImageView) view.findViewById(R.id.ivToolListNumber);
        rlToolListLetter = (RelativeLayout) view.findViewById(R.id.rlToolListLetter);
        ivToolListLetter = (ImageView) view.findViewById(R.id.ivToolListLetter);
        rlToolListI = (RelativeLayout) view.findViewById(R.id.rlToolListI);
        ivToolListI = (ImageView) view.findViewById(R.id.ivToolListI);
        rlFontReduce = (RelativeLayout) view.findViewById(R.id.rlFontReduce);
        ivFontReduce = (ImageView) view.findViewById(R.id.ivFontReduce);
        tvFontSize = (TextView) view.findViewById(R.id.tvFontSize);
        rlFontAdd = (RelativeLayout) view.findViewById(R.id.rlFontAdd);
        rlFontFace = (RelativeLayout) view.findViewById(R.id.rlFontFace);
        tvFontFace = (TextView) view.findViewById(R.id.tvFontFace);
        rlFontSpace = (RelativeLayout) view.findViewById(R.id.rlFontSpace);
        rlFontSpaceReduce = (RelativeLayout) view.findViewById(R.id.rlFontSpaceReduce);
        ivFontSpaceReduce = (ImageView) view.findViewById(R.id.ivFontSpaceReduce);
        tvFontSpace = (TextView) view.findViewById(R.id.tvFontSpace);
        rlFontSpaceAdd = (RelativeLayout) view.findViewById(R.id.rlFontSpaceAdd);
        llFontColors = (LinearLayout) view.findViewById(R.id.llFontColors);
        rlToolFontColorMore = (RelativeLayout) view.findViewById(R.id.rlToolFontColorMore);
        rlLineHeight = (RelativeLayout) view.findViewById(R.id.rlLineHeight);
        tvLineHeight = (TextView) view.findViewById(R.id.tvLineHeight);
        rlParagraphSpace = (RelativeLayout) view.findViewById(R.id.rlParagraphSpace);
        rlParagraphSpaceReduce = (RelativeLayout) view.findViewById(R.id.rlParagraphSpaceReduce);
        ivParagraphSpaceReduce = (ImageView) view.findViewById(R.id.ivParagraphSpaceReduce);
        tvParagraphSpaceReduce = (TextView) view.findViewById(R.id.tvParagraphSpaceReduce);
        rlParagraphSpaceAdd = (RelativeLayout) view.findViewById(R.id.rlParagraphSpaceAdd);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // The list begins with one entry whose family is the same default label that setViewAttrs
        // shows when no family matches.
        listFonts = new ArrayList<>();
        FontBean fontBean = new FontBean();
        fontBean.setFamily("默认字体");
        listFonts.add(fontBean);

        colorSize = (int) DisplayUtils.dp2px(getContext(), 23);
        // Six colours, in swatch order. The first one starts out selected.
        listColors = new ArrayList<>();
        listColors.add("#000000");
        listColors.add("#FF3300");
        listColors.add("#FF7800");
        listColors.add("#FFD900");
        listColors.add("#00AF50");
        listColors.add("#37D9F0");
    }

    /**
     * 设置View
     */
    private void setViews() {
        int colorsSize = listColors.size();
        listCircleShapViews = new ArrayList<>();
        // Every swatch container shares these params: width 0 and weight 1. The row's width is
        // therefore split equally among the six swatches.
        LinearLayout.LayoutParams colorLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        colorLayoutParams.weight = 1;
        for (int i = 0; i < colorsSize; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setBackgroundResource(R.drawable.btn_touch_selector);
            relativeLayout.setLayoutParams(colorLayoutParams);
            // The tag is how onClick recognises a swatch. The container has no id set, so none of
            // the button-id branches match it.
            relativeLayout.setTag(FONTCOLORTAG + listColors.get(i));
            CircleShapView circleShapView = new CircleShapView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(colorSize, colorSize);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            circleShapView.setLayoutParams(layoutParams);
            circleShapView.setPaintColor(Color.parseColor(listColors.get(i)));
            // Until setFontColor runs, only the first swatch is marked selected.
            circleShapView.setSelected(i == 0);
            listCircleShapViews.add(circleShapView);
            relativeLayout.addView(circleShapView);
            relativeLayout.setOnClickListener(this);
            llFontColors.addView(relativeLayout);
        }
        // During construction element and elementAttrs are still null, so both calls return at
        // once.
        setElementView();
        setViewAttrs();
    }

    /**
     * Hides the three text-only rows, then shows them again only when the type equals "text"
     * ignoring case. For example, "TEXT" shows them and "image" hides them. A null element or an
     * empty type leaves visibility as it was.
     */
    private void setElementView() {
        if (view == null || element == null || TextUtils.isEmpty(element.getType())) {
            return;
        }
        rlFontSpace.setVisibility(GONE);
        rlLineHeight.setVisibility(GONE);
        rlParagraphSpace.setVisibility(GONE);
        if (element.getType().toLowerCase().equals("text")) {
            rlFontSpace.setVisibility(VISIBLE);
            rlLineHeight.setVisibility(VISIBLE);
            rlParagraphSpace.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置属性
     */
    private void setViewAttrs() {
        // Each icon is first reset to the normal tint and then set to selected where the
        // attributes say so. This clears highlights left over from the previous element.
        if (elementAttrs == null || view == null) {
            return;
        }
        ivToolBold.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolItalic.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolUnderline.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolStrike.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        // Paragraph-space reduce is reset here because the code further down only ever sets it to
        // banned.
        ivParagraphSpaceReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        resetAlign();
        resetList();
        if (elementAttrs.isBold()) {
            ivToolBold.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }
        if (elementAttrs.isEm()) {
            ivToolItalic.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }
        if (elementAttrs.isUnderline()) {
            ivToolUnderline.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }
        if (elementAttrs.isStrikethrough()) {
            ivToolStrike.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }

        // Align is matched ignoring case. Any other value leaves all three align icons in the
        // normal tint.
        if (!TextUtils.isEmpty(elementAttrs.getAlign())) {
            if (elementAttrs.getAlign().toLowerCase().equals("left")) {
                ivToolAlignLeft.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (elementAttrs.getAlign().toLowerCase().equals("center")) {
                ivToolAlignCenter.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (elementAttrs.getAlign().toLowerCase().equals("right")) {
                ivToolAlignRight.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            }
        }

        // For a bullet list the style type picks the icon: "disc" lights ivToolUnorder, "circle"
        // lights ivToolUnorderNone and "square" lights ivToolUnorderSquare.
        if (elementAttrs.isBulletList() && !TextUtils.isEmpty(elementAttrs.getListStyleType())) {
            if (elementAttrs.getListStyleType().toLowerCase().equals("disc")) {
                ivToolUnorder.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (elementAttrs.getListStyleType().toLowerCase().equals("circle")) {
                ivToolUnorderNone.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (elementAttrs.getListStyleType().toLowerCase().equals("square")) {
                ivToolUnorderSquare.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            }
        }

        if (elementAttrs.isOrderedList() && !TextUtils.isEmpty(elementAttrs.getListStyleType())) {
            if (elementAttrs.getListStyleType().toLowerCase().equals("decimal")) {
                ivToolListNumber.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (elementAttrs.getListStyleType().toLowerCase().equals("lower-alpha")) {
                ivToolListLetter.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (elementAttrs.getListStyleType().toLowerCase().equals("lower-roman")) {
                ivToolListI.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            }
        }

        // Both cancel icons light up only when neither list flag is set and no style type is
        // stored. A style type stored without a list flag lights no list icon at all.
        if (!elementAttrs.isOrderedList() && !elementAttrs.isBulletList() && TextUtils.isEmpty(elementAttrs.getListStyleType())) {
            ivToolUnorderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            ivToolOrderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }
        // Colour is applied before the try block, so it is shown even when size parsing below
        // throws.
        setFontColor(elementAttrs.getColor());

        // Any exception thrown in this block is swallowed and skips every later step in it. For
        // example, Double.valueOf fails on a size with two decimal points, such as "1.2.3px". The
        // word space, line height, paragraph space and font name labels then keep their previous
        // values.
        try {
            ivFontReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
            if (!TextUtils.isEmpty(elementAttrs.getFontsize())) {
                // Everything but digits and the decimal point is removed, so "14px" becomes "14"
                // and "11.5px" becomes "11.5". A value with neither digits nor a decimal point
                // leaves the size label unchanged.
                String fontSize = elementAttrs.getFontsize().replaceAll("[^\\d.]+", "");
                if (!TextUtils.isEmpty(fontSize)) {
                    tvFontSize.setText(fontSize);
                    // A size of 12 or less tints the reduce button as banned, matching onClick,
                    // which sends a reduce only above 12. Example: "12px" gives 12.0, which is
                    // banned; "12.5px" stays enabled.
                    if (Double.valueOf(fontSize) <= 12) {
                        ivFontReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                    }
                }
            }
            // Reset to normal first, so a word space that rose above zero clears a banned tint
            // left from an earlier element.
            ivFontSpaceReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
            // Zero or negative word space bans the reduce button, because the reduce click ignores
            // values that are not above zero.
            if (elementAttrs.getWordSpace() <= 0) {
                ivFontSpaceReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
            }
            tvFontSpace.setText(String.valueOf(elementAttrs.getWordSpace()));

            tvLineHeight.setText(String.valueOf(elementAttrs.getLineHeight()));

            tvParagraphSpaceReduce.setText(String.valueOf(elementAttrs.getParagraphSpace()));
            // Same rule as word space: paragraph space of zero or less bans its reduce button.
            if (elementAttrs.getParagraphSpace() <= 0) {
                ivParagraphSpaceReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
            }

            // The font name is compared with the known families ignoring case. When it matches,
            // the label shows the element's own spelling; otherwise it shows the default label.
            // Example: "arial" matches the family "Arial", and the label shows "arial".
            if (!TextUtils.isEmpty(elementAttrs.getFontname())) {
                boolean flag = false;
                if (listFonts != null && listFonts.size() > 0) {
                    int listFontsSize = listFonts.size();
                    for (int i = 0; i < listFontsSize; i++) {
                        if (listFonts.get(i) != null && !TextUtils.isEmpty(listFonts.get(i).getFamily()) && listFonts.get(i).getFamily().toLowerCase().equals(elementAttrs.getFontname().toLowerCase())) {
                            tvFontFace.setText(elementAttrs.getFontname());
                            flag = true;
                            break;
                        }
                    }
                }
                if (!flag) {
                    tvFontFace.setText("默认字体");
                }
            } else {
                tvFontFace.setText("默认字体");
            }
        } catch (Exception e) {

        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // Swatch containers got their listener in setViews, so only the fixed buttons are wired
        // here.
        rlToolBold.setOnClickListener(this);
        rlToolItalic.setOnClickListener(this);
        rlToolUnderline.setOnClickListener(this);
        rlToolStrike.setOnClickListener(this);
        rlToolAlignLeft.setOnClickListener(this);
        rlToolAlignCenter.setOnClickListener(this);
        rlToolAlignRight.setOnClickListener(this);
        rlToolIndent.setOnClickListener(this);
        rlToolOutdent.setOnClickListener(this);
        rlToolUnorderCancel.setOnClickListener(this);
        rlToolUnorder.setOnClickListener(this);
        rlToolUnorderNone.setOnClickListener(this);
        rlToolUnorderSquare.setOnClickListener(this);
        rlToolOrderCancel.setOnClickListener(this);
        rlToolListNumber.setOnClickListener(this);
        rlToolListLetter.setOnClickListener(this);
        rlToolListI.setOnClickListener(this);
        rlFontReduce.setOnClickListener(this);
        rlFontAdd.setOnClickListener(this);
        rlFontFace.setOnClickListener(this);
        rlFontSpaceReduce.setOnClickListener(this);
        rlFontSpaceAdd.setOnClickListener(this);
        rlToolFontColorMore.setOnClickListener(this);
        rlLineHeight.setOnClickListener(this);
        rlParagraphSpaceReduce.setOnClickListener(this);
        rlParagraphSpaceAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener no icon changes either, since all tinting below happens after this
        // check.
        if (onSlideListener == null) {
            return;
        }
        if (v.getId() == R.id.rlToolBold) {
            // The tint flips from the stored state before the listener is asked to toggle: with
            // isBold true, the icon turns normal. The stored attributes stay as they are, so the
            // flipped tint holds until setElementAttrs is called. Italic, underline and strike
            // follow the same pattern.
            if (elementAttrs != null) {
                if (elementAttrs.isBold()) {
                    ivToolBold.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                } else {
                    ivToolBold.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
            }

            onSlideListener.setBold();
        } else if (v.getId() == R.id.rlToolItalic) {
            if (elementAttrs != null) {
                if (elementAttrs.isEm()) {
                    ivToolItalic.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                } else {
                    ivToolItalic.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
            }

            onSlideListener.setItalic();
        } else if (v.getId() == R.id.rlToolUnderline) {
            if (elementAttrs != null) {
                if (elementAttrs.isUnderline()) {
                    ivToolUnderline.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                } else {
                    ivToolUnderline.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
            }

            onSlideListener.setUnderline();
        } else if (v.getId() == R.id.rlToolStrike) {
            if (elementAttrs != null) {
                if (elementAttrs.isStrikethrough()) {
                    ivToolStrike.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                } else {
                    ivToolStrike.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
            }

            onSlideListener.setStrikethrough();
        } else if (v.getId() == R.id.rlToolAlignLeft) {
            // Clicking the alignment already in effect does nothing. Otherwise all align icons are
            // reset, the chosen one is highlighted and the listener is told. Center and right work
            // the same way.
            if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getAlign()) && elementAttrs.getAlign().toLowerCase().equals("left")) {

            } else {
                resetAlign();
                ivToolAlignLeft.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                onSlideListener.setAlign("left");
            }
        } else if (v.getId() == R.id.rlToolAlignCenter) {
            if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getAlign()) && elementAttrs.getAlign().toLowerCase().equals("center")) {

            } else {
                resetAlign();
                ivToolAlignCenter.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                onSlideListener.setAlign("center");
            }
        } else if (v.getId() == R.id.rlToolAlignRight) {
            if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getAlign()) && elementAttrs.getAlign().toLowerCase().equals("right")) {

            } else {
                resetAlign();
                ivToolAlignRight.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                onSlideListener.setAlign("right");
            }
        } else if (v.getId() == R.id.rlToolIndent) {
            // Indent and outdent have no displayed state, so they go straight to the listener.
            onSlideListener.setIndent();
        } else if (v.getId() == R.id.rlToolOutdent) {
            onSlideListener.setOutdent();
        } else if (v.getId() == R.id.rlToolUnorderCancel) {
            // Clears whichever list kind is active, checking bullet first if both flags are set.
            // With attributes but neither flag set, nothing happens. Without attributes, the list
            // is cleared as a bullet list.
            if (elementAttrs != null) {
                if (elementAttrs.isBulletList()) {
                    resetList();
                    ivToolUnorderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    ivToolOrderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    onSlideListener.setBulletList("");
                } else if (elementAttrs.isOrderedList()) {
                    resetList();
                    ivToolUnorderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    ivToolOrderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    onSlideListener.setOrderList("");
                }
            } else {
                resetList();
                ivToolUnorderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                ivToolOrderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                onSlideListener.setBulletList("");
            }
        } else if (v.getId() == R.id.rlToolUnorder) {
            // If the stored style type is already "disc", ignoring case, the click does nothing.
            // Otherwise the list icons are reset and disc is highlighted and sent. Circle and
            // square behave the same way.
            if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getListStyleType()) && elementAttrs.getListStyleType().toLowerCase().equals("disc")) {

            } else {
                resetList();
                ivToolUnorder.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                onSlideListener.setBulletList("disc");
            }
        } else if (v.getId() == R.id.rlToolUnorderNone) {
            if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getListStyleType()) && elementAttrs.getListStyleType().toLowerCase().equals("circle")) {

            } else {
                resetList();
                ivToolUnorderNone.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                onSlideListener.setBulletList("circle");
            }
        } else if (v.getId() == R.id.rlToolUnorderSquare) {
            if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getListStyleType()) && elementAttrs.getListStyleType().toLowerCase().equals("square")) {

            } else {
                resetList();
                ivToolUnorderSquare.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                onSlideListener.setBulletList("square");
            }
        } else if (v.getId() == R.id.rlToolOrderCancel) {
            // Same logic as the bullet cancel button, except that without attributes the list is
            // cleared as an ordered list.
            if (elementAttrs != null) {
                if (elementAttrs.isBulletList()) {
                    resetList();
                    ivToolUnorderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    ivToolOrderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    onSlideListener.setBulletList("");
                } else if (elementAttrs.isOrderedList()) {
                    resetList();
                    ivToolUnorderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    ivToolOrderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    onSlideListener.setOrderList("");
                }
            } else {
                resetList();
                ivToolUnorderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                ivToolOrderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                onSlideListener.setOrderList("");
            }
        } else if (v.getId() == R.id.rlToolListNumber) {
            // If the stored style type is already "decimal", the click does nothing. Otherwise it
            // is highlighted and sent as an ordered list. Letter and roman work alike.
            if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getListStyleType()) && elementAttrs.getListStyleType().toLowerCase().equals("decimal")) {

            } else {
                resetList();
                ivToolListNumber.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                onSlideListener.setOrderList("decimal");
            }
        } else if (v.getId() == R.id.rlToolListLetter) {
            if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getListStyleType()) && elementAttrs.getListStyleType().toLowerCase().equals("lower-alpha")) {

            } else {
                resetList();
                ivToolListLetter.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                onSlideListener.setOrderList("lower-alpha");
            }
        } else if (v.getId() == R.id.rlToolListI) {
            if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getListStyleType()) && elementAttrs.getListStyleType().toLowerCase().equals("lower-roman")) {

            } else {
                resetList();
                ivToolListI.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                onSlideListener.setOrderList("lower-roman");
            }
        } else if (v.getId() == R.id.rlFontReduce) {
            // With a stored size, a reduce is sent only above 12. Without attributes, or with an
            // empty size, the reduce is sent every time.
            if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getFontsize())) {
                String fontSize = elementAttrs.getFontsize().replaceAll("[^\\d.]+", "");
                // A size with neither digits nor a decimal point sends nothing.
                if (!TextUtils.isEmpty(fontSize)) {
                    if (Double.valueOf(fontSize) > 12) {
                        onSlideListener.setFontReduce();
                    }
                }
            } else {
                onSlideListener.setFontReduce();
            }
        } else if (v.getId() == R.id.rlFontAdd) {
            onSlideListener.setFontAdd();
        } else if (v.getId() == R.id.rlFontFace) {
            onSlideListener.selectFontName();
        } else if (v.getId() == R.id.rlFontSpaceReduce) {
            // Word space never goes below zero here: at 0 the click is ignored. Each step is
            // computed from the stored value. Example: stored 1 makes the label 0, bans the icon
            // and sends 0. A second click before new attributes arrive sends 0 again.
            if (elementAttrs != null && elementAttrs.getWordSpace() > 0) {
                tvFontSpace.setText(String.valueOf(elementAttrs.getWordSpace() - 1));
                if (elementAttrs.getWordSpace() - 1 == 0) {
                    ivFontSpaceReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                }
                onSlideListener.setWordSpace(elementAttrs.getWordSpace() - 1);
            }
        } else if (v.getId() == R.id.rlFontSpaceAdd) {
            // Going up from 0 re-enables the reduce icon. Example: stored 0 makes the label 1, the
            // tint normal, and sends 1.
            if (elementAttrs != null) {
                tvFontSpace.setText(String.valueOf(elementAttrs.getWordSpace() + 1));
                if (elementAttrs.getWordSpace() == 0) {
                    ivFontSpaceReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                }
                onSlideListener.setWordSpace(elementAttrs.getWordSpace() + 1);
            }
        } else if (v.getId() == R.id.rlToolFontColorMore) {
            // Passes the choice of any colour outside the palette to the listener, with the
            // literal argument shown.
            onSlideListener.selectMoreColor("fontsize");
        } else if (v.getId() == R.id.rlLineHeight) {
            onSlideListener.selectLineHeight();
        } else if (v.getId() == R.id.rlParagraphSpaceReduce) {
            // At 0 the click is ignored. Example: stored 1 bans the reduce icon, sets the label to
            // 0 and sends 0.
            if (elementAttrs != null && elementAttrs.getParagraphSpace() > 0) {
                if (elementAttrs.getParagraphSpace() == 1) {
                    ivParagraphSpaceReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                }
                tvParagraphSpaceReduce.setText(String.valueOf(elementAttrs.getParagraphSpace() - 1));
                onSlideListener.setParagraphSpace(elementAttrs.getParagraphSpace() - 1);
            }
        } else if (v.getId() == R.id.rlParagraphSpaceAdd) {
            if (elementAttrs != null) {
                // Going up from 0 restores the normal reduce tint before the label and listener
                // receive the stored value plus one.
                if (elementAttrs.getParagraphSpace() == 0) {
                    ivParagraphSpaceReduce.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                }
                tvParagraphSpaceReduce.setText(String.valueOf(elementAttrs.getParagraphSpace() + 1));
                onSlideListener.setParagraphSpace(elementAttrs.getParagraphSpace() + 1);
            }
        } else if (v.getTag() != null) {
            String tag = v.getTag().toString();
            if (!TextUtils.isEmpty(tag) && tag.startsWith(FONTCOLORTAG)) {
                tag = tag.replace(FONTCOLORTAG, "");
                if (!TextUtils.isEmpty(tag)) {
                    setFontColor(tag);
                    onSlideListener.setFontColor(tag);
                }
            }
        }
    }

    /**
     * Sets all eight list icons, including both cancel icons, back to the normal tint. Callers
     * then highlight the single choice.
     */
    private void resetList() {
        ivToolOrderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolUnorderCancel.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolUnorder.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolUnorderNone.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolUnorderSquare.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolListNumber.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolListLetter.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolListI.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
    }

    /**
     * Sets the three align icons back to the normal tint before one of them is highlighted.
     */
    private void resetAlign() {
        ivToolAlignLeft.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolAlignCenter.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        ivToolAlignRight.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
    }

    /**
     * 设置颜色
     */
    private void setFontColor(String color) {
        // Returns until setViews has built the swatches. The colour is passed through
        // ColorUtils.getHexColor before Color.parseColor, which throws IllegalArgumentException on
        // a string it cannot parse.
        if (listCircleShapViews == null) {
            return;
        }
        if (!TextUtils.isEmpty(color)) {
            color = ColorUtils.getHexColor(color);
        }
        int listCircleShapViewsSize = listCircleShapViews.size();
        // Each swatch is deselected, then any swatch whose paint colour equals the parsed colour
        // is reselected. An empty colour leaves every swatch deselected. A colour that is not in
        // the palette also leaves every swatch deselected.
        for (int i = 0; i < listCircleShapViewsSize; i++) {
            listCircleShapViews.get(i).setSelected(false);
            if (listCircleShapViews.get(i) != null && !TextUtils.isEmpty(color) && listCircleShapViews.get(i).getPaintSelectColor() == Color.parseColor(color)) {
                listCircleShapViews.get(i).setSelected(true);
            }
        }
    }
}
