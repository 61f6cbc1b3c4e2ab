/*
 * Shows a list of plain strings, one per row, in the cytara_select_item layout, keeping each row's
 * TextView in a holder stored as the view's tag so rows are inflated only once.
 */
package cn.cytara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selredex.activity.R;

import java.util.List;

/**
 * <pre>
 *     desc   : 标签、分类适配器
 * </pre>
 */
public class SelectAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount reads its size on each call, so the caller may change it and
     * then call notifyDataSetChanged.
     */
    private List<String> listSelects;

    public SelectAdapter(List<String> listSelects) {
        this.listSelects = listSelects;
    }

    @Override
    public int getCount() {
        return listSelects.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectView selectView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cytara_select_item, null);
            selectView = new SelectView();
            selectView.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(selectView);
        } else {
            selectView = (SelectView) convertView.getTag();
        }

        // Any exception from the lookup or setText is swallowed, leaving the row's previous text
        // in place.
        try {
            selectView.tvName.setText(listSelects.get(position));
        } catch (Exception e) {
        }

        return convertView;
    }

    class SelectView {
        TextView tvName;
    }
}
