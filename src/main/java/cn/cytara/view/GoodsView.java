/*
 * Compound list-item view that inflates a fixed layout into itself. It exposes the icon and text
 * children through getters so that callers can fill them with one goods entry's data.
 */
package cn.cytara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selredex.activity.R;

public class GoodsView extends RelativeLayout {
    private ImageView ivPic;//图标
    private TextView tvTitle;//标题
    private TextView tvGold;//金币
    private TextView tvDate;//时间
    private TextView tvBrowse;//浏览量
    private TextView tvDown;//下载量
    private TextView tvCollect;//收藏量
    private TextView tvVip;//vip标识

    public TextView getTvVip() {
        return tvVip;
    }

    /**
     * Only swaps the stored reference. The given TextView is not added to this layout, and the old
     * one stays on screen.
     */
    public void setTvVip(TextView tvVip) {
        this.tvVip = tvVip;
    }

    public ImageView getIvPic() {
        return ivPic;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvGold() {
        return tvGold;
    }

    public TextView getTvDate() {
        return tvDate;
    }

    public TextView getTvBrowse() {
        return tvBrowse;
    }

    public TextView getTvDown() {
        return tvDown;
    }

    public TextView getTvCollect() {
        return tvCollect;
    }

    public GoodsView(Context context) {
        this(context, null);
    }

    public GoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the layout's views as children, which lets initViews
        // find them with this view's own findViewById.
        LayoutInflater.from(getContext()).inflate(R.layout.goodsview, this);
        initViews();
    }

    private void initViews() {
        ivPic = (ImageView) findViewById(R.id.ivPic);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvGold = (TextView) findViewById(R.id.tvGold);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvBrowse = (TextView) findViewById(R.id.tvBrowse);
        tvDown = (TextView) findViewById(R.id.tvDown);
        tvCollect = (TextView) findViewById(R.id.tvCollect);
        tvVip = (TextView) findViewById(R.id.tvVip);
    }
    /**
     * Keeps a long title on one line instead of wrapping it, so the item height does not grow.
     */
    public void setSingleLine() {
        tvTitle.setSingleLine();
    }

}
