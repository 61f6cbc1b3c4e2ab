/*
 * Builds the local document list for a RecyclerView: an optional banner header, one row per Doc,
 * then a footer, all told apart by position. Each row picks its icon from the format and a time
 * group from its update time. The update time is compared with day boundaries fixed when the
 * adapter is made, so a list kept open past midnight keeps the old boundaries. A group title shows
 * only where the group changes, which relies on the list being ordered newest first, as
 * DaoManager.getDocLists returns it. Clicks reach onClick through the Doc stored in each row's
 * view tags.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.R;
import com.selredex.activity.dao.Doc;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.DisplayUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

import cn.cytara.sousuilib.base.BaseApplication;

/**
 * Local documents, as CloudDocAdapter shows cloud ones: an optional banner header at 0, one row
 * per doc grouped by update time, then a footer. Row and more clicks send (11, Doc), banner
 * clicks (6, BannerItemBean).
 */
public class DocAdapter extends RecyclerView.Adapter<DocAdapter.DocViewholder> implements View.OnClickListener {

    /**
     * getItemViewType returns these types, and each view stores its type as its tag so
     * DocViewholder looks up only the views of its own layout.
     */
    public static final int HEADER = 1;
    private static final int NONE = 0;
    private static final int FOOTER = 2;
    private List<Doc> listDocs;
    private List<BannerItemBean> bannerLists;
    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;
    //用来标记当前是不是轮播的头
    private Boolean isHeader = false;
    /**
     * Day boundaries in seconds, computed once in the constructor.
     */
    private long todayStamp, yesterdayStamp, weekStamp, monthStamp;

    /**
     * isHeader decides whether every doc position is shifted by one for the banner row.
     */
    public DocAdapter(Context context, List<Doc> listDocs, OnRecyclerViewListener onRecyclerViewListener, List<BannerItemBean> bannerLists, boolean isHeader) {
        this.listDocs = listDocs;
        this.context = context;
        this.onRecyclerViewListener = onRecyclerViewListener;
        this.bannerLists = bannerLists;
        this.isHeader = isHeader;
        initStamp();
    }

    /**
     * Only a change of the header flag triggers a refresh.
     */
    public void setBannerLists(List<BannerItemBean> bannerLists, boolean isHeader) {
        // The list is swapped even when the flag is unchanged; the header shows it the next time
        // it is bound.
        this.bannerLists = bannerLists;
        if (this.isHeader != isHeader) {
            this.isHeader = isHeader;
            notifyDataSetChanged();
        }
    }

    private void initStamp() {
        long thisTime = System.currentTimeMillis();
        // Each boundary is midnight of a day, found by formatting a millisecond time to the day
        // pattern and parsing it back.
        todayStamp = DateUtils.dateToStamp(DateUtils.dayDateFormat, DateUtils.stampToDate(DateUtils.dayDateFormat, thisTime), true);
        // 86400000 ms is one day, so this is the start of yesterday; the 604800000 below is seven
        // days.
        yesterdayStamp = DateUtils.dateToStamp(DateUtils.dayDateFormat, DateUtils.stampToDate(DateUtils.dayDateFormat, thisTime - 86400000), true);
        weekStamp = DateUtils.dateToStamp(DateUtils.dayDateFormat, DateUtils.stampToDate(DateUtils.dayDateFormat, thisTime - 604800000), true);
        // The L keeps the product in long: 31 * 86400000 is 2,678,400,000, past the int maximum of
        // 2,147,483,647, and would wrap negative as an int.
        monthStamp = DateUtils.dateToStamp(DateUtils.dayDateFormat, DateUtils.stampToDate(DateUtils.dayDateFormat, thisTime - 31 * 86400000L), true);
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the banner, docs fill 1 to n and the footer is at n + 1;
        // without a header, docs fill 0 to n - 1 and the footer is at n.
        if (position == 0 && isHeader) {
            return HEADER;
        }
        // For 3 docs and a header, the footer is position 4.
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
        // The tag must be set before DocViewholder is built, because its constructor reads it to
        // choose which views to find.
        view.setTag(viewType);
        return new DocViewholder(view);
    }

    @Override
    public void onBindViewHolder(final DocViewholder viewholder, final int position) {
        if (isHeader && position == 0) {
            //轮播图设置
            if (bannerLists != null) {
                int padding = (int) DisplayUtils.dp2px(context, 15);
                int stroke = (int) DisplayUtils.dp2px(context, 1);
                // The banner spans the width less 15dp on each side, and its height keeps the
                // 1023:264 ratio by integer division. If 15dp is 45px on a 1050px width, the image
                // is 960 wide and 960 * 264 / 1023 = 247 high.
                int imageWidth = BaseApplication.width - padding * 2;
                //图片宽高比：1023 * 264
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth,
                        imageWidth * 264 / 1023);
                layoutParams.setMargins(padding, padding, padding, stroke * 5);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                viewholder.bannerExercises.setLayoutParams(layoutParams);
                // Each bind of the header sets a new BannerLeadAdapter and click listener.
                BannerLeadAdapter docBannerAdapter = new BannerLeadAdapter(bannerLists, context);
                viewholder.bannerExercises.setAdapter(docBannerAdapter)
                        .setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(Object data, int position) {
                                // Banner positions past the end of bannerLists are dropped rather
                                // than sent.
                                if (onRecyclerViewListener != null && position < bannerLists.size()) {
                                    onRecyclerViewListener.onItemClick(6, bannerLists.get(position));
                                }
                            }
                        });
            }
        } else if (position == listDocs.size() + (isHeader ? 1 : 0)) {
            // The whole list is local, so the footer only marks the end of a long list.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    listDocs.size() > 12 ? (int) DisplayUtils.dp2px(context, 52) : 0);
            // With more than 12 docs the footer is 52dp high; with 12 or fewer it is zero high and
            // shows nothing.
            viewholder.rlLoading.setLayoutParams(layoutParams);
            viewholder.tvLoading.setText("已到底部");
            viewholder.tvLoading.setVisibility(View.VISIBLE);
            // Only the end text shows; the loading image stays hidden.
            viewholder.ivLoading.setVisibility(View.GONE);
        } else {
            // Skips the header, so index is the doc's place in listDocs.
            int index = position - (isHeader ? 1 : 0);
            Doc doc = listDocs.get(index);
            // The title is hidden and the divider shown first, because a recycled row may still
            // show the title from an earlier doc.
            viewholder.tvCycleTime.setVisibility(View.GONE);
            viewholder.viewLine.setVisibility(View.VISIBLE);

            //上一条的更新时间不早于此值时显示分组标题
            long cycleStamp = System.currentTimeMillis() / 1000 + 1000;
            if (doc != null) {
                //显示类型处理
                String format = doc.getFormat() == null ? "" : doc.getFormat().toLowerCase();
                // Prefix tests accept both short and long extensions, such as xls and xlsx, while
                // pdf and the image types must match exactly.
                if (format.startsWith("xls")) {//excel
                    viewholder.ivIcon.setImageResource(R.mipmap.icon_excel);
                } else if (format.startsWith("doc")) {//word
                    viewholder.ivIcon.setImageResource(R.mipmap.icon_docx);
                } else if (format.startsWith("ppt")) {//ppt
                    viewholder.ivIcon.setImageResource(R.mipmap.icon_pptx);
                } else if (format.equals("pdf")) {//pdf
                    viewholder.ivIcon.setImageResource(R.mipmap.icon_pdf);
                } else if (format.equals("png") || format.equals("jpg") || format.equals("jpeg")) {//图片
                    viewholder.ivIcon.setImageResource(R.mipmap.icon_png);
                } else {//未知
                    viewholder.ivIcon.setImageResource(R.mipmap.icon_unknown);
                }

                //按更新时间分组
                long updateStamp = doc.getUpdateTime();
                // Times are compared in seconds, newest group first. A doc updated yesterday at
                // 15:00 is below todayStamp but not below yesterdayStamp, so it is labelled 昨天 and
                // cycleStamp becomes todayStamp. Its title then shows only if the row above was
                // updated at or after today's midnight.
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

                //设置文件名
                if (!TextUtils.isEmpty(doc.getName())) {
                    viewholder.tvDocName.setText(doc.getName());
                }
                // A group title shows on the first row and where the row above is in a newer group.
                if (index == 0 || (listDocs.get(index - 1) != null && listDocs.get(index - 1).getUpdateTime() >= cycleStamp)) {
                    // On the first row of a group, the title takes the divider's place.
                    viewholder.tvCycleTime.setVisibility(View.VISIBLE);
                    viewholder.viewLine.setVisibility(View.GONE);
                }
                //设置文件信息，修改日期
                viewholder.tvDocInfo.setText(DateUtils.stampToDate(DateUtils.docSecondDateFormat, updateStamp * 1000));
            }
            // The Doc, possibly null, travels in the view tags to onClick, which ignores a null
            // one.
            viewholder.ibtnMore.setTag(doc);
            viewholder.rlDocItem.setTag(doc);
            viewholder.ibtnMore.setOnClickListener(this);
            viewholder.rlDocItem.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the docs plus the footer, plus the header when shown, so an empty list
        // without a header still has one row, the footer.
        return listDocs.size() + 1 + (isHeader ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        if (onRecyclerViewListener == null) {
            return;
        }
        // Only doc rows register this listener, so the tag is a Doc or null.
        Doc doc = (Doc) v.getTag();
        if (doc != null) {
            // Both clicks send type 11; which listener method is called tells a row click from a
            // more click.
            if (v.getId() == R.id.rlDocItem) {
                onRecyclerViewListener.onItemClick(11, doc);
            } else if (v.getId() == R.id.ibtnMore) {
                onRecyclerViewListener.onMoreClick(11, doc);
            }
        }
    }

    /**
     * Finds only the views of its own layout and leaves the rest null, so binding must use the
     * fields that match the row's type.
     */
    public class DocViewholder extends RecyclerView.ViewHolder {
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
        private ImageView ivLoading;

        public DocViewholder(View itemView) {
            super(itemView);
            // The cast unboxes the Integer tag set in onCreateViewHolder, so the view must carry
            // it.
            if ((int) itemView.getTag() == HEADER) {//轮播图
                bannerExercises = itemView.findViewById(R.id.bannerExercises);
            } else if ((int) itemView.getTag() == FOOTER) {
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
