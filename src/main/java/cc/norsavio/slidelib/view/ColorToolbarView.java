/*
 * Builds a grid color picker from two fixed palettes, laying each out in rows of COLORCOLNUM
 * equal-width cells. Each cell holds a CircleShapView swatch and is tagged "color:" plus its hex
 * string. TAG decides which element attribute is edited: font color, fill ("bg-color:") or border
 * color, where line elements use their line color instead. setElementAttrs and setTAG refresh the
 * highlighted swatch through setViewAttrs and setColor. A click highlights the tapped swatch and
 * reports its color to OnSlideListener only when it differs, ignoring case, from the element's
 * current value.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.callback.OnSlideListener;
import cc.norsavio.utilslib.utils.ColorUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorToolbarView extends LinearLayout implements View.OnClickListener{

    /**
     * Prefix of every cell tag. onClick handles only tags that start with it, and strips it to get
     * the color string.
     */
    private static final String COLORTAG = "color:";
    /**
     * Cells per row. A short last row is padded with blank cells.
     */
    private static final int COLORCOLNUM = 7;
    /**
     * Defaults to font-color mode. setViewAttrs matches TAG with equals, while onClick uses
     * startsWith.
     */
    private String TAG = "font-color:";

    private View view;
    private ScrollView svBottomExpandToolbar;
    private LinearLayout llCommonColors;
    private LinearLayout llStandardColors;
    private OnSlideListener onSlideListener;
    /**
     * Only its type is read. setElement does not refresh the highlight, so call it before setTAG
     * or setElementAttrs when editing a line's border.
     */
    private ElementBean element;

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    private List<String> listStandardColors;
    private List<String> listCommonColors;

    /**
     * Row height: 45dp in pixels, truncated to int.
     */
    private int viewHeight;
    /**
     * Swatch width and height: 23dp in pixels.
     */
    private int colorSize;

    /**
     * Filled by setViews in palette order and scanned by setColor to mark the matching swatch.
     */
    private List<CircleShapView> listCommonCircleShapViews;
    private List<CircleShapView> listStandardCircleShapViews;
    private ElementAttrsBean elementAttrs;

    /**
     * Changing the mode re-reads which attribute to highlight.
     */
    public void setTAG(String TAG){
        this.TAG=TAG;
        setViewAttrs();
    }

    public void setElement(ElementBean element) {
        this.element = element;
    }

    /**
     * Setting new attributes immediately re-highlights the swatch that matches the current TAG.
     */
    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs=elementAttrs;
        setViewAttrs();
    }

    public ColorToolbarView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: initViews finds the containers, initDatas fills the palettes, and setViews
     * builds the grid from both. The layout gets MATCH_PARENT params because it was inflated
     * without a parent.
     */
    public ColorToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.color_toolbar_view, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initViews();
        initDatas();
        setViews();
        addView(view);
    }

    /**
     * Does nothing if the layout has no svBottomExpandToolbar.
     */
    public void setScrollTop(){
        if(svBottomExpandToolbar!=null) {
            svBottomExpandToolbar.scrollTo(0, 0);
        }
    }

    private void initViews(){
        svBottomExpandToolbar = (ScrollView) view.findViewById(R.id.svBottomExpandToolbar);
        llCommonColors = (LinearLayout) view.findViewById(R.id.llCommonColors);
        llStandardColors = (LinearLayout) view.findViewById(R.id.llStandardColors);
    }

    private void initDatas(){
        viewHeight= (int) DisplayUtils.dp2px(getContext(),45f);
        colorSize= (int) DisplayUtils.dp2px(getContext(),23f);
        // 14 standard colors, which form two rows of seven.
        listStandardColors = new ArrayList<>();
        listStandardColors.add("#C21401");
        listStandardColors.add("#FF7800");
        listStandardColors.add("#90CF5B");
        listStandardColors.add("#37D9F0");
        listStandardColors.add("#7031F8");
        listStandardColors.add("#800000");
        listStandardColors.add("#FFFFFF");

        listStandardColors.add("#FF3300");
        listStandardColors.add("#FFD900");
        listStandardColors.add("#00AF50");
        listStandardColors.add("#0D94FC");
        listStandardColors.add("#021F61");
        listStandardColors.add("#808080");
        listStandardColors.add("#000000");

        // 35 common colors, which form five full rows of seven.
        listCommonColors = new ArrayList<>();
        listCommonColors.add("#FFC5FC");
        listCommonColors.add("#FFFFCC");
        listCommonColors.add("#E7F4DB");
        listCommonColors.add("#C1F9FF");
        listCommonColors.add("#E5D6EB");
        listCommonColors.add("#F4DEE7");
        listCommonColors.add("#FEFEFE");

        listCommonColors.add("#FF66CC");
        listCommonColors.add("#FFFF9B");
        listCommonColors.add("#8FF6CA");
        listCommonColors.add("#93E8F9");
        listCommonColors.add("#B185C4");
        listCommonColors.add("#D66666");
        listCommonColors.add("#CCCCCC");

        listCommonColors.add("#FF3399");
        listCommonColors.add("#FFEF25");
        listCommonColors.add("#8FD788");
        listCommonColors.add("#38E8F9");
        listCommonColors.add("#A878BE");
        listCommonColors.add("#9A4747");
        listCommonColors.add("#8A8A8A");

        listCommonColors.add("#FF4417");
        listCommonColors.add("#FFAD34");
        listCommonColors.add("#01C05E");
        listCommonColors.add("#0EAAF8");
        listCommonColors.add("#7046F2");
        listCommonColors.add("#9A3A03");
        listCommonColors.add("#484848");

        listCommonColors.add("#C3020A");
        listCommonColors.add("#FF5D0A");
        listCommonColors.add("#006640");
        listCommonColors.add("#0C3ACC");
        listCommonColors.add("#032C71");
        listCommonColors.add("#801212");
        listCommonColors.add("#181818");

    }

    private void setViews(){

        listStandardCircleShapViews=new ArrayList<>();
        listCommonCircleShapViews=new ArrayList<>();

        //设置标准颜色
        int standardRow=listStandardColors.size()/COLORCOLNUM + (listStandardColors.size()%COLORCOLNUM>0?1:0);
        String standardTAG;
        // One params object is shared by every row and another by every cell. Width 0 with weight
        // 1 splits each row into COLORCOLNUM equal cells.
        LinearLayout.LayoutParams linearLayoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,viewHeight);
        LinearLayout.LayoutParams relativeLayoutParams=new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        relativeLayoutParams.weight=1;
        // Ceiling division sets standardRow: 14 / 7 gives 2 rows, while 15 would give 3 rows with
        // six blank cells.
        for(int i=0;i<standardRow;i++){
            LinearLayout oneLLColors = new LinearLayout(getContext());
            oneLLColors.setLayoutParams(linearLayoutParams);
            oneLLColors.setOrientation(LinearLayout.HORIZONTAL);
            for(int j=0;j<COLORCOLNUM;j++){
                RelativeLayout relativeLayout=new RelativeLayout(getContext());
                relativeLayout.setLayoutParams(relativeLayoutParams);
                // Palette index for row i, column j; for example row 1, column 2 is index 9. Cells
                // past the end of the list stay blank, with no tag, background or click listener.
                if(i*COLORCOLNUM+j<listStandardColors.size()){
                    relativeLayout.setBackgroundResource(R.drawable.btn_touch_selector);
                    standardTAG=COLORTAG+listStandardColors.get(i*COLORCOLNUM+j);
                    relativeLayout.setTag(standardTAG);
                    CircleShapView componentLeft = new CircleShapView(getContext());
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(colorSize, colorSize);
                    rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                    componentLeft.setLayoutParams(rl);
                    // The swatch color is parsed from the same string used in the tag, so setColor
                    // can match by the parsed int.
                    componentLeft.setPaintColor(Color.parseColor(listStandardColors.get(i*COLORCOLNUM+j)));
                    listStandardCircleShapViews.add(componentLeft);
                    relativeLayout.addView(componentLeft);
                    relativeLayout.setOnClickListener(this);
                }
                oneLLColors.addView(relativeLayout);
            }
            llStandardColors.addView(oneLLColors);
        }

        //设置常用颜色
        int commonRow=listCommonColors.size()/COLORCOLNUM + (listCommonColors.size()%COLORCOLNUM>0?1:0);
        String commonTAG;
        // 35 / 7 gives 5 rows with no remainder, so no common cell is blank.
        for(int i=0;i<commonRow;i++){
            LinearLayout oneLLColors = new LinearLayout(getContext());
            oneLLColors.setLayoutParams(linearLayoutParams);
            oneLLColors.setOrientation(LinearLayout.HORIZONTAL);
            for(int j=0;j<COLORCOLNUM;j++){
                RelativeLayout relativeLayout=new RelativeLayout(getContext());
                relativeLayout.setLayoutParams(relativeLayoutParams);
                if(i*COLORCOLNUM+j<listCommonColors.size()){
                    relativeLayout.setBackgroundResource(R.drawable.btn_touch_selector);
                    commonTAG=COLORTAG+listCommonColors.get(i*COLORCOLNUM+j);
                    relativeLayout.setTag(commonTAG);
                    CircleShapView componentLeft = new CircleShapView(getContext());
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(colorSize, colorSize);
                    rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                    componentLeft.setLayoutParams(rl);
                    componentLeft.setPaintColor(Color.parseColor(listCommonColors.get(i*COLORCOLNUM+j)));
                    listCommonCircleShapViews.add(componentLeft);
                    relativeLayout.addView(componentLeft);
                    relativeLayout.setOnClickListener(this);
                }
                oneLLColors.addView(relativeLayout);
            }
            llCommonColors.addView(oneLLColors);
        }


        // setViews runs only from the constructor, before elementAttrs can be set, so no swatch is
        // highlighted yet.
        setViewAttrs();
    }

    /**
     * Chooses by TAG: fill for bg-color, line color or border color for border-color, otherwise
     * color.
     */
    private void setViewAttrs() {
        // When elementAttrs is null, nothing is highlighted or cleared.
        if (elementAttrs!=null){
            // Any TAG other than the three known values falls back to getColor.
            String colorStr=elementAttrs.getColor();
            if (TAG.equals("bg-color:")){
                colorStr=elementAttrs.getFill();
            }else if (TAG.equals("border-color:")){
                // Only an element whose type is "line" uses getLineColor; a null or empty type
                // uses the border color.
                if (element!=null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")){
                    colorStr=elementAttrs.getLineColor();
                }else {
                    colorStr=elementAttrs.getBorderColor();
                }
            }else if (TAG.equals("font-color:")){
                colorStr=elementAttrs.getColor();
            }
            // A null or empty colorStr clears every swatch.
            setColor(colorStr);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored entirely, including the highlight.
        if (onSlideListener==null){
            return;
        }
        if(v.getTag()!=null){
            String scrollTAG=v.getTag().toString();
            if (!TextUtils.isEmpty(scrollTAG) && scrollTAG.startsWith(COLORTAG)){
                // replace removes every occurrence of the prefix, so "color:#FF7800" becomes
                // "#FF7800".
                String c=scrollTAG.replace(COLORTAG,"");
                // The swatch is highlighted first, so it shows as selected even when no callback
                // fires.
                setColor(c);
                if (!TextUtils.isEmpty(c)){
                    if (TAG.startsWith("font-color:")){
                        // With no attributes or an empty current value, the color is always
                        // reported. Otherwise it is reported only when it differs ignoring case;
                        // "#ff7800" against a current "#FF7800" sends nothing.
                        if (elementAttrs==null || TextUtils.isEmpty(elementAttrs.getColor())){
                            onSlideListener.setFontColor(c);
                        }else {
                            if (!TextUtils.isEmpty(c)){
                                if (!c.toLowerCase().equals(elementAttrs.getColor().toLowerCase())){
                                    onSlideListener.setFontColor(c);
                                }
                            }
                        }
                    }else if (TAG.startsWith("bg-color:")){
                        if (elementAttrs==null || TextUtils.isEmpty(elementAttrs.getFill())){
                            onSlideListener.setFill(c);
                        }else {
                            if (!TextUtils.isEmpty(c)){
                                if (!c.toLowerCase().equals(elementAttrs.getFill().toLowerCase())){
                                    onSlideListener.setFill(c);
                                }
                            }
                        }
                    }else if (TAG.startsWith("border-color:")){
                        // Same line/border split as setViewAttrs, so the highlighted attribute and
                        // the reported attribute stay consistent.
                        if (element!=null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")){
                            if (elementAttrs==null || TextUtils.isEmpty(elementAttrs.getLineColor())){
                                onSlideListener.setLineColor(c);
                            }else {
                                if (!TextUtils.isEmpty(c)){
                                    if (!c.toLowerCase().equals(elementAttrs.getLineColor().toLowerCase())){
                                        onSlideListener.setLineColor(c);
                                    }
                                }
                            }
                        }else {
                            if (elementAttrs==null || TextUtils.isEmpty(elementAttrs.getBorderColor())){
                                onSlideListener.setBorderColor(c);
                            }else {
                                if (!TextUtils.isEmpty(c)){
                                    if (!c.toLowerCase().equals(elementAttrs.getBorderColor().toLowerCase())){
                                        onSlideListener.setBorderColor(c);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears every swatch, then marks each swatch whose int color equals the parsed color. A color
     * in neither palette leaves all swatches unselected, and Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    private void setColor(String color){
        // Returns early if setViews has not built the swatch lists yet.
        if (listCommonCircleShapViews==null && listStandardCircleShapViews==null){
            return;
        }
        if (!TextUtils.isEmpty(color)){
            // Non-empty input passes through ColorUtils.getHexColor before being parsed below.
            color= ColorUtils.getHexColor(color);
        }
        if(listCommonCircleShapViews!=null){
            int commonColorSize=listCommonCircleShapViews.size();
            for(int i=0;i<commonColorSize;i++){
                listCommonCircleShapViews.get(i).setSelected(false);
                if(listCommonCircleShapViews.get(i)!=null && !TextUtils.isEmpty(color)){
                    // Compares ARGB ints, so matching does not depend on the case of the hex
                    // string.
                    if(listCommonCircleShapViews.get(i).getPaintSelectColor()==Color.parseColor(color)){
                        listCommonCircleShapViews.get(i).setSelected(true);
                    }
                }
            }
        }
        if(listStandardCircleShapViews!=null){
            int standardColorSize=listStandardCircleShapViews.size();
            for(int i=0;i<standardColorSize;i++){
                listStandardCircleShapViews.get(i).setSelected(false);
                if(listStandardCircleShapViews.get(i)!=null && !TextUtils.isEmpty(color)){
                    if(listStandardCircleShapViews.get(i).getPaintSelectColor()==Color.parseColor(color)){
                        listStandardCircleShapViews.get(i).setSelected(true);
                    }
                }
            }
        }
    }
}
