/*
 * Hosts a slide editor drawn in a SlideWebView and builds a native bottom toolbar around it.
 * Toolbar clicks and sub-toolbar callbacks are passed to the web view as editing commands.
 * Callbacks coming back through the OnSlideListener interface (selected element, its attributes,
 * mode changes, paste) are posted to slideHandler, so the toolbar changes run on the UI looper.
 * The fields element and elementAttrs hold the latest selection and decide which toolbar row and
 * which expand panel are shown. A global layout listener infers whether the soft keyboard is open
 * and stores its height, and lockWebContainerHeight uses that height to size the expand area while
 * unlockWebContainerHeight undoes it.
 */
package cc.norsavio.slidelib.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.HandleModeBean;
import cc.norsavio.slidelib.callback.OnSlideListener;
import cc.norsavio.slidelib.config.JsConfig;
import cc.norsavio.slidelib.utils.SharedSlideUtils;
import cc.norsavio.slidelib.view.ColorToolbarView;
import cc.norsavio.slidelib.view.ExpandToolbarView;
import cc.norsavio.slidelib.view.FontToolbarView;
import cc.norsavio.slidelib.view.FontsSelectToolbarView;
import cc.norsavio.slidelib.view.GraphToolbarView;
import cc.norsavio.slidelib.view.ImageToolbarView;
import cc.norsavio.slidelib.view.LineHeightSetToolbarView;
import cc.norsavio.slidelib.view.ShapeSetToolbarView;
import cc.norsavio.slidelib.web.JsCallbackReceiver;
import cc.norsavio.slidelib.web.SlideWebView;
import cc.norsavio.utilslib.utils.ClipboardUtils;
import cc.norsavio.utilslib.utils.ColorUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;
import cc.norsavio.utilslib.utils.NavigationStatusUtils;
import cc.norsavio.utilslib.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 幻灯片编辑基类Activity
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public class BaseSlideActivity extends AppCompatActivity implements View.OnClickListener,
        OnSlideListener, GraphToolbarView.OnGraphToolbarListener {

    // Message codes for slideHandler. The SWITCH* codes ask the web view to change mode. The
    // COMPLETE* codes react once onHandleMode reports that a change has finished. The protected
    // ones can also be sent by subclasses.
    protected static final int SWITCHEDITOR = 30000;
    protected static final int SWITCHPLAYER = 30001;
    protected static final int SWITCHPREVIEW = 30002;
    // KEYBOARDUP is posted 50 ms after the layout listener sees the keyboard open. TOGGLEKEYBORAD
    // is posted 1500 ms after the keyboard button is tapped, to clear toggleKeyborad.
    private static final int KEYBOARDUP = 30003;
    private static final int TOGGLEKEYBORAD = 30004;
    // HANDLEELEMENTATTRS and HANDLEELEMENT carry no payload: the handler reads the elementAttrs
    // and element fields, which are set just before the message is sent.
    private static final int HANDLEELEMENTATTRS = 30005;
    private static final int HANDLEELEMENT = 30006;
    private static final int HANDLESLIDEPASTE = 30007;
    protected static final int COMPLETEEDITOR = 30008;
    protected static final int COMPLETEPLAYER = 30009;
    protected static final int COMPLETEPREVIEW = 30010;

    protected RelativeLayout rlContainer;
    private LinearLayout llWebContainer, llToolDefault, llToolStyle, llToolText, llToolShape, llToolBottomExpand;
    private RelativeLayout rlBottomToolbar, rlToolHandleMune, rlToolKeyboard, rlToolMune, rlToolText,
            rlToolImage, rlToolGraph, rlToolFontReduce, rlToolFontAdd, rlToolBold, rlToolFontColor,
            rlToolAlignLeft, rlToolAlignCenter, rlToolAlignRight, rlToolListUnorder, rlToolListNumber,
            rlToolForward, rlToolFront, rlToolBackward, rlToolBack, rlBottomExpandToolbar;//底部工具栏
    //图标
    private ImageView ivToolHandleMune, ivToolKeyboard, ivToolMune, ivToolText, ivToolImage, ivToolGraph,
            ivToolFontReduce, ivToolFontAdd, ivToolBold, ivToolFontColor, ivToolAlignLeft, ivToolAlignCenter,
            ivToolAlignRight, ivToolListUnorder, ivToolListNumber, ivToolForward, ivToolFront, ivToolBackward, ivToolBack;
    private View viewToolFontColor;
    private TextView tvToolFont, tvToolShape, tvToolAdd, tvToolExt, tvLoading;
    // Filled in initDatas with every bottom-bar icon except ivToolHandleMune, in the order they
    // are added there.
    private List<ImageView> listIcons;
    private SlideWebView slideWebview;
    private ExpandToolbarView expandToolbarView;
    private GraphToolbarView graphToolbarView;
    private FontToolbarView fontToolbarView;
    private ShapeSetToolbarView shapeSetToolbarView;
    private ColorToolbarView colorToolbarView;
    private LineHeightSetToolbarView lineHeightSetToolbarView;
    private ImageToolbarView imageToolbarView;
    private FontsSelectToolbarView fontsSelectToolbarView;
    private LinearLayout llLoading;
    private InputMethodManager inputMethodManager;
    // keyboradUpStatus follows the layout listener's keyboard detection. toggleKeyborad is true
    // only between a keyboard-button tap and either the keyboard appearing or the 1500 ms reset,
    // whichever comes first. isExpandToolbar is true while the web view is pinned and the expand
    // area has height. isExtExpandToolbar is true while a secondary panel opened from the bottom
    // row is shown. isSlidePlayer is set by COMPLETEPLAYER.
    private boolean keyboradUpStatus = false, toggleKeyborad = false, isExpandToolbar = false,
            isExtExpandToolbar = false, isSlidePlayer = false;
    // Set by selectImageElement. Cleared whenever the expand area collapses, and when the handle
    // button returns to the tab view.
    protected boolean isReplaceImage = false;
    // isSlideEditor is set true by COMPLETEEDITOR and false by the player and preview completions.
    // isLoaded gates mode switches in onHandleMode. updateData keeps retrying until either
    // isLoaded or isLoadSlided is true; neither flag is set anywhere in this class.
    protected boolean isSlideEditor = false, isLoaded = false, isLoadSlided = false;
    // The web view height treated as "full" when no keyboard is open. It is computed once in
    // initDatas and compared in lockWebContainerHeight.
    private int webLockHeight = 0;
    // The keyboard height last recorded by the layout listener; it is 0 before the first layout
    // pass. Values above 250 mean the keyboard is considered open.
    private int heightDiff = 0;
    // The latest selection reported by the web view, or null before any report. A null element, an
    // empty type or the type "mark" are all treated as "nothing selected" throughout.
    protected ElementBean element;
    protected ElementAttrsBean elementAttrs;
    // Looper.myLooper() is read when the activity object is constructed, which happens on the main
    // thread, so handleMessage runs on the UI thread even when the callbacks that send these
    // messages arrive from elsewhere.
    protected Handler slideHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case KEYBOARDUP:
                    handleKeyboradUp();
                    break;
                case TOGGLEKEYBORAD:
                    toggleKeyborad = false;
                    break;
                case HANDLEELEMENTATTRS:
                    // Of the toolbars, only lineHeightSetToolbarView and fontsSelectToolbarView
                    // get attributes without an element. setBottomToolbar then recolours the
                    // bottom-row icons from the same attributes.
                    fontToolbarView.setElementAttrs(elementAttrs);
                    shapeSetToolbarView.setElementAttrs(elementAttrs);
                    lineHeightSetToolbarView.setElementAttrs(elementAttrs);
                    colorToolbarView.setElementAttrs(elementAttrs);
                    fontsSelectToolbarView.setElementAttrs(elementAttrs);
                    setBottomToolbar();
                    break;
                case HANDLEELEMENT:
                    // The element is pushed to the three sub-toolbars first. handleMenu then picks
                    // the bottom row. setBottomNavExpandToolbar rebuilds the tabs, but only has an
                    // effect while the expand area is open.
                    fontToolbarView.setElement(element);
                    shapeSetToolbarView.setElement(element);
                    colorToolbarView.setElement(element);
                    handleMenu();
                    setBottomNavExpandToolbar();
                    break;
                case HANDLESLIDEPASTE:
                    pasteSlise();
                    break;
                case SWITCHEDITOR:
                    goEditor();
                    // Entering the editor makes the expand container visible again in case it was
                    // hidden.
                    if (rlBottomExpandToolbar.getVisibility() != View.VISIBLE) {
                        rlBottomExpandToolbar.setVisibility(View.VISIBLE);
                    }
                    break;
                case SWITCHPLAYER:
                    goPlayer();
                    break;
                case SWITCHPREVIEW:
                    goPreview();
                    break;
                case COMPLETEEDITOR:
                    // Editor mode has finished loading: the bottom toolbar and its default row
                    // appear.
                    isSlideEditor = true;
                    rlBottomToolbar.setVisibility(View.VISIBLE);
                    llToolDefault.setVisibility(View.VISIBLE);
                    break;
                case COMPLETEPLAYER:
                    isSlideEditor = false;
                    isSlidePlayer = true;
                    // The player uses a dark navigation bar; the completed preview sets it back to
                    // light.
                    NavigationStatusUtils.setNavigationStatusColor(BaseSlideActivity.this,
                            "#1d1d1d", false);
                    break;
                case COMPLETEPREVIEW:
                    // When preview follows the player, exitEditor is skipped. Arriving at preview
                    // any other way hides all toolbars and unpins the web view. Both mode flags
                    // are cleared in either case.
                    if (!isSlidePlayer) {
                        exitEditor();
                    }
                    isSlidePlayer = false;
                    isSlideEditor = false;
                    NavigationStatusUtils.setNavigationStatusColor(BaseSlideActivity.this,
                            "#ffffff", true);
                    break;
                default:
                    break;
            }
        }
    };

    // The four setup steps must run in this order: setListener and initDatas use the views bound
    // by initViews, and setDatas reads fontBasePath, which initDatas sets.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_slide);
        initViews();
        initDatas();
        setDatas();
        setListener();
    }

    // Binds every view from activity_base_slide. Subclasses that override it must call super,
    // since later steps dereference these fields.
    protected void initViews() {
        rlContainer = findViewById(R.id.rlContainer);
        llWebContainer = findViewById(R.id.llWebContainer);
        rlBottomToolbar = findViewById(R.id.rlBottomToolbar);
        slideWebview = findViewById(R.id.slideWebview);

        //底部工具栏 开始
        rlToolHandleMune = findViewById(R.id.rlToolHandleMune);
        ivToolHandleMune = findViewById(R.id.ivToolHandleMune);

        rlToolKeyboard = findViewById(R.id.rlToolKeyboard);
        ivToolKeyboard = findViewById(R.id.ivToolKeyboard);

        rlToolMune = findViewById(R.id.rlToolMune);
        ivToolMune = findViewById(R.id.ivToolMune);

        llToolDefault = findViewById(R.id.llToolDefault);

        rlToolText = findViewById(R.id.rlToolText);
        ivToolText = findViewById(R.id.ivToolText);

        rlToolImage = findViewById(R.id.rlToolImage);
        ivToolImage = findViewById(R.id.ivToolImage);

        rlToolGraph = findViewById(R.id.rlToolGraph);
        ivToolGraph = findViewById(R.id.ivToolGraph);

        llToolStyle = findViewById(R.id.llToolStyle);

        rlToolFontReduce = findViewById(R.id.rlToolFontReduce);
        ivToolFontReduce = findViewById(R.id.ivToolFontReduce);

        rlToolFontAdd = findViewById(R.id.rlToolFontAdd);
        ivToolFontAdd = findViewById(R.id.ivToolFontAdd);

        rlToolBold = findViewById(R.id.rlToolBold);
        ivToolBold = findViewById(R.id.ivToolBold);

        rlToolFontColor = findViewById(R.id.rlToolFontColor);
        ivToolFontColor = findViewById(R.id.ivToolFontColor);
        viewToolFontColor = findViewById(R.id.viewToolFontColor);

        rlToolAlignLeft = findViewById(R.id.rlToolAlignLeft);
        ivToolAlignLeft = findViewById(R.id.ivToolAlignLeft);

        rlToolAlignCenter = findViewById(R.id.rlToolAlignCenter);
        ivToolAlignCenter = findViewById(R.id.ivToolAlignCenter);

        rlToolAlignRight = findViewById(R.id.rlToolAlignRight);
        ivToolAlignRight = findViewById(R.id.ivToolAlignRight);

        rlToolListUnorder = findViewById(R.id.rlToolListUnorder);
        ivToolListUnorder = findViewById(R.id.ivToolListUnorder);

        rlToolListNumber = findViewById(R.id.rlToolListNumber);
        ivToolListNumber = findViewById(R.id.ivToolListNumber);

        llToolShape = findViewById(R.id.llToolShape);

        rlToolForward = findViewById(R.id.rlToolForward);
        ivToolForward = findViewById(R.id.ivToolForward);

        rlToolFront = findViewById(R.id.rlToolFront);
        ivToolFront = findViewById(R.id.ivToolFront);

        rlToolBackward = findViewById(R.id.rlToolBackward);
        ivToolBackward = findViewById(R.id.ivToolBackward);

        rlToolBack = findViewById(R.id.rlToolBack);
        ivToolBack = findViewById(R.id.ivToolBack);

        llToolBottomExpand = findViewById(R.id.llToolBottomExpand);

        llToolText = findViewById(R.id.llToolText);
        tvToolFont = findViewById(R.id.tvToolFont);
        tvToolShape = findViewById(R.id.tvToolShape);
        tvToolAdd = findViewById(R.id.tvToolAdd);
        tvToolExt = findViewById(R.id.tvToolExt);

        rlBottomExpandToolbar = findViewById(R.id.rlBottomExpandToolbar);
        expandToolbarView = findViewById(R.id.expandToolbarView);
        graphToolbarView = findViewById(R.id.graphToolbarView);
        fontToolbarView = findViewById(R.id.fontToolbarView);
        shapeSetToolbarView = findViewById(R.id.shapeSetToolbarView);
        colorToolbarView = findViewById(R.id.colorToolbarView);
        lineHeightSetToolbarView = findViewById(R.id.lineHeightSetToolbarView);
        imageToolbarView = findViewById(R.id.imageToolbarView);
        fontsSelectToolbarView = findViewById(R.id.fontsSelectToolbarView);
        //底部工具栏 结束

        llLoading = findViewById(R.id.llLoading);
        tvLoading = findViewById(R.id.tvLoading);
        // All eight panels start GONE; a panel appears only when a tab or tool selects it.
        hideBottomExpandToolbar();

    }

    // Builds the icon list, gets the input method service, and computes the fixed values used
    // later for layout and fonts.
    protected void initDatas() {
        listIcons = new ArrayList<>();
        listIcons.add(ivToolKeyboard);
        listIcons.add(ivToolMune);
        listIcons.add(ivToolText);
        listIcons.add(ivToolImage);
        listIcons.add(ivToolGraph);
        listIcons.add(ivToolFontReduce);
        listIcons.add(ivToolFontAdd);
        listIcons.add(ivToolBold);
        listIcons.add(ivToolFontColor);
        listIcons.add(ivToolAlignLeft);
        listIcons.add(ivToolAlignCenter);
        listIcons.add(ivToolAlignRight);
        listIcons.add(ivToolListUnorder);
        listIcons.add(ivToolListNumber);
        listIcons.add(ivToolForward);
        listIcons.add(ivToolFront);
        listIcons.add(ivToolBackward);
        listIcons.add(ivToolBack);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the full display height from system resources, not the window height. Example: on a
        // 2400 px display, if dp2px returns 288 and the status bar height is 72, then
        // webLockHeight = 2400 - 288 - 72 = 2040.
        int webH = Resources.getSystem().getDisplayMetrics().heightPixels;
        webLockHeight = (int) (webH - DisplayUtils.dp2px(this, 96)) - DisplayUtils.getStatusBarHeight();

        // loadLocalFonts scans this folder, so it must be set before setDatas runs.
        fontBasePath = getFilesDir().getPath() + "/assets/slide/fonts/";
    }

    // Subclasses can override this to load more data; the base version only starts the font scan.
    protected void setDatas() {
        loadLocalFonts();
    }

    /**
     * 加载本地字体
     */
    @SuppressWarnings("ConstantConditions")
    protected void loadLocalFonts() {
        // The directory scan runs on a new thread. loadFonts hops back to the UI thread with
        // runOnUiThread before touching the web view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<FontBean> listNewFonts = new ArrayList<>();
                    File fileFontPath = new File(fontBasePath);
                    // If the folder is missing or is not a directory, the scan does nothing.
                    if (fileFontPath.exists() && fileFontPath.isDirectory()) {
                        List<FontBean> listExistsFonts = new ArrayList<>();
                        if (fontsSelectToolbarView != null) {
                            // Fonts the selector already knows are collected so they are not
                            // loaded twice. The list is read from this worker thread.
                            listExistsFonts = fontsSelectToolbarView.getListFonts();
                        }
                        // existsLen is taken once, so fonts added to the selector during the scan
                        // are not checked against.
                        int existsLen = listExistsFonts.size();
                        // listFiles() returns null when the folder cannot be read. The loop then
                        // throws a NullPointerException, which the catch below absorbs.
                        for (File file : fileFontPath.listFiles()) {
                            String fileName = file.getName();
                            if (!TextUtils.isEmpty(fileName)) {
                                // Splits at the last dot: "Noto.Sans.ttf" gives family "Noto.Sans"
                                // and type "ttf". index > 0 rejects names with nothing before the
                                // dot, such as ".ttf", and names with no dot at all (index -1).
                                int index = fileName.lastIndexOf(".");
                                if (index > 0) {
                                    String type = fileName.substring(index + 1);
                                    String fontName = fileName.substring(0, index);
                                    if (!TextUtils.isEmpty(fontName) && !TextUtils.isEmpty(type)) {
                                        // The extension is lowercased before the lookup, so "TTF"
                                        // matches if JsConfig.FONTFORMATS holds "ttf". A trailing
                                        // dot such as "abc." leaves an empty type, which was
                                        // already rejected above.
                                        if (JsConfig.FONTFORMATS.contains(type.toLowerCase())) {
                                            // Linear search over the known fonts, skipping null
                                            // entries. i reaches existsLen only when no family
                                            // equals fontName exactly (the comparison is case
                                            // sensitive).
                                            int i = 0;
                                            for (; i < existsLen; i++) {
                                                if (listExistsFonts.get(i) != null && listExistsFonts.get(i).
                                                        getFamily().equals(fontName)) {
                                                    break;
                                                }
                                            }
                                            if (i == existsLen) {
                                                FontBean fontBean = new FontBean();
                                                fontBean.setFamily(fontName);
                                                // The absolute file path is used as the font URL
                                                // passed to the web view.
                                                fontBean.setUrl(file.getAbsolutePath());
                                                listNewFonts.add(fontBean);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The web view is called only when at least one new font was found.
                        if (listNewFonts.size() > 0) {
                            loadFonts(listNewFonts);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    // Passes the debug flag straight to the web view.
    protected void setDebug(boolean debug) {
        slideWebview.setDebug(debug);
    }

    // Registers this activity as the listener on the JsCallbackReceiver instance from create(), so
    // web callbacks reach the OnSlideListener methods below. Also adds the keyboard layout
    // listener, click handlers, sub-toolbar listeners and the back callback.
    protected void setListener() {
        JsCallbackReceiver.create().setOnSlideListener(this);

        llWebContainer.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        rlToolHandleMune.setOnClickListener(this);
        rlToolKeyboard.setOnClickListener(this);
        rlToolMune.setOnClickListener(this);
        rlToolText.setOnClickListener(this);
        rlToolImage.setOnClickListener(this);
        rlToolGraph.setOnClickListener(this);
        rlToolFontReduce.setOnClickListener(this);
        rlToolFontAdd.setOnClickListener(this);
        rlToolBold.setOnClickListener(this);
        rlToolFontColor.setOnClickListener(this);
        rlToolAlignLeft.setOnClickListener(this);
        rlToolAlignCenter.setOnClickListener(this);
        rlToolAlignRight.setOnClickListener(this);
        rlToolListUnorder.setOnClickListener(this);
        rlToolListNumber.setOnClickListener(this);
        rlToolForward.setOnClickListener(this);
        rlToolFront.setOnClickListener(this);
        rlToolBackward.setOnClickListener(this);
        rlToolBack.setOnClickListener(this);
        tvToolFont.setOnClickListener(this);
        tvToolShape.setOnClickListener(this);
        tvToolAdd.setOnClickListener(this);
        tvToolExt.setOnClickListener(this);

        expandToolbarView.setOnSlideListener(this);
        graphToolbarView.setOnGraphToolbarListener(this);
        fontToolbarView.setOnSlideListener(this);
        shapeSetToolbarView.setOnSlideListener(this);
        lineHeightSetToolbarView.setOnSlideListener(this);
        colorToolbarView.setOnSlideListener(this);
        imageToolbarView.setOnSlideListener(this);
        fontsSelectToolbarView.setOnSlideListener(this);

        onBackCallback();
    }

    // Routes every bottom-bar click by view id. Some branches tint an icon immediately and then
    // send the command; the next attribute callback recolours all icons again through
    // setBottomToolbar.
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlToolHandleMune) {
            //展开底部展开栏
            handleBottomExpandToolbar();
        } else if (v.getId() == R.id.rlToolKeyboard) {
            //显示隐藏键盘
            if (!keyboradUpStatus) {
                // Only when the keyboard is closed does the tap arm toggleKeyborad for 1500 ms.
                // The layout listener then restores the cursor position if the keyboard opens
                // within that window. When the keyboard is already open, the tap only toggles it.
                toggleKeyborad = true;
                slideHandler.sendEmptyMessageDelayed(TOGGLEKEYBORAD, 1500L);
            }
            toggleInput();
        } else if (v.getId() == R.id.rlToolMune) {
            //添加
            rlToolMune.setVisibility(View.GONE);
            // Clearing the tab tags makes setBottomNavExpandToolbar choose the default tab for the
            // selected element. lockWebContainerHeight must come before it, because it sets the
            // isExpandToolbar flag that the build requires.
            initBottomNavExpandToolbarTag();
            lockWebContainerHeight();
            setBottomNavExpandToolbar();
        } else if (v.getId() == R.id.rlToolText) {
            createTextElement(0);
        } else if (v.getId() == R.id.rlToolImage) {
            //图片工具栏
            rlToolMune.setVisibility(View.GONE);
            lockWebContainerHeight();
            setBottomNavExpandToolbar();

            // isExtExpandToolbar is set only after the tab build; otherwise
            // setBottomNavExpandToolbar would return early. The image panel then replaces the
            // tabs, and the down arrow overrides the back arrow that switchBottomExtExpandToolbar
            // sets.
            isExtExpandToolbar = true;
            switchBottomExtExpandToolbar(imageToolbarView, getString(R.string.tool_image));
            ivToolHandleMune.setImageResource(R.mipmap.icon_toolbar_down_arrow);
        } else if (v.getId() == R.id.rlToolGraph) {
            //图形工具栏
            rlToolMune.setVisibility(View.GONE);
            lockWebContainerHeight();
            setBottomNavExpandToolbar();

            // Same sequence as the image tool, but showing the shape picker. A pick reaches
            // onGraphToolbar through the listener registered in setListener.
            isExtExpandToolbar = true;
            switchBottomExtExpandToolbar(graphToolbarView, getString(R.string.tool_shape));
            ivToolHandleMune.setImageResource(R.mipmap.icon_toolbar_down_arrow);
        } else if (v.getId() == R.id.rlToolFontReduce) {
            //字大小缩小
            if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getFontsize())) {
                // Strips everything but digits and the decimal point, so "16px" gives "16".
                // Reduction is skipped at 12 or below, but sent unchecked when there are no
                // attributes or no size.
                String fontsize = elementAttrs.getFontsize().replaceAll("[^\\d.]+", "");
                // For example, "12.5pt" becomes "12.5" and is reduced, while "12px" becomes "12"
                // and is left alone.
                if (!TextUtils.isEmpty(fontsize) && Double.valueOf(fontsize) > 12) {
                    setFontReduce();
                }
            } else {
                setFontReduce();
            }
        } else if (v.getId() == R.id.rlToolFontAdd) {
            //字体大小增加
            setFontAdd();
        } else if (v.getId() == R.id.rlToolBold) {
            //字体加粗
            if (elementAttrs != null) {
                // The icon is flipped from the current state before the web view confirms. If
                // elementAttrs is null, the icon is left unchanged but setBold is still sent.
                if (elementAttrs.isBold()) {
                    ivToolBold.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
                } else {
                    ivToolBold.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                }
            }
            setBold();
        } else if (v.getId() == R.id.rlToolFontColor) {
            //颜色
            rlToolMune.setVisibility(View.GONE);
            lockWebContainerHeight();
            setBottomNavExpandToolbar();

            isExtExpandToolbar = true;
            switchBottomExtExpandToolbar(colorToolbarView, getString(R.string.font_color));
            ivToolHandleMune.setImageResource(R.mipmap.icon_toolbar_down_arrow);
        } else if (v.getId() == R.id.rlToolAlignLeft) {
            //左对齐
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getAlign()) || !elementAttrs.
                    getAlign().toLowerCase().equals("left")) {
                ivToolAlignLeft.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                setAlign("left");
            }
        } else if (v.getId() == R.id.rlToolAlignCenter) {
            //居中
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getAlign()) || !elementAttrs.
                    getAlign().toLowerCase().equals("center")) {
                ivToolAlignCenter.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                setAlign("center");
            }
        } else if (v.getId() == R.id.rlToolAlignRight) {
            //右对齐
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getAlign()) || !elementAttrs.
                    getAlign().toLowerCase().equals("right")) {
                ivToolAlignRight.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                setAlign("right");
            }
        } else if (v.getId() == R.id.rlToolListUnorder) {
            //无序列表
            if (elementAttrs != null && elementAttrs.isBulletList() && !TextUtils.isEmpty(elementAttrs.
                    getListStyleType()) && elementAttrs.getListStyleType().toLowerCase().equals("disc")) {
                ivToolListUnorder.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
                setBulletList("");
            } else {
                ivToolListUnorder.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                setBulletList("disc");
            }
        } else if (v.getId() == R.id.rlToolListNumber) {
            //有序列表
            if (elementAttrs != null && elementAttrs.isOrderedList() && !TextUtils.isEmpty(elementAttrs.
                    getListStyleType()) && elementAttrs.getListStyleType().toLowerCase().equals("decimal")) {
                ivToolListNumber.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
                setOrderList("");
            } else {
                ivToolListNumber.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                setOrderList("decimal");
            }
        } else if (v.getId() == R.id.rlToolForward) {
            //前移一层 UP
            orderElement("up");
        } else if (v.getId() == R.id.rlToolFront) {
            //移到最前 Top
            orderElement("top");
        } else if (v.getId() == R.id.rlToolBackward) {
            //后移一层 Down
            orderElement("down");
        } else if (v.getId() == R.id.rlToolBack) {
            //移到最后 Bottom
            orderElement("bottom");
        } else if (v.getId() == R.id.tvToolFont) {
            // Tab taps only switch the visible panel. The tag set on the tab records the choice,
            // so setBottomNavExpandToolbar can restore it later.
            switchBottomNavExpandToolbar(tvToolFont);
        } else if (v.getId() == R.id.tvToolShape) {
            switchBottomNavExpandToolbar(tvToolShape);
        } else if (v.getId() == R.id.tvToolAdd) {
            switchBottomNavExpandToolbar(tvToolAdd);
        } else if (v.getId() == R.id.tvToolExt) {

        }
    }

    // Recomputes every toggle icon from elementAttrs: all are reset to the default colour first,
    // then the active ones are highlighted. A null elementAttrs leaves every icon at the default
    // colour. The colour swatch changes only when getHexColor gives a non-empty string, so an
    // unrecognised colour keeps the previous swatch.
    private void setBottomToolbar() {
        if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getColor())) {
            String color = ColorUtils.getHexColor(elementAttrs.getColor());
            if (!TextUtils.isEmpty(color)) {
                viewToolFontColor.setBackgroundColor(Color.parseColor(color));
            }
        }
        ivToolBold.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        ivToolAlignLeft.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        ivToolAlignCenter.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        ivToolAlignRight.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        ivToolListUnorder.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        ivToolListNumber.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        if (elementAttrs != null) {
            if (elementAttrs.isBold()) {
                ivToolBold.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
            }
            if (!TextUtils.isEmpty(elementAttrs.getAlign())) {
                if (elementAttrs.getAlign().toLowerCase().equals("left")) {
                    ivToolAlignLeft.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                } else if (elementAttrs.getAlign().toLowerCase().equals("center")) {
                    ivToolAlignCenter.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                } else if (elementAttrs.getAlign().toLowerCase().equals("right")) {
                    ivToolAlignRight.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                }
            }
            if (elementAttrs.isBulletList() && !TextUtils.isEmpty(elementAttrs.getListStyleType()) &&
                    elementAttrs.getListStyleType().toLowerCase().equals("disc")) {
                ivToolListUnorder.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
            }
            if (elementAttrs.isOrderedList() && !TextUtils.isEmpty(elementAttrs.getListStyleType())
                    && elementAttrs.getListStyleType().toLowerCase().equals("decimal")) {
                ivToolListNumber.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
            }
        }
    }

    /**
     * 处理底部展开栏
     */
    private void handleBottomExpandToolbar() {
        if (graphToolbarView.getVisibility() == View.VISIBLE || colorToolbarView.getVisibility() ==
                View.VISIBLE || lineHeightSetToolbarView.getVisibility() == View.VISIBLE ||
                imageToolbarView.getVisibility() == View.VISIBLE || fontsSelectToolbarView.getVisibility() ==
                View.VISIBLE) {
            if (!isExtExpandToolbar) {
                //展开工具栏
                isReplaceImage = false;
                setBottomNavExpandToolbar();
                return;
            }
        }
        unlockWebContainerHeight(10L);
        handleMenu();
    }

    /**
     * 底部展开栏
     */
    private void setBottomNavExpandToolbar() {
        if (!isExpandToolbar) {
            return;
        }
        if (isExtExpandToolbar) {
            return;
        }
        rlToolHandleMune.setVisibility(View.VISIBLE);
        ivToolHandleMune.setImageResource(R.mipmap.icon_toolbar_down_arrow);

        llToolDefault.setVisibility(View.GONE);
        llToolStyle.setVisibility(View.GONE);
        llToolShape.setVisibility(View.GONE);
        llToolBottomExpand.setVisibility(View.VISIBLE);

        llToolText.setVisibility(View.VISIBLE);
        tvToolExt.setVisibility(View.GONE);
        initBottomNavExpandToolbar();
        // With nothing selected, only the Add tab is offered.
        if (element == null || TextUtils.isEmpty(element.getType()) || element.getType().equals("mark")) {
            switchBottomNavExpandToolbar(tvToolAdd);
        } else {
            // Image, line and other non-text, non-shape elements get one relabelled tab plus Add.
            // Add is selected only if it was the last tab chosen.
            if (!element.getType().equals("text") && !element.getType()
                    .equals("shape")) {
                tvToolShape.setVisibility(View.VISIBLE);
                if (element.getType().equals("image")) {
                    tvToolShape.setText(R.string.tool_image);
                } else if (element.getType().equals("line")) {
                    tvToolShape.setText(R.string.tool_line);
                } else {
                    tvToolShape.setText(R.string.tool_level);
                }
                if (tvToolAdd.getTag() != null) {
                    switchBottomNavExpandToolbar(tvToolAdd);
                } else {
                    switchBottomNavExpandToolbar(tvToolShape);
                }
            } else {
                // For text and shape elements, the last chosen tab wins, in the order Add, Font,
                // Shape. flag records whether such a remembered tab exists.
                boolean flag = false;
                tvToolFont.setVisibility(View.VISIBLE);
                tvToolShape.setVisibility(View.VISIBLE);
                if (tvToolAdd.getTag() != null) {
                    flag = true;
                    switchBottomNavExpandToolbar(tvToolAdd);
                } else if (tvToolFont.getTag() != null) {
                    flag = true;
                    switchBottomNavExpandToolbar(tvToolFont);
                } else if (tvToolShape.getTag() != null) {
                    flag = true;
                    switchBottomNavExpandToolbar(tvToolShape);
                }
                // With no remembered tab, text opens on Font. A shape opens on Font while the
                // keyboard is up and on Shape otherwise. Example: a shape with the keyboard closed
                // and no tags shows the Shape tab.
                if (element.getType().equals("text")) {
                    tvToolShape.setText(R.string.tool_text);
                    if (!flag) {
                        switchBottomNavExpandToolbar(tvToolFont);
                    }
                } else {
                    tvToolShape.setText(R.string.tool_shape);
                    if (keyboradUpStatus) {
                        if (!flag) {
                            switchBottomNavExpandToolbar(tvToolFont);
                        }
                    } else {
                        if (!flag) {
                            switchBottomNavExpandToolbar(tvToolShape);
                        }
                    }
                }
            }
        }

    }

    // Resets tab visibility, colours and the Shape label, but keeps the tags, so the previously
    // chosen tab can still be restored.
    private void initBottomNavExpandToolbar() {
        tvToolFont.setVisibility(View.GONE);
        tvToolShape.setVisibility(View.GONE);
        tvToolAdd.setVisibility(View.VISIBLE);

        initBottomNavExpandToolbarColor();
        tvToolShape.setText(R.string.tool_text);//默认
    }

    private void initBottomNavExpandToolbarColor() {
        tvToolFont.setTextColor(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        tvToolShape.setTextColor(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        tvToolAdd.setTextColor(ContextCompat.getColor(this, R.color.default_tool_icon_color));
    }

    private void initBottomNavExpandToolbarTag() {
        tvToolFont.setTag(null);
        tvToolShape.setTag(null);
        tvToolAdd.setTag(null);
    }

    // Leaves exactly one tab tagged and highlighted. It then hides all eight panels and shows the
    // one matching the tab. A TextView other than the three tabs would leave every panel hidden.
    private void switchBottomNavExpandToolbar(TextView v) {
        initBottomNavExpandToolbarTag();
        initBottomNavExpandToolbarColor();
        v.setTextColor(ContextCompat.getColor(this, R.color.select_tool_icon_color));
        v.setTag(true);

        hideBottomExpandToolbar();
        if (v.getId() == R.id.tvToolShape) {
            shapeSetToolbarView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.tvToolFont) {
            fontToolbarView.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.tvToolAdd) {
            expandToolbarView.setVisibility(View.VISIBLE);
        }
    }

    // Swaps the tab strip for a single title and shows the given panel with a back arrow. Tab tags
    // and isExtExpandToolbar are left as they were, so callers decide how the handle button
    // behaves.
    private void switchBottomExtExpandToolbar(View view, String name) {
        hideBottomExpandToolbar();
        view.setVisibility(View.VISIBLE);
        llToolText.setVisibility(View.GONE);
        tvToolExt.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(name)) {
            tvToolExt.setText(name);
        }
        rlToolHandleMune.setVisibility(View.VISIBLE);
        ivToolHandleMune.setImageResource(R.mipmap.icon_toolbar_back_arrow);
    }

    // Scrolls all eight panels back to the top, so a collapsed area reopens at the start.
    private void scrollTopBottomExpandToolbar() {
        expandToolbarView.setScrollTop();
        graphToolbarView.setScrollTop();
        lineHeightSetToolbarView.setScrollTop();
        fontToolbarView.setScrollTop();
        shapeSetToolbarView.setScrollTop();
        colorToolbarView.setScrollTop();
        imageToolbarView.setScrollTop();
        fontsSelectToolbarView.setScrollTop();
    }

    // Every panel is hidden first, so at most one is visible after a switch.
    private void hideBottomExpandToolbar() {
        expandToolbarView.setVisibility(View.GONE);
        graphToolbarView.setVisibility(View.GONE);
        lineHeightSetToolbarView.setVisibility(View.GONE);
        fontToolbarView.setVisibility(View.GONE);
        shapeSetToolbarView.setVisibility(View.GONE);
        colorToolbarView.setVisibility(View.GONE);
        imageToolbarView.setVisibility(View.GONE);
        fontsSelectToolbarView.setVisibility(View.GONE);
    }

    /**
     * 退出编辑
     */
    private void exitEditor() {
        unlockWebContainerHeight(10L);
        hideBottomExpandToolbar();
        rlToolKeyboard.setVisibility(View.GONE);
        rlBottomToolbar.setVisibility(View.GONE);
        llToolDefault.setVisibility(View.GONE);
        llToolStyle.setVisibility(View.GONE);
        llToolShape.setVisibility(View.GONE);
        llToolBottomExpand.setVisibility(View.GONE);
    }

    // Runs 50 ms after the keyboard is detected. Any selected element with a type other than
    // "mark" gets the style row and keyboard button here, including non-text ones. handleMenu, by
    // contrast, gives non-text elements the shape row.
    private void handleKeyboradUp() {
        //显示键盘
        rlToolHandleMune.setVisibility(View.GONE);
        llToolBottomExpand.setVisibility(View.GONE);
        ivToolKeyboard.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
        if (element == null || TextUtils.isEmpty(element.getType()) || element.getType().equals("mark")) {
            llToolStyle.setVisibility(View.GONE);
            llToolDefault.setVisibility(View.VISIBLE);
            llToolShape.setVisibility(View.GONE);
            rlToolKeyboard.setVisibility(View.GONE);
        } else {
            llToolStyle.setVisibility(View.VISIBLE);
            llToolDefault.setVisibility(View.GONE);
            llToolShape.setVisibility(View.GONE);
            rlToolKeyboard.setVisibility(View.VISIBLE);
        }
    }

    // Treats the gap between the root view's bottom and the visible frame as the keyboard height.
    // Example: with a 2400 px root and a visible bottom of 1500, the gap of 900 counts as open. A
    // 130 px navigation-bar gap counts as closed.
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() { //键盘监听

        @Override
        public void onGlobalLayout() {
            try {
                //获取当前界面可视部分
                Rect rect = new Rect();
                llWebContainer.getWindowVisibleDisplayFrame(rect);

                //获取屏幕的高度
                int screenHeight = llWebContainer.getRootView().getHeight();

                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - rect.bottom;

                if (heightDifference > 250) {
                    // When the keyboard was already open, the early return also skips the
                    // heightDiff update. Resizes while it stays open (900 to 950, say) are
                    // therefore not recorded.
                    if (heightDiff > 250) {
                        return;
                    }
                    keyboradUpStatus = true;
                    setKeyboardStatus(1);
                    //记录键盘的高度
                    SharedSlideUtils.setSoftHeight(BaseSlideActivity.this, heightDifference);

                    // Collapses the expand area. The web view gets its weight back after 250 ms.
                    unlockWebContainerHeight(250L);
                    if (toggleKeyborad) {
                        setCursorPosition();
                    }
                    toggleKeyborad = false;
                    slideHandler.sendEmptyMessageDelayed(KEYBOARDUP, 50L);
                } else {
                    // The web view is told the keyboard closed only when the previous pass saw it
                    // open, so the notice is sent once per closing.
                    if (keyboradUpStatus) {
                        setKeyboardStatus(0);
                    }
                    keyboradUpStatus = false;
                    ivToolKeyboard.setColorFilter(ContextCompat.getColor(BaseSlideActivity.this, R.color.default_tool_icon_color));
                }

                heightDiff = heightDifference;
            } catch (Exception e) {
            }
        }
    };

    /**
     * 原始工具栏高度
     */
    private void unlockWebContainerHeight(long delay) {
        isExpandToolbar = false;
        isExtExpandToolbar = false;
        isReplaceImage = false;
        rlToolMune.setVisibility(View.VISIBLE);
        rlToolHandleMune.setVisibility(View.GONE);
        llToolBottomExpand.setVisibility(View.GONE);

        //高度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                MATCH_PARENT, 0);
        rlBottomExpandToolbar.setLayoutParams(layoutParams);

        scrollTopBottomExpandToolbar();

        slideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                        MATCH_PARENT, 0);
                layoutParams.weight = 1;
                slideWebview.setLayoutParams(layoutParams);
            }
        }, delay);
    }

    /**
     * 锁定webview的height
     */
    private void lockWebContainerHeight() {
        isExpandToolbar = true;
        //高度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                MATCH_PARENT, SharedSlideUtils.getSoftHeight(this));
        rlBottomExpandToolbar.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0);
        // When the keyboard is closed and the web view is still full size, the panel height is
        // subtracted so both fit. Example: 2040 - 900 = 1140. When the keyboard has already shrunk
        // the view, its current height is kept.
        if (heightDiff < 250 && slideWebview.getHeight() >= webLockHeight) {
            layoutParams1.height = slideWebview.getHeight() - SharedSlideUtils.getSoftHeight(this);
        } else {
            layoutParams1.height = slideWebview.getHeight();
        }
        layoutParams1.weight = 0;
        slideWebview.setLayoutParams(layoutParams1);
        hideInput();
    }

    // Chooses the bottom row: default for no selection, style plus keyboard button for text
    // (compared without case), and shape for everything else. It does nothing while a bottom-row
    // panel is open.
    private void handleMenu() {
        if (isExtExpandToolbar) {
            return;
        }
        if (element == null || TextUtils.isEmpty(element.getType()) || element.getType().
                equals("mark")) {
            llToolDefault.setVisibility(View.VISIBLE);
            llToolStyle.setVisibility(View.GONE);
            llToolShape.setVisibility(View.GONE);
            rlToolKeyboard.setVisibility(View.GONE);
        } else {
            if (element.getType().toLowerCase().equals("text")) {
                llToolDefault.setVisibility(View.GONE);
                llToolStyle.setVisibility(View.VISIBLE);
                llToolShape.setVisibility(View.GONE);

                rlToolKeyboard.setVisibility(View.VISIBLE);
            } else {
                llToolDefault.setVisibility(View.GONE);
                llToolStyle.setVisibility(View.GONE);
                llToolShape.setVisibility(View.VISIBLE);

                rlToolKeyboard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideInput() {
        if (inputMethodManager != null) {
            if (inputMethodManager.isActive()) {
                try {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 切换键盘显示
     */
    protected void toggleInput() {
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }

    /**
     * 粘贴页面到幻灯片
     */
    private void pasteSlise() {
        String slideText = ClipboardUtils.read(this);
        if (TextUtils.isEmpty(slideText)) {
            ToastUtils.show(this, R.string.paste_no_content);
            return;
        }
        //粘贴至幻灯片
        setPasteSlide(slideText);
    }

    // Picks from the graph panel: ids listed in JsConfig.LINESTYLEIDS create lines, and any other
    // non-empty id creates a shape.
    @Override
    public void onGraphToolbar(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (JsConfig.LINESTYLEIDS.contains(type)) {
                createLineElement(type);
            } else {
                createShapeElement(type);
            }
        }
    }

    // Folder scanned for font files. It is set in initDatas and ends with a slash, so file names
    // can be appended directly.
    protected String fontBasePath;

    // background and loadingTextColor are resource ids. Each call adds another view to llLoading
    // without removing earlier ones.
    protected void setLoadingView(View view, int background, String loadingText, int loadingTextColor) {
        llLoading.setBackgroundResource(background);
        tvLoading.setText(loadingText);
        tvLoading.setTextColor(ContextCompat.getColor(this, loadingTextColor));
        llLoading.addView(view);
    }

    // Uses runOnUiThread so it can be called from any thread.
    protected void showLoadingIndicator() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                llLoading.setVisibility(View.VISIBLE);
            }
        });
    }

    // The 150 ms delay on slideHandler keeps the indicator up briefly after loading ends. Calling
    // show within that window is undone when the delayed hide runs.
    protected void hideLoadingIndicator() {
        slideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                llLoading.setVisibility(View.GONE);
            }
        }, 150);
    }

    // These data and action callbacks do nothing in the base class; subclasses override the ones
    // they need.
    @Override
    public void onJsonData(String jsonData) {

    }

    @Override
    public void onImageData(String imageData) {

    }

    @Override
    public void onPDFData(String pdfData) {

    }

    @Override
    public void onPPTXData(String pptxData) {

    }

    @Override
    public void onHandleAction(String action) {

    }

    @Override
    public void selectImageAlbum() {

    }

    @Override
    public void selectImageCamera() {

    }

    // This forwarder and the similar ones below call slideWebview directly without runOnUiThread,
    // so they run on whichever thread calls them.
    @Override
    public void setBold() {
        slideWebview.setBold();
    }


    // Uses runOnUiThread because loadLocalFonts calls it from its worker thread.
    @Override
    public void loadFonts(List<FontBean> listFonts) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                slideWebview.loadFonts(listFonts);
            }
        });
    }

    // A null or empty list is ignored. Otherwise the fonts are added to both the font-select panel
    // and the font toolbar on the UI thread.
    @Override
    public void onHandleFonts(List<FontBean> listFonts) {
        if (listFonts != null && listFonts.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fontsSelectToolbarView.addFonts(listFonts);
                    fontToolbarView.addFonts(listFonts);
                }
            });
        }
    }

    // Opens the font-select panel without setting isExtExpandToolbar. The handle button therefore
    // returns to the tabs instead of collapsing the area.
    @Override
    public void selectFontName() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fontsSelectToolbarView.setScrollTop();
                switchBottomExtExpandToolbar(fontsSelectToolbarView, getString(R.string.font_face));
            }
        });
    }

    @Override
    public void setFontName(String fontName) {
        slideWebview.setFontName(fontName);
    }

    @Override
    public void setFontReduce() {
        slideWebview.setFontReduce();
    }

    @Override
    public void setFontAdd() {
        slideWebview.setFontAdd();
    }

    @Override
    public void setFontSize(int fontSize) {
        slideWebview.setFontSize(fontSize);
    }

    @Override
    public void setFontColor(String fontColor) {
        slideWebview.setFontColor(fontColor);
    }

    @Override
    public void setItalic() {
        slideWebview.setItalic();
    }

    @Override
    public void setUnderline() {
        slideWebview.setUnderline();
    }

    @Override
    public void setStrikethrough() {
        slideWebview.setStrikethrough();
    }

    @Override
    public void setAlign(String align) {
        slideWebview.setAlign(align);
    }

    @Override
    public void setBulletList(String bulletList) {
        slideWebview.setBulletList(bulletList);
    }

    @Override
    public void setOrderList(String orderList) {
        slideWebview.setOrderList(orderList);
    }

    @Override
    public void setIndent() {
        slideWebview.setIndent();
    }

    @Override
    public void setOutdent() {
        slideWebview.setOutdent();
    }

    @Override
    public void setWordSpace(int wordSpace) {
        slideWebview.setWordSpace(wordSpace);
    }

    // Opens line-height settings the same way as selectFontName, so the handle button goes back to
    // the tabs.
    @Override
    public void selectLineHeight() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lineHeightSetToolbarView.setScrollTop();
                switchBottomExtExpandToolbar(lineHeightSetToolbarView, getString(R.string.line_height));
            }
        });
    }

    @Override
    public void setLineHeight(float lineHeight) {
        slideWebview.setLineHeight(lineHeight);
    }

    @Override
    public void setParagraphSpace(int paragraphSpace) {
        slideWebview.setParagraphSpace(paragraphSpace);
    }

    @Override
    public void setFill(String fill) {
        slideWebview.setFill(fill);
    }

    @Override
    public void setBorderStyle(String borderStyle) {
        slideWebview.setBorderStyle(borderStyle);
    }

    @Override
    public void setBorderColor(String borderColor) {
        slideWebview.setBorderColor(borderColor);
    }

    @Override
    public void setBorderWidth(int borderWidth) {
        slideWebview.setBorderWidth(borderWidth);
    }

    @Override
    public void setLineStyle(String lineStyle) {
        slideWebview.setLineStyle(lineStyle);
    }

    @Override
    public void setLineColor(String lineColor) {
        slideWebview.setLineColor(lineColor);
    }

    @Override
    public void setLineWidth(int lineWidth) {
        slideWebview.setLineWidth(lineWidth);
    }

    @Override
    public void setOpacity(int opacity) {
        slideWebview.setOpacity(opacity);
    }

    // The bottom-row text button calls this with status 0; the status value is passed to the web
    // view unchanged.
    @Override
    public void createTextElement(int status) {
        slideWebview.createTextElement(status);
    }

    // Records whether the next picked image replaces the current one. The flag is reset when the
    // area collapses or the handle returns to the tabs.
    @Override
    public void selectImageElement(Boolean replace) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isReplaceImage = replace;
                imageToolbarView.setScrollTop();
                switchBottomExtExpandToolbar(imageToolbarView, getString(R.string.tool_image));
            }
        });
    }

    @Override
    public void createImageElement(String imageUrl, String description) {
        slideWebview.createImageElement(imageUrl, description);
    }


    @Override
    public void replaceImageElement(String imageUrl, String description) {
        slideWebview.replaceImageElement(imageUrl, description);
    }

    // Opening the shape picker from inside the expand area leaves isExtExpandToolbar false, unlike
    // the graph button on the bottom row.
    @Override
    public void selectShapeElement() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                graphToolbarView.setScrollTop();
                switchBottomExtExpandToolbar(graphToolbarView, getString(R.string.tool_shape));
            }
        });
    }

    @Override
    public void createShapeElement(String shapeType) {
        slideWebview.createShapeElement(shapeType);
    }

    @Override
    public void createLineElement(String lineType) {
        slideWebview.createLineElement(lineType);
    }

    @Override
    public void deleteElement() {
        slideWebview.deleteElement();
    }

    @Override
    public void orderElement(String elementOrder) {
        slideWebview.orderElement(elementOrder);
    }

    @Override
    public void goEditor() {
        slideWebview.goEditor();
    }

    @Override
    public void goPlayer() {
        slideWebview.goPlayer();
    }

    @Override
    public void goPreview() {
        slideWebview.goPreview();
    }

    @Override
    public void loadData(String type, Object data) {
        slideWebview.loadData(type, data);
    }

    // Until isLoaded or isLoadSlided is true, the call reschedules itself every 50 ms, keeping
    // type and data in the closure. Once one flag is set, the web view is updated on the UI
    // thread.
    @Override
    public void updateData(String type, Object data) {
        if (!isLoaded && !isLoadSlided) {
            slideHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateData(type, data);
                }
            }, 50);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                slideWebview.updateData(type, data);
            }
        });
    }

    @Override
    public void loadedData() {
        slideWebview.loadedData();
    }

    @Override
    public void goSave(String slideKey, Map<String, String> params) {
        slideWebview.goSave(slideKey, params);
    }

    @Override
    public void setPreview(Boolean preview) {
        slideWebview.setPreview(preview);
    }

    @Override
    public void setPreviewMore(Boolean previewMore) {
        slideWebview.setPreviewMore(previewMore);
    }

    @Override
    public void setKeyboardStatus(int status) {
        slideWebview.setKeyboardStatus(status);
    }

    // The 50 ms delay comes after the layout pass that detected the keyboard, which is where this
    // is called.
    @Override
    public void setCursorPosition() {
        slideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideWebview.setCursorPosition();
            }
        }, 50);
    }

    // The field is written on the calling thread; the toolbar update happens later, when
    // slideHandler handles HANDLEELEMENT.
    @Override
    public void onSelectElement(ElementBean element) {
        this.element = element;
        slideHandler.sendEmptyMessage(HANDLEELEMENT);
    }

    // Same pattern as onSelectElement: store the attributes, then let the handler apply them on
    // the UI thread.
    @Override
    public void onElementAttr(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;
        slideHandler.sendEmptyMessage(HANDLEELEMENTATTRS);
    }

    @Override
    public void setPasteSlide(String slideText) {
        if (!TextUtils.isEmpty(slideText)) {
            slideWebview.setPasteSlide(slideText);
        }
    }

    // Moves the clipboard read and paste onto the handler's thread.
    @Override
    public void onSlidePaste() {
        slideHandler.sendEmptyMessage(HANDLESLIDEPASTE);
    }

    @Override
    public void onHandleMode(HandleModeBean handleModeBean) {
        // A missing object, type or action makes the report ignored.
        if (handleModeBean == null || TextUtils.isEmpty(handleModeBean.getType()) || TextUtils.isEmpty(handleModeBean.getAction())) {
            return;
        }
        if (handleModeBean.getAction().equals("switch")) {
            //切换工具栏
            if (isLoaded) {
                if (handleModeBean.getType().equals("editor")) {
                    slideHandler.sendEmptyMessage(SWITCHEDITOR);
                } else if (handleModeBean.getType().equals("player")) {
                    slideHandler.sendEmptyMessage(SWITCHPLAYER);
                } else if (handleModeBean.getType().equals("preview")) {
                    slideHandler.sendEmptyMessage(SWITCHPREVIEW);
                }
            }
        } else if (handleModeBean.getAction().equals("complete")) {

            // Completion reports are handled whatever isLoaded is. Unknown types are ignored.
            if (handleModeBean.getType().equals("editor")) {
                slideHandler.sendEmptyMessage(COMPLETEEDITOR);
            } else if (handleModeBean.getType().equals("player")) {
                slideHandler.sendEmptyMessage(COMPLETEPLAYER);
            } else if (handleModeBean.getType().equals("preview")) {
                slideHandler.sendEmptyMessage(COMPLETEPREVIEW);
            }
        }
    }

    // Maps the requesting toolbar to a title and colour key: "fontsize" gives "font-color:",
    // "fill" gives "bg-color:", and both "border" and "line" give "border-color:". Any other tag
    // gets an empty key and an empty title. Nothing happens without a selected element that has a
    // type.
    @Override
    public void selectMoreColor(String tag) {
        if (!TextUtils.isEmpty(tag) && element != null && !TextUtils.isEmpty(element.getType())) {
            //弹出颜色选择栏
            String title = "";
            if (tag.equals("fontsize")) {
                title = getString(R.string.font_color);
                tag = "font-color:";
            } else if (tag.equals("fill")) {
                title = getString(R.string.shape_bgcolor);
                tag = "bg-color:";
            } else if (tag.equals("border")) {
                title = getString(R.string.shape_border_color);
                tag = "border-color:";
            } else if (tag.equals("line")) {
                title = getString(R.string.shape_line_color);
                tag = "border-color:";
            } else {
                tag = "";
            }
            // The key is set on the calling thread, before the panel is shown on the UI thread.
            colorToolbarView.setTAG(tag);
            String finalTitle = title;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    colorToolbarView.setScrollTop();
                    switchBottomExtExpandToolbar(colorToolbarView, finalTitle);
                }
            });
        }
    }

    // The callback is created enabled and never disabled, so it always handles back presses. In
    // player mode it asks for preview; in every other mode a back press does nothing here.
    private void onBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                if (isSlidePlayer) {
                    slideHandler.sendEmptyMessage(SWITCHPREVIEW);
                }
            }
        });
    }

}
