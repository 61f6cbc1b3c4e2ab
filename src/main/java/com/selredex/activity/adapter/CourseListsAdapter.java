/*
 * Shows a RecyclerView list of courses, each with a cover image, name, price or free label and
 * study and favourite counts. Cover size is computed from the screen width on each bind. Glide
 * loads a small variant of the image URL. If that fails, loadUrl rewrites the bean's URL to the
 * original form and retries on the handler, but only while the view is still bound to the same
 * bean. Taps go through the adapter's onClick, which turns the row's position tag back into a
 * CourseBean for the listener.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.selredex.activity.R;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.selredex.activity.utils.ImgUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.CourseBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

public class CourseListsAdapter extends RecyclerView.Adapter<CourseListsAdapter.CourseViewholder> implements View.OnClickListener {

    private List<CourseBean> listCourses;
    private Context context;
    private OnRecyclerViewListener onRecyclerViewListener;
    /**
     * Created with the adapter, so retries posted from Glide's failure callback run on the thread
     * that built the adapter.
     */
    private Handler handler = new Handler();

    public CourseListsAdapter(Context context, List<CourseBean> listCourses, OnRecyclerViewListener onRecyclerViewListener) {
        this.listCourses = listCourses;
        this.context = context;
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public CourseViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_item, parent, false);
        CourseViewholder holder = new CourseViewholder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CourseViewholder holder, int position) {

        // The usable width is the screen width minus 44dp. The cover takes 11/31 of it at a 3:2
        // width-to-height ratio; for a width of 1036, imgWidth is 367 and imgHeight is 245 after
        // integer division. The info block is given the same height.
        int width = (int) (BaseApplication.width - DisplayUtils.dp2px(context, 44));
        int imgWidth = width * 11 / 31;
        int imgHeight = width * 11 * 300 / 31 / 450;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.ivCover.setLayoutParams(params);
        LinearLayout.LayoutParams courseInfoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgHeight);
        holder.rlCourseInfo.setLayoutParams(courseInfoParams);

        try {
            CourseBean courseBean = listCourses.get(position);
            // The bean is tagged under R.id.ivCover so a delayed retry can check the view has not
            // since been rebound to another course.
            holder.ivCover.setTag(R.id.ivCover, courseBean);
            if (courseBean != null) {
                if (!TextUtils.isEmpty(courseBean.getName())) {
                    holder.tvName.setText(courseBean.getName());
                } else {
                    holder.tvName.setText("");
                }
                // A positive price shows the amount in orange; otherwise a VIP flag of 1 shows
                // members free in orange, and anything else shows free in green.
                if (courseBean.getPrice() > 0) {
                    holder.tvType.setTextColor(ContextCompat.getColor(context, R.color.colorThemeOrange));
                    holder.tvType.setText("¥" + courseBean.getPrice());
                } else {
                    if (courseBean.getIsVip() == 1) {
                        holder.tvType.setTextColor(ContextCompat.getColor(context, R.color.colorThemeOrange));
                        holder.tvType.setText("会员免费");
                    } else {
                        holder.tvType.setTextColor(ContextCompat.getColor(context, R.color.colorThemeGreen));
                        holder.tvType.setText("免费");
                    }
                }
                holder.tvStudyNum.setText(courseBean.getStuNum() + "人学习   " + courseBean.getColNum() + "人收藏");
            }

            if (courseBean != null && !TextUtils.isEmpty(courseBean.getImgUrl())) {
                String imgUrl = ImgUtils.getSmallImgUrl(context, courseBean.getImgUrl());
                RoundedCorners roundedCorners = new RoundedCorners(3);
                RequestOptions options = new RequestOptions();
                // The request skips the memory cache, caches source data on disk and decodes at
                // 450x300. That is the same 3:2 ratio as the view, with the default background
                // used as both placeholder and error image.
                options = RequestOptions.bitmapTransform(roundedCorners).skipMemoryCache(true).override(450, 300).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.mipmap.defalut_course_item_bg).placeholder(R.mipmap.defalut_course_item_bg);
                RequestOptions finalOptions = options;
                Glide.with(context).load(imgUrl).apply(finalOptions).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide still apply the error drawable while the
                        // retry is scheduled.
                        loadUrl(courseBean, finalOptions, holder.ivCover);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(holder.ivCover);
            } else {
                // Clearing cancels any pending load for a recycled view, so an older course's
                // image cannot arrive after the default background is set.
                Glide.with(context).clear(holder.ivCover);
                holder.ivCover.setImageResource(R.mipmap.defalut_course_item_bg);
            }
        } catch (Exception e) {

        }
        holder.llCourse.setTag(position);
        holder.llCourse.setOnClickListener(this);

    }

    // Retries with the original image URL unless it already points at the image base URL
    private void loadUrl(CourseBean courseBean, RequestOptions finalOptions, ImageView ivCover) {
        // Once the stored URL begins with the base URL, further failures stop here, which ends the
        // retry chain after at most one rewrite into that form.
        if (courseBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))) {
            return;
        }
        String orgiImgUrl = ImgUtils.getOrgiImgUrl(context, courseBean.getImgUrl());
        // The bean itself is updated, so later binds of this course start from the rewritten URL.
        courseBean.setImgUrl(orgiImgUrl);
        String fimgUrl = ImgUtils.getSmallImgUrl(context, orgiImgUrl);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Identity comparison on the tag skips the reload when the holder now shows a
                // different course.
                if (ivCover.getTag(R.id.ivCover) == courseBean) {
                    ImgUtils.loadUrl(context, fimgUrl, finalOptions, ivCover);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listCourses.size();
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.llCourse) {
                // The index is range-checked against the current list so a stale tag cannot index
                // out of bounds; the listener receives the fixed code 8 and the bean.
                int index = (int) v.getTag();
                if (onRecyclerViewListener != null && index >= 0 && index < listCourses.size()) {
                    onRecyclerViewListener.onItemClick(8, listCourses.get(index));
                }
            }
        } catch (Exception e) {

        }

    }

    public class CourseViewholder extends RecyclerView.ViewHolder {

        private View itemView;
        private View viewLine;
        private LinearLayout llCourse;
        private RelativeLayout rlCourseInfo;
        private ImageView ivCover;
        private TextView tvName;
        private TextView tvType;
        private TextView tvStudyNum;
 
        public CourseViewholder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            viewLine = itemView.findViewById(R.id.viewLine);
            llCourse = (LinearLayout) itemView.findViewById(R.id.llCourse);
            rlCourseInfo = (RelativeLayout) itemView.findViewById(R.id.rlCourseInfo);
            ivCover = (ImageView) itemView.findViewById(R.id.ivCover);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvStudyNum = (TextView) itemView.findViewById(R.id.tvStudyNum);
        }
    }
}
