/*
 * Feeds an endlessly scrolling banner: the count is Integer.MAX_VALUE whenever the list has items,
 * and each position is folded back onto the list with position modulo size. getView reuses rows
 * through a tag-stored holder, sizes the image to the screen width at a 2:1 ratio and loads the
 * cover with Glide, falling back to a default banner image.
 */
package cn.cytara.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.cytara.sousuilib.base.BaseApplication;
import cn.cytara.bean.RecommendListsBean;

import com.bumptech.glide.Glide;
import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.List;

/**
 * <pre>
 *     desc   : 轮播Adapter
 * </pre>
 */
public class RecommendAdapter extends BaseAdapter {
    private List<RecommendListsBean.DataBean> listRecomends;
    /**
     * Read only in the constructor, so items added to the list later are not counted until a new
     * adapter is built.
     */
    private int size = 0;

    public RecommendAdapter(List<RecommendListsBean.DataBean> listRecomends) {
        this.listRecomends = listRecomends;
        size = this.listRecomends.size();
    }

    @Override
    public int getCount() {
        // Returning 0 for an empty list keeps getView from running position % size, which would
        // divide by zero.
        return size == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean; callers look the item up themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Recommend_Item recommend_item = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_item, null);
            recommend_item = new Recommend_Item();
            recommend_item.ivBanner = (ImageView) convertView.findViewById(R.id.ivBanner);
            convertView.setTag(recommend_item);
        } else {
            recommend_item = (Recommend_Item) convertView.getTag();
        }

        // 控制轮播的宽高
        ViewGroup.LayoutParams layoutParams = recommend_item.ivBanner.getLayoutParams();
        layoutParams.width = BaseApplication.width;
        // A 2:1 banner: a width of 1080 gives a height of 540.
        layoutParams.height = layoutParams.width / 2;

        // Maps the virtual position onto the real list: with 3 banners, position 7 shows item 1.
        if (!StringUtils.isEmpty(listRecomends.get(position % size).getCover())) {
            Glide.with(parent.getContext())
                    .load(listRecomends.get(position % size).getCover())
                    .placeholder(cn.sousuilib.R.mipmap.ico_defalut_banner)
                    .error(cn.sousuilib.R.mipmap.ico_defalut_banner)
                    .into(recommend_item.ivBanner);
        } else {
            // Clearing the request first stops a pending load for an earlier row from overwriting
            // the default image in this recycled view.
            Glide.with(parent.getContext()).clear(recommend_item.ivBanner);
            recommend_item.ivBanner.setImageResource(cn.sousuilib.R.mipmap.ico_defalut_banner);
        }

        return convertView;
    }

    class Recommend_Item {
        ImageView ivBanner;
    }
}
