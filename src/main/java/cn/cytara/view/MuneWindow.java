/*
 * Full-screen drop-down popup listing CategoryBean entries. setMune binds the list and a caller's
 * TextView, and show turns that TextView's arrow up and opens the popup below an anchor. Picking
 * an item writes its name, color and index into the TextView, closes the popup and passes the
 * TextView's id to a MuneListener. setMune must run before show or dismiss, since both draw the
 * arrow on the stored TextView.
 */
package cn.cytara.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cytara.adapter.MuneAdapter;
import cn.cytara.bean.CategoryBean;
import cn.cytara.listener.MuneListener;

import com.longtu.base.view.ScrollListView;
import com.selredex.activity.R;

import java.util.List;

/**
 * 导航菜单分类
 */
public class MuneWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private Context context;
    private ScrollListView lvMune;
    private List<CategoryBean> listMunes;
    private MuneAdapter muneAdapter;
    private MuneListener munelistener;
    private TextView tv;

    public MuneWindow(Context context) {
        this.context = context;
        View moreView = LayoutInflater.from(context).inflate(R.layout.mune_window, null, false);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setContentView(moreView);
        moreView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches the list does not take, such as on the empty area around it, close the
                // popup; returning false leaves the event unconsumed.
                dismiss();
                return false;
            }
        });
        lvMune = (ScrollListView) moreView.findViewById(R.id.lvMune);
        lvMune.setOnItemClickListener(this);
    }

    @Override
    public void dismiss() {
        // Every dismissal, including touch-outside closes and item picks, turns the arrow back
        // down.
        setArrow(tv, R.mipmap.ico_down_arraw);
        super.dismiss();
    }

    /**
     * 设置数据源
     */
    public void setMune(List<CategoryBean> listMunes, TextView tv) {
        this.listMunes = listMunes;
        this.tv = tv;
        // Finds the first entry with choosebool set; if none is set, i ends at listMunes.size().
        // For example, three entries with only the second chosen give i = 1.
        int i = 0;
        for (; i < listMunes.size(); i++) {
            if (listMunes.get(i).choosebool) {
                break;
            }
        }
        muneAdapter = new MuneAdapter(listMunes, context, i);
        lvMune.setAdapter(muneAdapter);
    }

    public void show(View view) {
        setArrow(tv, R.mipmap.ico_up_arraw);
        showAsDropDown(view);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        muneAdapter.setCur(position);
        tv.setText(listMunes.get(position).getName());
        tv.setTextColor(context.getResources().getColor(cn.sousuilib.R.color.txt_333));
        // The tag holds the picked index, so the caller can read the selection back from the
        // TextView.
        tv.setTag(position);
        dismiss();
        if (munelistener != null) {
            munelistener.dataBack(tv.getId());
        }
    }

    /**
     * 用来切换箭头方向
     */
    private void setArrow(TextView tv, int id) {
        Drawable img = context.getResources().getDrawable(id);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        tv.setCompoundDrawables(null, null, img, null);
    }


    public void setMuneListener(MuneListener munelistener) {
        this.munelistener = munelistener;
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Only on API 24, the height becomes the space below the anchor: a 1920 px screen with
            // an anchor bottom of 300 gives 1620. That height stays set for later shows.
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }
}
