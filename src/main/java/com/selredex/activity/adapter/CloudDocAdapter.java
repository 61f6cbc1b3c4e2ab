/*
 * Binds a list of document beans into rows, optionally preceded by a banner carousel row and
 * always followed by one footer row. When isHeader is set position 0 is the banner, the last
 * position is the footer, and every other position maps to listDocs at position minus the header
 * offset. Each document row shows a type icon, name, unsynced marker and formatted update time,
 * and shows a group heading (today, yesterday, within a week, within a month, earlier) when the
 * previous row's update time reaches the start of the next newer group. Day boundaries are
 * computed once, in the constructor. Row and more-button clicks pass the document to the listener
 * with code 11; banner clicks pass the banner item with code 6.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.R;
import com.selredex.activity.listener.OnRecyclerViewListener;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.DocBean;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.DisplayUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

public class CloudDocAdapter extends RecyclerView.Adapter<CloudDocAdapter.DocViewholder> implements View.OnClickListener {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder also stores them as the root
     * view's tag so DocViewholder knows which child views to look up.
     */
    public static final int HEADER = 1;
    private static final int NONE = 0;
    private static final int FOOTER = 2;
    private List<DocBean> listDocs;
    private List<BannerItemBean> bannerLists;
    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;
    //用来标记当前是不是轮播的头
    private Boolean isHeader = false;
    //标记是否是加载更多
    private boolean isLoadingFooter = false;
    //是否是选择状态
    private boolean isSelect = false;
    //是否在加载更多
    private Boolean isLoading = false;
    //未同步时文件名右侧展示的icon
    private Drawable icon = null;
    /**
     * Start-of-day stamps for today, yesterday, seven days ago and thirty-one days ago, filled by
     * initStamp and compared with stamps from the same DateUtils.dateToStamp call, so both sides
     * share one unit.
     */
    private long todayStamp, yesterdayStamp, weekStamp, monthStamp;

    /**
     * Both lists are kept by reference; isHeader decides whether position 0 is the banner row and
     * shifts every other position by one.
     */
    public CloudDocAdapter(Context context, List<DocBean> listDocs, OnRecyclerViewListener onRecyclerViewListener, List<BannerItemBean> bannerLists, boolean isHeader) {
        this.listDocs = listDocs;
        this.context = context;
        this.onRecyclerViewListener = onRecyclerViewListener;
        this.bannerLists = bannerLists;
        this.isHeader = isHeader;
        // Loaded once and shared by every row whose document is not synced.
        icon = ContextCompat.getDrawable(context, R.mipmap.icon_no_sync);
        initStamp();
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
        // Full refresh because each document row's more-button visibility depends on this flag.
        notifyDataSetChanged();
    }

    public void setLoading(Boolean loading) {
        if (isLoading != loading) {
            isLoading = loading;
            // The footer sits right after the last document, shifted by one when the banner row
            // occupies position 0; only that row is redrawn.
            notifyItemChanged(listDocs.size() + (isHeader ? 1 : 0));
        }
    }

    public Boolean isLoading() {
        return isLoading;
    }

    public void setBannerLists(List<BannerItemBean> bannerLists, boolean isHeader) {
        // The list reference is replaced without a notify; a full refresh happens only when the
        // header flag flips, since that shifts every position.
        this.bannerLists = bannerLists;
        if (this.isHeader != isHeader) {
            this.isHeader = isHeader;
            notifyDataSetChanged();
        }
    }

    /**
     * Each boundary formats a millisecond time with the day-only pattern and parses it back,
     * dropping the time of day. Offsets are one day (86400000 ms), seven days (604800000 ms) and
     * 31 days; 31 * 86400000 is 2,678,400,000, above Integer.MAX_VALUE, so the long literal keeps
     * it from overflowing.
     */
    private void initStamp() {
        long thisTime = System.currentTimeMillis();
        todayStamp = DateUtils.dateToStamp(DateUtils.dayDateFormat, DateUtils.stampToDate(DateUtils.dayDateFormat, thisTime), true);
        yesterdayStamp = DateUtils.dateToStamp(DateUtils.dayDateFormat, DateUtils.stampToDate(DateUtils.dayDateFormat, thisTime - 86400000), true);
        weekStamp = DateUtils.dateToStamp(DateUtils.dayDateFormat, DateUtils.stampToDate(DateUtils.dayDateFormat, thisTime - 604800000), true);
        monthStamp = DateUtils.dateToStamp(DateUtils.dayDateFormat, DateUtils.stampToDate(DateUtils.dayDateFormat, thisTime - 31 * 86400000L), true);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && isHeader) {
            return HEADER;
        }
        if (position == listDocs.size() + (isHeader ? 1 : 0)) {
            return FOOTER;
        }
        return NONE;
    }

    @Override
    public DocViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_header, parent, false);
        } else if (viewType == FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_loading, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_item, parent, false);
        }
        // The tag carries the view type into DocViewholder's constructor, which has no other way
        // to learn it.
        view.setTag(viewType);
        return new DocViewholder(view);
    }

    @Override
    public void onBindViewHolder(final DocViewholder viewholder, final int position) {
        if (isHeader && position == 0) {
            //轮播图设置
            if (bannerLists != null) {
                // The banner is inset 15dp on each side with a 5dp bottom gap, and its height
                // follows the 264/1023 ratio. Example: a 1080px screen and 45px padding give width
                // 990 and height 990*264/1023 = 255 after integer division.
                int padding = (int) DisplayUtils.dp2px(context, 15);
                int stroke = (int) DisplayUtils.dp2px(context, 1);
                int imageWidth = BaseApplication.width - padding * 2;
                //图片宽高比：1023 * 264
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth,
                        imageWidth * 264 / 1023);
                layoutParams.setMargins(padding, padding, padding, stroke * 5);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                viewholder.bannerExercises.setLayoutParams(layoutParams);
                //设置适配器
                BannerLeadAdapter docBannerAdapter = new BannerLeadAdapter(bannerLists, context);
                viewholder.bannerExercises.setAdapter(docBannerAdapter)
                        .setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(Object data, int position) {
                                // Here position is the banner page index from the callback,
                                // shadowing the row position parameter.
                                if (onRecyclerViewListener != null && position < bannerLists.size()) {
                                    //轮播图需要传过去内容。这里不是只传position，所以单独定一个type值
                                    onRecyclerViewListener.onItemClick(6, bannerLists.get(position));
                                }
                            }
                        });
            }
        } else {
            if (position == listDocs.size() + (isHeader ? 1 : 0)) {
                // The footer is 52dp tall only when more than twelve documents exist; otherwise
                // its height is 0 and it takes no space.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        listDocs.size() > 12 ? (int) DisplayUtils.dp2px(context, 52) : 0);
                layoutParams.setMargins(0, 0, 0, 0);
                viewholder.rlLoading.setLayoutParams(layoutParams);
                viewholder.tvLoading.setText("已到底部");
                // The loading animation is started whenever this footer's drawable is not
                // already running.
                if (!((AnimationDrawable) viewholder.ivLoading.getDrawable()).isRunning()) {
                    ((AnimationDrawable) viewholder.ivLoading.getDrawable()).start();
                    isLoadingFooter = true;
                }
                if (isLoading) {
                    viewholder.tvLoading.setVisibility(View.VISIBLE);
                    viewholder.ivLoading.setVisibility(View.GONE);
                } else {
                    viewholder.tvLoading.setVisibility(View.GONE);
                    viewholder.ivLoading.setVisibility(View.VISIBLE);
                }
            } else {
                // Removes the header offset so the index addresses listDocs directly.
                int index = position - (isHeader ? 1 : 0);
                DocBean doc = listDocs.get(index);
                // Heading hidden and divider shown by default; both are reset on every bind
                // because holders are recycled.
                viewholder.tvCycleTime.setVisibility(View.GONE);
                viewholder.viewLine.setVisibility(View.VISIBLE);

                //上一条的更新时间不早于此值时显示分组标题
                long cycleStamp = System.currentTimeMillis() / 1000 + 1000;
                viewholder.ibtnMore.setVisibility(View.VISIBLE);
                // In selection mode the more button is hidden.
                if (isSelect) {
                    viewholder.ibtnMore.setVisibility(View.GONE);
                }
                if (doc != null) {
                    //显示类型处理
                    if (doc.getType() == 4) {//excel
                        viewholder.ivIcon.setImageResource(R.mipmap.icon_excel);
                    } else if (doc.getType() == 1 || doc.getType() == 2) {//word
                        viewholder.ivIcon.setImageResource(R.mipmap.icon_docx);
                    } else if (doc.getType() == 3) {//ppt
                        viewholder.ivIcon.setImageResource(R.mipmap.icon_pptx);
                    } else if (doc.getType() ==7) {//智能ppt
                        viewholder.ivIcon.setImageResource(R.mipmap.icon_ai_pptx);
                    } else if (doc.getType() == 5) {//pdf
                        viewholder.ivIcon.setImageResource(R.mipmap.icon_pdf);
                    } else if (doc.getType() == 6) {//png
                        viewholder.ivIcon.setImageResource(R.mipmap.icon_png);
                    } else {//未知
                        viewholder.ivIcon.setImageResource(R.mipmap.icon_unknown);
                    }

                    //按更新时间分组
                    long updateStamp = 0;
                    // Each older branch sets cycleStamp to the start of the next newer group.
                    // Example: a document updated yesterday gets cycleStamp = todayStamp, so its
                    // heading appears when the previous row was updated today or later. Documents
                    // updated today keep the default of the current time plus 1000 seconds, a
                    // point in the future, so their heading appears only on the first row.
                    if (!TextUtils.isEmpty(doc.getUpdateTime())) {
                        updateStamp = DateUtils.dateToStamp(DateUtils.secondDateFormat, doc.getUpdateTime(), true);
                        if (updateStamp >= todayStamp) {
                            viewholder.tvCycleTime.setText("今天");
                        } else if (updateStamp >= yesterdayStamp) {
                            cycleStamp = todayStamp;
                            viewholder.tvCycleTime.setText("昨天");
                        } else if (updateStamp >= weekStamp) {
                            cycleStamp = yesterdayStamp;
                            viewholder.tvCycleTime.setText("一周内");
                        } else if (updateStamp >= monthStamp) {
                            cycleStamp = weekStamp;
                            viewholder.tvCycleTime.setText("一月内");
                        } else {
                            cycleStamp = monthStamp;
                            viewholder.tvCycleTime.setText("更早");
                        }
                    }

                    //设置文件名
                    if (!TextUtils.isEmpty(doc.getName())) {
                        viewholder.tvDocName.setText(doc.getName());
                    } else {
                        viewholder.tvDocName.setText("");
                    }
                    // Drawables are cleared first so a recycled row never keeps the unsynced icon;
                    // it is added on the right only when isSync is false.
                    viewholder.tvDocName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    if (!doc.isSync()) {
                        viewholder.tvDocName.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                    }
                    try {
                        //判断是否需要换行显示时间
                        if (index == 0) {
                            viewholder.tvCycleTime.setVisibility(View.VISIBLE);
                            viewholder.viewLine.setVisibility(View.GONE);
                        } else {
                            long lastStamp = DateUtils.dateToStamp(DateUtils.secondDateFormat, listDocs.get(index - 1).getUpdateTime(), true);
                            if (lastStamp >= cycleStamp) {
                                viewholder.tvCycleTime.setVisibility(View.VISIBLE);
                                viewholder.viewLine.setVisibility(View.GONE);
                            }
                        }
                        //设置文件信息，修改日期
                        String dateTitle = updateStamp > 0 ? DateUtils.stampToDate(DateUtils.docSecondDateFormat, updateStamp * 1000) : "";
                        viewholder.tvDocInfo.setText(dateTitle);
                    } catch (Exception e) {
                    }
                }
                //设置动作参数
                viewholder.ibtnMore.setTag(doc);
                viewholder.rlDocItem.setTag(doc);
                //添加监听
                viewholder.ibtnMore.setOnClickListener(this);
                viewholder.rlDocItem.setOnClickListener(this);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Documents plus one footer plus the optional header; an empty list without a header still
        // yields 1, just the footer.
        return listDocs.size() + 1 + (isHeader ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        // Only document rows register this listener. The tag cast sits inside the try, so a
        // non-DocBean tag is ignored; row taps go to onItemClick and the more button to
        // onMoreClick, both with code 11.
        if (onRecyclerViewListener == null) {
            return;
        }
        try {
            DocBean docBean = (DocBean) v.getTag();
            if (docBean != null) {
                if (v.getId() == R.id.rlDocItem) {
                    onRecyclerViewListener.onItemClick(11, docBean);
                } else if (v.getId() == R.id.ibtnMore) {
                    onRecyclerViewListener.onMoreClick(11, docBean);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the fields for the row's own view type are looked up, the rest stay null;
     * onBindViewHolder touches only those matching the position's type.
     */
    public class DocViewholder extends RecyclerView.ViewHolder {
        /**
         * Shadows RecyclerView.ViewHolder's public itemView field with the same view.
         */
        private View itemView;
        private ImageView ivIcon;
        private ImageButton ibtnMore;
        private View viewLine;
        private TextView tvCycleTime;
        private TextView tvDocName;
        private TextView tvDocInfo;
        private TextView tvLoading;
        private Banner bannerExercises;
        private RelativeLayout rlDocItem;
        private RelativeLayout rlLoading;
        private LinearLayout llLoading;
        private ImageView ivLoading;

        public DocViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            if ((int) itemView.getTag() == HEADER) {//轮播图
                bannerExercises = itemView.findViewById(R.id.bannerExercises);
            } else if ((int) itemView.getTag() == FOOTER) {//加载更多
                llLoading = itemView.findViewById(R.id.llLoading);
                rlLoading = itemView.findViewById(R.id.rlLoading);
                ivLoading = itemView.findViewById(R.id.ivLoading);
                tvLoading = itemView.findViewById(R.id.tvLoading);
            } else {
                viewLine = itemView.findViewById(R.id.viewLine);
                ivIcon = itemView.findViewById(R.id.ivIcon);
                ibtnMore = itemView.findViewById(R.id.ibtnMore);
                tvCycleTime = itemView.findViewById(R.id.tvCycleTime);
                tvDocName = itemView.findViewById(R.id.tvDocName);
                tvDocInfo = itemView.findViewById(R.id.tvDocInfo);
                rlDocItem = itemView.findViewById(R.id.rlDocItem);
            }
        }
    }
}
