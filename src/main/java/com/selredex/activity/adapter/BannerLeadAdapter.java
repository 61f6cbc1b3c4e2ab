/*
 * Feeds a carousel built on the banner library. Each page is a full-size, center-cropped ImageView
 * created in code, and Glide loads the item's image URL into it with rounded corners. updateData
 * swaps in a new data set and redraws every page.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selredex.activity.R;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannerLeadAdapter extends BannerAdapter<BannerItemBean, BannerLeadAdapter.ImageHolder> {
    private Context context;

    public BannerLeadAdapter(List<BannerItemBean> mDatas, Context context) {
        super(mDatas);
        this.context=context;
    }

    public void updateData(List<BannerItemBean> data) {
        // Copies into the superclass's mDatas list rather than replacing it; data must not be
        // null, since addAll reads it.
        mDatas.clear();
        mDatas.addAll(data);
        //更新数据
        notifyDataSetChanged();
    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(view);
    }

    @Override
    public void onBindView(ImageHolder holder, BannerItemBean data, int position, int size) {
        // A null item or an empty URL leaves the view showing whatever it last held.
        if (data != null) {
        //填充数据
            if(!TextUtils.isEmpty(data.getImgUrl())){
                // The corner radius is 9 dp converted to pixels, while the decode size is a fixed
                // 1036 by 379 px.
                RoundedCorners roundedCorners=new RoundedCorners((int)DisplayUtils.dp2px(context,9));
                RequestOptions options=new RequestOptions();
                options=RequestOptions.bitmapTransform(roundedCorners).skipMemoryCache(true).override(1036, 379)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .error(R.mipmap.defalut_banner_bg)
                        .placeholder(R.mipmap.defalut_banner_bg);
                String fmgUrl= data.getImgUrl();
                Glide.with(context)
                        .load(fmgUrl)
                        .apply(options)
                        .into(holder.imageView);
            }
        }
    }

    /**
     * The holder's root view is the ImageView itself, so the cast in the constructor relies on
     * onCreateHolder building it that way.
     */
    class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(@NonNull View view) {
            super(view);
            this.imageView = (ImageView) view;
        }
    }
}
