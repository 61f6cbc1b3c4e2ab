/*
 * Lists the home tab's albums, with a footer at position listAlbums.size(). Each album row gets a
 * title and template count parsed from the album name, and a new horizontal list of its products
 * on every bind. The footer runs a loading animation until setLoading(true) switches it to the end
 * text. setLoading refreshes only the footer, so changes to the albums need their own notify
 * calls.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.R;
import com.selredex.activity.config.SelectCofig;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.selredex.activity.utils.StringUtils;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.utils.DisplayUtils;

import java.util.List;

import cc.norsavio.utilslib.utils.FakeBoldUtils;

/**
 * Albums of the home tab, one row each as HomeTabsAdapter shows an album row (title, count and
 * its products side by side), then a footer. The count sends onMoreClick(3, album), a product
 * onItemClick(5, product).
 */
public class HomeAlbumsAdapter extends RecyclerView.Adapter<HomeAlbumsAdapter.AlbumViewholder> {
    /**
     * These view types are also stored as view tags, so AlbumViewholder finds only its own
     * layout's views.
     */
    private static final int NONE = 0;
    private static final int FOOTER = 1;
    private Context context;
    private List<BannerItemBean> listAlbums;
    private OnRecyclerViewListener onRecyclerViewListener;
    private Boolean isLoading = false;
    private boolean isLoadingFooter = false;

    public HomeAlbumsAdapter(Context context, List<BannerItemBean> listAlbums, OnRecyclerViewListener onRecyclerViewListener) {
        this.context = context;
        this.listAlbums = listAlbums;
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    /**
     * True once there is nothing more to load: the footer then shows the end text.
     */
    public void setLoading(Boolean loading) {
        // Refreshes only when the value changes, and then only the footer row, which sits at index
        // listAlbums.size().
        if (isLoading != loading) {
            isLoading = loading;
            notifyItemChanged(listAlbums.size());
        }
    }

    public Boolean isLoading() {
        return isLoading;
    }

    @Override
    public int getItemViewType(int position) {
        // For 5 albums, positions 0 to 4 are album rows and 5 is the footer.
        return position == listAlbums.size() ? FOOTER : NONE;
    }

    @Override
    public AlbumViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == FOOTER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_album_item, parent, false);
        }
        // The tag must be set before AlbumViewholder is built, because its constructor reads it.
        v.setTag(viewType);
        return new AlbumViewholder(v);
    }

    @Override
    public void onBindViewHolder(AlbumViewholder holder, int position) {
        if (position == listAlbums.size()) {
            // The footer is 52dp high, with a bottom margin of SelectCofig.tarHeight pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(context, 52));
            params.setMargins(0, 0, 0, SelectCofig.tarHeight);
            holder.rlLoading.setLayoutParams(params);
            holder.tvLoading.setText("已到底部");
            // The footer image's drawable must be an AnimationDrawable; it starts only when not
            // already running, so a rebind does not restart it.
            if (!((AnimationDrawable) holder.ivLoading.getDrawable()).isRunning()) {
                ((AnimationDrawable) holder.ivLoading.getDrawable()).start();
                isLoadingFooter = true;
            }
            // True shows the end text and hides the animation; false shows the animation instead.
            if (isLoading) {
                holder.tvLoading.setVisibility(View.VISIBLE);
                holder.ivLoading.setVisibility(View.GONE);
            } else {
                holder.tvLoading.setVisibility(View.GONE);
                holder.ivLoading.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The first row has no divider above it.
        holder.viewLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        final BannerItemBean album = listAlbums.get(position);
        if (album == null) {
            return;
        }
        holder.rlTitle.setVisibility(View.VISIBLE);
        FakeBoldUtils.setFakeBoldText(holder.tvTitle);
        // Both texts are cleared first, so a recycled row with an empty album name does not keep
        // the previous album's text.
        holder.tvTitle.setText("");
        holder.tvMore.setText("");
        if (!TextUtils.isEmpty(album.getName())) {
            // "名称（N套）" shows as the name and "N套模板"; other names show whole, with the
            // album's product count.
            List<String> listData = StringUtils.getAlbumNameAndNum(album.getName());
            // Without a count in the name, the count is the size of the album's data, or 0 when
            // that is null, giving "0套模板".
            if (listData.size() > 1) {
                holder.tvTitle.setText(listData.get(0));
                holder.tvMore.setText(listData.get(1) + "模板");
            } else {
                holder.tvTitle.setText(album.getName());
                holder.tvMore.setText((album.getData() != null ? album.getData().size() : 0) + "套模板");
            }
        }
        // Each bind sets a new layout manager and AlbumDataAdapter; null data sets a null adapter,
        // which clears the previous row's products.
        holder.recyclerItems.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.recyclerItems.setAdapter(album.getData() != null
                ? new AlbumDataAdapter(context, album.getData(), onRecyclerViewListener) : null);
        // The listener holds this row's album, so the click reports the album the view was last
        // bound to.
        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewListener != null) {
                    onRecyclerViewListener.onMoreClick(3, album);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row holds the footer, so an empty list still shows it.
        return listAlbums.size() + 1;
    }

    public class AlbumViewholder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerItems;
        private TextView tvMore;
        private TextView tvTitle;
        private View viewLine;
        private RelativeLayout rlTitle;
        private RelativeLayout rlLoading;
        private ImageView ivLoading;
        private TextView tvLoading;

        public AlbumViewholder(View itemView) {
            super(itemView);
            // Finds only the footer's or the album row's views; the others stay null.
            if ((int) itemView.getTag() == FOOTER) {
                rlLoading = itemView.findViewById(R.id.rlLoading);
                ivLoading = itemView.findViewById(R.id.ivLoading);
                tvLoading = itemView.findViewById(R.id.tvLoading);
            } else {
                tvMore = itemView.findViewById(R.id.tvMore);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                recyclerItems = itemView.findViewById(R.id.recyclerItems);
                viewLine = itemView.findViewById(R.id.viewLine);
                rlTitle = itemView.findViewById(R.id.rlTitle);
            }
        }
    }
}
