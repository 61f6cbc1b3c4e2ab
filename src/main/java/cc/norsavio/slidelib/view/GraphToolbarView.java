/*
 * Builds a scrollable picker of shape icons, grouped under section headers, and reports the id of
 * the tapped icon to a listener. The constructor inflates the layout, finds the scroll container
 * and the column that holds the sections, then fills a fixed catalogue of categories in code and
 * turns it into views in one pass. Each category is a header text followed by rows of six
 * equal-width cells. Cells holding a shape carry the shape's id as their view tag and route taps
 * through onClick to the registered OnGraphToolbarListener. The catalogue is built once at
 * construction and is not changed afterwards.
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
import cc.norsavio.slidelib.bean.GraphDrawableBean;
import cc.norsavio.utilslib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for every populated cell, so a single onClick serves the whole
 * grid and tells cells apart only by their tag.
 */
public class GraphToolbarView extends LinearLayout implements View.OnClickListener {

    // 每行显示图形个数
    private static final int SIZE = 6;

    /**
     * Root of the inflated layout; it is filled before it is attached to this view, at the end of
     * the constructor.
     */
    private View view;
    /**
     * Kept so setScrollTop can reset the scroll position; nothing else reads it.
     */
    private ScrollView svBottomExpandToolbar;
    /**
     * Vertical column that receives every header, grid row and the trailing spacer, in the order
     * setViews adds them.
     */
    private LinearLayout llGraphs;

    /**
     * Height in pixels of every grid cell, from 48dp, computed in initDatas before setViews uses
     * it.
     */
    private int viewHeight;
    /**
     * Width and height in pixels of each square icon, from 21dp, so icons stay the same size
     * however wide a cell is.
     */
    private int iconSize;

    /**
     * Categories in display order; each map holds a "title" string and a "data" list of
     * GraphDrawableBean, which setViews reads back by those keys.
     */
    private List<Map<String, Object>> listDrawables;

    // 图形点击回调
    private OnGraphToolbarListener onGraphToolbarListener;

    /**
     * Callback that receives the id string stored on a tapped cell, such as "rect-shape-003".
     */
    public interface OnGraphToolbarListener {
        void onGraphToolbar(String id);
    }

    /**
     * Replaces any earlier listener; passing null makes taps do nothing, because onClick checks
     * for null before calling it.
     */
    public void setOnGraphToolbarListener(OnGraphToolbarListener onGraphToolbarListener) {
        this.onGraphToolbarListener = onGraphToolbarListener;
    }

    /**************************************************************
     * initialization
     **************************************************************/

    public GraphToolbarView(Context context) {
        // Code-only construction passes null attributes, so both paths run the same setup.
        this(context, null);
    }

    /**
     * Setup order matters: the child views must be found before initDatas, because initDatas ends
     * by calling setViews, which adds into llGraphs.
     */
    public GraphToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with a null root returns the layout unattached, and any layout params from the
        // XML root are not applied.
        view = LayoutInflater.from(context).inflate(R.layout.graph_toolbar_view, null);
        // Because the inflated root has no parent params, full-size params are set by hand so it
        // fills this view.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initViews();
        initDatas();
        // Attached only after every section has been added to it.
        addView(view);
    }

    /**
     * Scrolls the picker back to its first section; the null check guards against the scroll view
     * not being in the layout.
     */
    public void setScrollTop() {
        if (svBottomExpandToolbar != null) svBottomExpandToolbar.scrollTo(0, 0);
    }

    /**
     * Both lookups search the inflated layout, not this view, because that layout has not been
     * added as a child yet.
     */
    private void initViews() {
        svBottomExpandToolbar = view.findViewById(R.id.svBottomExpandToolbar);
        llGraphs = view.findViewById(R.id.llGraphs);
    }

    /**
     * Computes the pixel sizes, builds the whole catalogue and then renders it; the section order
     * here is the order shown on screen.
     */
    private void initDatas() {
        // The cast to int drops any fraction of the converted size.
        viewHeight = (int) DisplayUtils.dp2px(getContext(), 48);
        iconSize = (int) DisplayUtils.dp2px(getContext(), 21);
        listDrawables = new ArrayList<>();
        // These three locals are reused for every section; each section starts with a new list and
        // ends by wrapping that list in a new map.
        Map<String, Object> stringObjectMap;
        List<GraphDrawableBean> dataList;
        GraphDrawableBean graphDrawableBean;
        // 线条
        dataList = new ArrayList<>();
        // Each entry pairs the id passed to the listener with the drawable shown in its cell; a
        // new bean is created per entry because the list stores references.
        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("solid");
        graphDrawableBean.setRes(R.drawable.line_solid_graph);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("dashed");
        graphDrawableBean.setRes(R.drawable.line_dashed_graph);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("solid-arrow");
        graphDrawableBean.setRes(R.drawable.line_solid_arrow_graph);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("dashed-arrow");
        graphDrawableBean.setRes(R.drawable.line_dashed_arrow_graph);
        dataList.add(graphDrawableBean);

        // The section map stores the list itself, so the list must be complete before the next
        // section replaces the local with a new list.
        stringObjectMap = new HashMap<>();
        stringObjectMap.put("title", "线条");
        stringObjectMap.put("data", dataList);
        listDrawables.add(stringObjectMap);

        // 矩形
        dataList = new ArrayList<>();
        // Ten entries, so this section renders as two rows: six in the first and four in the
        // second, with two empty cells.
        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("rect-shape-001");
        graphDrawableBean.setRes(R.drawable.rect_shape_001);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("rect-shape-002");
        graphDrawableBean.setRes(R.drawable.rect_shape_002);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("rect-shape-003");
        graphDrawableBean.setRes(R.drawable.rect_shape_003);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("rect-shape-004");
        graphDrawableBean.setRes(R.drawable.rect_shape_004);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("rect-shape-005");
        graphDrawableBean.setRes(R.drawable.rect_shape_005);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("rect-shape-006");
        graphDrawableBean.setRes(R.drawable.rect_shape_006);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("rect-shape-007");
        graphDrawableBean.setRes(R.drawable.rect_shape_007);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("rect-shape-008");
        graphDrawableBean.setRes(R.drawable.rect_shape_008);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("rect-shape-009");
        graphDrawableBean.setRes(R.drawable.rect_shape_009);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("rect-shape-010");
        graphDrawableBean.setRes(R.drawable.rect_shape_010);
        dataList.add(graphDrawableBean);

        // A fresh map per section; reusing the previous map would overwrite the section already
        // stored in listDrawables.
        stringObjectMap = new HashMap<>();
        stringObjectMap.put("title", "矩形");
        stringObjectMap.put("data", dataList);
        listDrawables.add(stringObjectMap);

        // 常规
        dataList = new ArrayList<>();
        // Fifty numbered entries and four more added below give 54 items, exactly nine full rows
        // with no empty cells.
        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-001");
        graphDrawableBean.setRes(R.drawable.comm_shape_001);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-002");
        graphDrawableBean.setRes(R.drawable.comm_shape_002);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-003");
        graphDrawableBean.setRes(R.drawable.comm_shape_003);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-004");
        graphDrawableBean.setRes(R.drawable.comm_shape_004);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-005");
        graphDrawableBean.setRes(R.drawable.comm_shape_005);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-006");
        graphDrawableBean.setRes(R.drawable.comm_shape_006);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-007");
        graphDrawableBean.setRes(R.drawable.comm_shape_007);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-008");
        graphDrawableBean.setRes(R.drawable.comm_shape_008);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-009");
        graphDrawableBean.setRes(R.drawable.comm_shape_009);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-010");
        graphDrawableBean.setRes(R.drawable.comm_shape_010);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-011");
        graphDrawableBean.setRes(R.drawable.comm_shape_011);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-012");
        graphDrawableBean.setRes(R.drawable.comm_shape_012);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-013");
        graphDrawableBean.setRes(R.drawable.comm_shape_013);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-014");
        graphDrawableBean.setRes(R.drawable.comm_shape_014);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-015");
        graphDrawableBean.setRes(R.drawable.comm_shape_015);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-016");
        graphDrawableBean.setRes(R.drawable.comm_shape_016);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-017");
        graphDrawableBean.setRes(R.drawable.comm_shape_017);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-018");
        graphDrawableBean.setRes(R.drawable.comm_shape_018);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-019");
        graphDrawableBean.setRes(R.drawable.comm_shape_019);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-020");
        graphDrawableBean.setRes(R.drawable.comm_shape_020);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-021");
        graphDrawableBean.setRes(R.drawable.comm_shape_021);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-022");
        graphDrawableBean.setRes(R.drawable.comm_shape_022);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-023");
        graphDrawableBean.setRes(R.drawable.comm_shape_023);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-024");
        graphDrawableBean.setRes(R.drawable.comm_shape_024);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-025");
        graphDrawableBean.setRes(R.drawable.comm_shape_025);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-026");
        graphDrawableBean.setRes(R.drawable.comm_shape_026);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-027");
        graphDrawableBean.setRes(R.drawable.comm_shape_027);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-028");
        graphDrawableBean.setRes(R.drawable.comm_shape_028);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-029");
        graphDrawableBean.setRes(R.drawable.comm_shape_029);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-030");
        graphDrawableBean.setRes(R.drawable.comm_shape_030);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-031");
        graphDrawableBean.setRes(R.drawable.comm_shape_031);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-032");
        graphDrawableBean.setRes(R.drawable.comm_shape_032);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-033");
        graphDrawableBean.setRes(R.drawable.comm_shape_033);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-034");
        graphDrawableBean.setRes(R.drawable.comm_shape_034);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-035");
        graphDrawableBean.setRes(R.drawable.comm_shape_035);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-036");
        graphDrawableBean.setRes(R.drawable.comm_shape_036);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-037");
        graphDrawableBean.setRes(R.drawable.comm_shape_037);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-038");
        graphDrawableBean.setRes(R.drawable.comm_shape_038);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-039");
        graphDrawableBean.setRes(R.drawable.comm_shape_039);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-040");
        graphDrawableBean.setRes(R.drawable.comm_shape_040);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-041");
        graphDrawableBean.setRes(R.drawable.comm_shape_041);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-042");
        graphDrawableBean.setRes(R.drawable.comm_shape_042);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-043");
        graphDrawableBean.setRes(R.drawable.comm_shape_043);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-044");
        graphDrawableBean.setRes(R.drawable.comm_shape_044);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-045");
        graphDrawableBean.setRes(R.drawable.comm_shape_045);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-046");
        graphDrawableBean.setRes(R.drawable.comm_shape_046);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-047");
        graphDrawableBean.setRes(R.drawable.comm_shape_047);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-048");
        graphDrawableBean.setRes(R.drawable.comm_shape_048);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-049");
        graphDrawableBean.setRes(R.drawable.comm_shape_049);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("comm-shape-050");
        graphDrawableBean.setRes(R.drawable.comm_shape_050);
        dataList.add(graphDrawableBean);

        // These entries share the section above, so their ids follow the numbered ones in the same
        // grid; the numbering skips 002.
        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("other-shape-001");
        graphDrawableBean.setRes(R.drawable.other_shape_001);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("other-shape-003");
        graphDrawableBean.setRes(R.drawable.other_shape_003);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("other-shape-004");
        graphDrawableBean.setRes(R.drawable.other_shape_004);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("other-shape-005");
        graphDrawableBean.setRes(R.drawable.other_shape_005);
        dataList.add(graphDrawableBean);

        // Closes the 54-item section; from here the local points at a new list.
        stringObjectMap = new HashMap<>();
        stringObjectMap.put("title", "常规");
        stringObjectMap.put("data", dataList);
        listDrawables.add(stringObjectMap);

        // 箭头
        dataList = new ArrayList<>();
        // Twenty-four entries, which fill exactly four rows.
        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-001");
        graphDrawableBean.setRes(R.drawable.arrow_shape_001);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-002");
        graphDrawableBean.setRes(R.drawable.arrow_shape_002);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-003");
        graphDrawableBean.setRes(R.drawable.arrow_shape_003);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-004");
        graphDrawableBean.setRes(R.drawable.arrow_shape_004);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-005");
        graphDrawableBean.setRes(R.drawable.arrow_shape_005);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-006");
        graphDrawableBean.setRes(R.drawable.arrow_shape_006);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-007");
        graphDrawableBean.setRes(R.drawable.arrow_shape_007);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-008");
        graphDrawableBean.setRes(R.drawable.arrow_shape_008);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-009");
        graphDrawableBean.setRes(R.drawable.arrow_shape_009);
        dataList.add(graphDrawableBean);

        // The map is created partway through, but the entries below still go into the same
        // dataList, so all 24 appear under this section once it is stored further down.
        stringObjectMap = new HashMap<>();

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-010");
        graphDrawableBean.setRes(R.drawable.arrow_shape_010);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-011");
        graphDrawableBean.setRes(R.drawable.arrow_shape_011);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-012");
        graphDrawableBean.setRes(R.drawable.arrow_shape_012);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-013");
        graphDrawableBean.setRes(R.drawable.arrow_shape_013);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-014");
        graphDrawableBean.setRes(R.drawable.arrow_shape_014);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-015");
        graphDrawableBean.setRes(R.drawable.arrow_shape_015);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-016");
        graphDrawableBean.setRes(R.drawable.arrow_shape_016);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-017");
        graphDrawableBean.setRes(R.drawable.arrow_shape_017);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-018");
        graphDrawableBean.setRes(R.drawable.arrow_shape_018);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-019");
        graphDrawableBean.setRes(R.drawable.arrow_shape_019);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-020");
        graphDrawableBean.setRes(R.drawable.arrow_shape_020);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-021");
        graphDrawableBean.setRes(R.drawable.arrow_shape_021);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-022");
        graphDrawableBean.setRes(R.drawable.arrow_shape_022);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-023");
        graphDrawableBean.setRes(R.drawable.arrow_shape_023);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("arrow-shape-024");
        graphDrawableBean.setRes(R.drawable.arrow_shape_024);
        dataList.add(graphDrawableBean);

        // Only here are title and list put in the map and the map added, so the section holds
        // every entry appended above.
        stringObjectMap.put("title", "箭头");
        stringObjectMap.put("data", dataList);
        listDrawables.add(stringObjectMap);

        // 线性
        dataList = new ArrayList<>();
        // Nine entries, two rows with three empty cells in the second; the numbering jumps from
        // 008 to 015.
        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("line-shape-001");
        graphDrawableBean.setRes(R.drawable.line_shape_001);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("line-shape-002");
        graphDrawableBean.setRes(R.drawable.line_shape_002);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("line-shape-003");
        graphDrawableBean.setRes(R.drawable.line_shape_003);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("line-shape-004");
        graphDrawableBean.setRes(R.drawable.line_shape_004);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("line-shape-005");
        graphDrawableBean.setRes(R.drawable.line_shape_005);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("line-shape-006");
        graphDrawableBean.setRes(R.drawable.line_shape_006);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("line-shape-007");
        graphDrawableBean.setRes(R.drawable.line_shape_007);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("line-shape-008");
        graphDrawableBean.setRes(R.drawable.line_shape_008);
        dataList.add(graphDrawableBean);

        graphDrawableBean = new GraphDrawableBean();
        graphDrawableBean.setId("line-shape-015");
        graphDrawableBean.setRes(R.drawable.line_shape_015);
        dataList.add(graphDrawableBean);

        stringObjectMap = new HashMap<>();
        stringObjectMap.put("title", "线性");
        stringObjectMap.put("data", dataList);
        listDrawables.add(stringObjectMap);

        // Builds the views only after the last section is stored, so setViews sees the full
        // catalogue.
        setViews();
    }

    /**
     * Turns listDrawables into views in llGraphs: for each section a header, then grid rows, and
     * finally one spacer at the bottom. It adds views without clearing llGraphs, so it relies on
     * being called only once.
     */
    private void setViews() {
        int size = listDrawables.size();
        // Horizontal header padding of 15dp in pixels; the vertical padding below is derived from
        // it.
        int padding = (int) DisplayUtils.dp2px(getContext(), 15);

        for (int i = 0; i < size; i++) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ));
            // A header is added even with no title or an empty one, so it still takes up space
            // with its padding and background.
            if (listDrawables.get(i).containsKey("title")) {
                if (!TextUtils.isEmpty(listDrawables.get(i).get("title").toString())) {
                    textView.setText(listDrawables.get(i).get("title").toString());
                }
            }
            // Multiplying before dividing keeps precision: with padding 45, 45 * 12 / 15 gives 36
            // (12dp at that density), whereas 12 / 15 alone would be 0 in integer arithmetic.
            textView.setPadding(padding, padding * 12 / 15, padding, padding * 12 / 15);
            // Text size in scaled pixels, the unit setTextSize uses by default.
            textView.setTextSize(13.5F);
            textView.setLetterSpacing(0.05F);
            textView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.appBackground));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
            llGraphs.addView(textView);

            // A section without "data", or with a null or empty list, shows just its header.
            if (listDrawables.get(i).containsKey("data")) {
                // Unchecked cast: the map stores values as Object, so this relies on initDatas
                // putting a List of GraphDrawableBean under "data".
                List<GraphDrawableBean> dataList = (List<GraphDrawableBean>) listDrawables.get(i).get("data");
                // The expression in the next line rounds the row count up, so a partly filled row
                // still gets built; for 10 items it is 10 / 6 + 1 = 2.
                if (dataList != null && dataList.size() > 0) {
                    // 行数，向上取整
                    int listSize = (dataList.size() / SIZE) + (dataList.size() % SIZE > 0 ? 1 : 0);
                    for (int j = 0; j < listSize; j++) {
                        // One horizontal row per group of SIZE items; it always receives SIZE
                        // cells, including empty ones.
                        LinearLayout linearLayout = new LinearLayout(getContext());
                        linearLayout.setLayoutParams(new LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.WRAP_CONTENT
                        ));
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        // All SIZE cells are created even past the end of the list, so every row
                        // has six equal columns and the grid lines up across rows.
                        for (int k = 0; k < SIZE; k++) {
                            RelativeLayout relativeLayout = new RelativeLayout(getContext());
                            // Zero width with weight 1 splits the row width equally among the six
                            // cells; the height is the fixed viewHeight.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                    0, viewHeight
                            );
                            layoutParams.weight = 1;
                            relativeLayout.setLayoutParams(layoutParams);
                            // Every cell gets the touch selector background, empty ones too, but
                            // empty cells have no click listener.
                            relativeLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_touch_selector));
                            // Maps row j and column k to a list position; in the second row of the
                            // 10-item section, k = 4 gives 6 + 4 = 10, which is past the end, so
                            // that cell stays empty.
                            if (j * SIZE + k < dataList.size()) {
                                ImageView ivGraph = new ImageView(getContext());
                                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                                        iconSize, iconSize
                                );
                                rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                                ivGraph.setLayoutParams(rl);
                                // The color filter tints every icon the same color, whatever
                                // colors its drawable has.
                                ivGraph.setColorFilter(ContextCompat.getColor(getContext(), R.color.graph_shape_color));
                                ivGraph.setImageResource(dataList.get(j * SIZE + k).getRes());
                                // The tag is set on the cell, not the icon, because the cell is
                                // the view that receives the click; onClick reads it back as a
                                // String.
                                relativeLayout.setTag(dataList.get(j * SIZE + k).getId());
                                relativeLayout.addView(ivGraph);
                                // Only populated cells are clickable, so onClick never receives a
                                // cell without a tag from this grid.
                                relativeLayout.setOnClickListener(this);
                            }
                            linearLayout.addView(relativeLayout);
                        }
                        // Rows are added right after their header, which keeps each section's grid
                        // under its own title.
                        llGraphs.addView(linearLayout);
                    }
                }
            }
        }

        // Trailing spacer so the last row is not flush with the bottom edge when scrolled to the
        // end.
        View view = new View(getContext());
        // The height is given straight in pixels, 30px, with no dp conversion, so its physical
        // size depends on screen density.
        view.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                30
        ));
        llGraphs.addView(view);
    }

    /**
     * Passes the tapped cell's id to the listener; views without a tag, an empty id, or a missing
     * listener produce no callback.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            // The cast assumes the tag is a String, as setViews always sets it.
            String id = (String) v.getTag();
            if (!TextUtils.isEmpty(id) && onGraphToolbarListener != null) {
                onGraphToolbarListener.onGraphToolbar(id);
            }
        }
    }

}
