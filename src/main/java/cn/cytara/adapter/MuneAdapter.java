/*
 * Lists CategoryBean names in one-line rows and colors the row at index cur with the theme color,
 * while all other rows use txt_666; setCur moves that mark and redraws the list.
 */
package cn.cytara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cytara.bean.CategoryBean;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.List;

public class MuneAdapter extends BaseAdapter {
    private List<CategoryBean> listMunes;
    private Context context;
    /**
     * Index of the highlighted row; a value that matches no position leaves every row in txt_666.
     */
    private int cur;

    public void setCur(int cur) {
        this.cur = cur;
        // notifyDataSetChanged makes the list call getView again for visible rows, which repaints
        // both the old and the new highlighted row.
        notifyDataSetChanged();
    }

    public MuneAdapter(List<CategoryBean> listMunes, Context context, int cur) {
        this.listMunes = listMunes;
        this.context = context;
        this.cur = cur;
    }

    @Override
    public int getCount() {
        return listMunes.size();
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
        Account_item account_item = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mune_item, null);
            account_item = new Account_item();
            account_item.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(account_item);
        } else {
            account_item = (Account_item) convertView.getTag();
        }
        // An empty or missing name is written as empty text, so a recycled row never keeps an
        // earlier row's name.
        if (!StringUtils.isEmpty(listMunes.get(position).getName()))
            account_item.tvName.setText(listMunes.get(position).getName());
        else
            account_item.tvName.setText("");

        // Both branches set a color on every bind, so a recycled row that was highlighted is
        // reset.
        if (cur == position) {
            account_item.tvName.setTextColor(context.getResources().getColor(cn.sousuilib.R.color.theme));
        } else {
            account_item.tvName.setTextColor(context.getResources().getColor(cn.sousuilib.R.color.txt_666));
        }
        return convertView;
    }

    class Account_item {
        TextView tvName;
    }


}
