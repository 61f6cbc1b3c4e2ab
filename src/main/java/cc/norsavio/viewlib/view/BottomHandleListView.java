/*
 * Bottom popup showing a title, a column of action rows built from maps, and a cancel row. The
 * title and list can be set before the popup's views exist. They are then kept in fields, and
 * initPopupContent applies them once the views are found. Each row carries its map's "tag" as its
 * view tag. A click passes that tag to the listener and then closes the popup.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;
import java.util.Map;

/**
 * 简介：底部操作弹窗
 */
public class BottomHandleListView extends BottomPopupView implements View.OnClickListener {

    /**
     * These stay null until initViews runs inside initPopupContent, which is why the setters check
     * them for null.
     */
    private TextView tvHandleTitle;
    private LinearLayout llHandleList;
    private TextView tvHandleCancel;

    /**
     * Hold the last accepted title and list so initDatas can apply them once the views exist.
     */
    private String title;
    private List<Map<String,Object>> handleLists;

    public BottomHandleListView(Context context) {
        super(context);
    }

    public interface OnBottomHandleListener{
        /**
         * Receives the int "tag" value of the row that was clicked.
         */
        void onHandleItem(int tag);
    }

    private OnBottomHandleListener onBottomHandleListener;
    public void setOnBottomHandleListener(OnBottomHandleListener onBottomHandleListener) {
        this.onBottomHandleListener = onBottomHandleListener;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        // Views must be looked up before initDatas, because the setters only touch views that are
        // non-null.
        initViews();
        initDatas();
        setListener();
    }

    private void initViews() {
        tvHandleTitle = (TextView) findViewById(R.id.tvHandleTitle);
        llHandleList = (LinearLayout) findViewById(R.id.llHandleList);
        tvHandleCancel = (TextView) findViewById(R.id.tvHandleCancel);
    }

    private void initDatas() {
        // If nothing was set before, these are null and the setters' guards ignore them.
        setHandleTitle(title);
        setHandleList(handleLists);
    }

    private void setListener() {
        tvHandleCancel.setOnClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.bottom_handle_list_view;
    }

    public void setHandleTitle(String handleTitle){
        // A null or empty title is ignored, so the earlier title stays.
        if (!TextUtils.isEmpty(handleTitle)) {
            title = handleTitle;
            if (tvHandleTitle != null) {
                tvHandleTitle.setText(handleTitle);
            }
        }
    }

    public void setHandleList(List<Map<String,Object>> handleList){
        // A null or empty list is ignored, so the rows already shown stay.
        if (handleList != null && handleList.size() != 0) {
            handleLists = handleList;
            if (llHandleList != null) {
                // Rows are rebuilt from scratch each call, so calling again replaces the rows
                // rather than adding to them.
                llHandleList.removeAllViews();
                // Shared by every row: each action row is 50 dp high and each divider is 0.5 dp.
                LinearLayout.LayoutParams handleItemLpst = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XPopupUtils.dp2px(getContext(),50));
                LinearLayout.LayoutParams handleLineLpst = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XPopupUtils.dp2px(getContext(),0.5f));
                for (Map<String, Object> map:handleList) {
                    // Maps missing "name" or "tag" are skipped. "name" must be a String and "tag"
                    // an Integer, or the casts below throw.
                    if (map != null && map.containsKey("name") && map.containsKey("tag")) {
                        RelativeLayout.LayoutParams txtItemLpst = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        txtItemLpst.addRule(RelativeLayout.CENTER_IN_PARENT);
                        String gainName = (String) map.get("name");
                        int gainTag = (int) map.get("tag");
                        RelativeLayout rlHandle = new RelativeLayout(getContext());
                        rlHandle.setBackgroundResource(R.drawable.btn_touch_selector);
                        rlHandle.setLayoutParams(handleItemLpst);
                        TextView tvHandle = new TextView(getContext());
                        tvHandle.setLayoutParams(txtItemLpst);
                        tvHandle.setTextSize(15);
                        tvHandle.setTextColor(ContextCompat.getColor(getContext(), R.color.titleBlack));
                        tvHandle.setGravity(Gravity.CENTER);
                        tvHandle.setLetterSpacing(0.05f);
                        if (!TextUtils.isEmpty(gainName)) {
                            tvHandle.setText(gainName);
                        }
                        // An optional "iconId" drawable resource is shown left of the text, with 3
                        // dp padding.
                        if (map.containsKey("iconId")) {
                            int gainIconId = (int) map.get("iconId");
                            tvHandle.setCompoundDrawablesWithIntrinsicBounds(gainIconId,0,0,0);
                            tvHandle.setCompoundDrawablePadding(XPopupUtils.dp2px(getContext(),3));
                        }
                        rlHandle.addView(tvHandle);
                        // onClick reads this tag back to tell which action was chosen.
                        rlHandle.setTag(gainTag);
                        rlHandle.setOnClickListener(this);
                        llHandleList.addView(rlHandle);
                        // A divider follows every row, including the last one.
                        View lineView = new View(getContext());
                        lineView.setBackgroundColor(ContextCompat.getColor(getContext(),  R.color.color_transparent_08));
                        lineView.setLayoutParams(handleLineLpst);
                        llHandleList.addView(lineView);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel has no tag, so it only dismisses. Any exception from the cast or the listener is
        // logged and not rethrown.
        if (v.getTag() != null) {
            try {
                int gainTag = (int) v.getTag();
                if (onBottomHandleListener != null) {
                    onBottomHandleListener.onHandleItem(gainTag);
                }
            } catch (Exception e){
                Log.e("BottomHandleListView", "onHandleItem failed", e);
            }
        }
        // Runs for both action rows and cancel, after the listener has been called.
        dismiss();
    }
}
