/*
 * A full-width popup holding a grid inflated from the screen_window layout. The caller supplies
 * the grid's adapter through setAdapter and a position listener through setListener. The window
 * itself handles every tap on a cell: it forwards the position and then dismisses itself.
 */
package cn.cytara.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.selredex.activity.R;

/**
 * Drop-down grid of child categories (goods list filter). A tap reports the position and closes
 * the window.
 */
public class ScreenWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private GridView gvScreen;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ScreenWindow(Context context) {
        View moreView = LayoutInflater.from(context).inflate(R.layout.screen_window, null, false);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The background is fully transparent, so only the inflated layout is seen.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(moreView);
        gvScreen = (GridView) moreView.findViewById(R.id.gvScreen);
        // The window is its own grid listener, so each cell tap arrives at onItemClick below.
        gvScreen.setOnItemClickListener(this);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        gvScreen.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is optional, and without one a tap only closes the window.
        if (listener != null) {
            listener.onItemClick(position);
        }
        // Runs after the callback whether or not a listener is set, so a tap always closes the
        // window.
        dismiss();
    }
}
