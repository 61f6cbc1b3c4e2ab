/*
 * Shows categories as text cells and highlights one chosen cell. setCurpos stores the chosen index
 * and redraws the list, and getView compares each row's position with it to pick the theme border
 * and color or the white border and txt_666 color.
 */
package cn.cytara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cytara.bean.CategoryBean;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.List;

/**
 * <pre>
 *     desc   : 首页分类适配器
 * </pre>
 */
public class SearchCategoryAdapter extends BaseAdapter {

    private List<CategoryBean> listcates;
    /**
     * -1 matches no row, since positions start at 0, so nothing is highlighted until setCurpos is
     * called.
     */
    private int curpos = -1;

    public SearchCategoryAdapter(List<CategoryBean> listcates) {
        this.listcates = listcates;
    }

    public void setCurpos(int curpos){
        this.curpos = curpos;
        // Redrawing every visible row is what removes the highlight from the previously chosen
        // cell.
        notifyDataSetChanged();
    }

    /**
     * Returns the same list the adapter reads, so edits through it show up after the next
     * notifyDataSetChanged.
     */
    public List<CategoryBean> getListcates() {
        return listcates;
    }

    @Override
    public int getCount() {
        return listcates.size();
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
        Category_item category_item = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_category_item, null);
            category_item = new Category_item();
            category_item.tvCategory = (TextView) convertView.findViewById(R.id.tvCategory);
            convertView.setTag(category_item);
        } else {
            category_item = (Category_item) convertView.getTag();
        }

        if(!StringUtils.isEmpty(listcates.get(position).getName())){
            category_item.tvCategory.setText(listcates.get(position).getName());
        }

        // Both branches set background and text color because a recycled cell may still carry the
        // highlighted style.
        if(curpos == position){
            category_item.tvCategory.setBackgroundResource(R.drawable.theme_border);
            category_item.tvCategory.setTextColor(parent.getResources().getColor(cn.sousuilib.R.color.theme));
        }else{
            category_item.tvCategory.setBackgroundResource(R.drawable.btn_white_border);
            category_item.tvCategory.setTextColor(parent.getResources().getColor(cn.sousuilib.R.color.txt_666));
        }

        return convertView;
    }

    class Category_item {
        TextView tvCategory;
    }
}
