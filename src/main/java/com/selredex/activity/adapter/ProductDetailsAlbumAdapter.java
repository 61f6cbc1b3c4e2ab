/*
 * Builds rows for a list of albums, each with a cover image, name, set count, price, heat and
 * favourite counts, and hands clicks on a row to an OnProductDetailsListener. getView sizes the
 * cover from the screen width and loads a small image URL through Glide. If that load fails,
 * loadUrl rewrites the bean's image URL and schedules one more load on a Handler. Each scheduled
 * load uses the row's ImageView as its token, so getView can cancel any pending load when the view
 * is reused. Clicks carry the row position in the view tag, and onClick resolves it back to a
 * bean.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.selredex.activity.R;
import com.selredex.activity.listener.OnProductDetailsListener;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import com.selredex.activity.utils.ImgUtils;
import com.selredex.activity.utils.StringUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

/**
 * 热门作品
 */
public class ProductDetailsAlbumAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<BannerItemBean> listAlbums;
    /**
     * 16dp in pixels, computed once in the constructor and used as the cover's left margin.
     */
    private int dp16;
    /**
     * Fallback image loads are posted here with the target ImageView as token, so they can be
     * cancelled per view.
     */
    private Handler handler=new Handler();

    public ProductDetailsAlbumAdapter(Context context, List<BannerItemBean> listAlbums,OnProductDetailsListener onProductDetailsListener) {
        this.context = context;
        this.listAlbums = listAlbums;
        dp16= (int) DisplayUtils.dp2px(context,16);
        this.onProductDetailsListener=onProductDetailsListener;
    }

    @Override
    public int getCount() {
        return listAlbums.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        final AlbumView holder;
        if (view == null) {
            holder = new AlbumView();
            // Inflated with a null parent, so the root layout params from XML are not applied.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_details_album_item, null);
            holder.rlProductAlbum=view.findViewById(R.id.rlProductAlbum);
            holder.rlAlbumCover=view.findViewById(R.id.rlAlbumCover);
            holder.ivAlbumCover=view.findViewById(R.id.ivAlbumCover);
            holder.rlTopTag=view.findViewById(R.id.rlTopTag);
            holder.tvAlbumNum=view.findViewById(R.id.tvAlbumNum);
            holder.ivArrow=view.findViewById(R.id.ivArrow);
            holder.tvAlbumName=view.findViewById(R.id.tvAlbumName);
            holder.tvAlbumPrice=view.findViewById(R.id.tvAlbumPrice);
            holder.tvBrowseNum=view.findViewById(R.id.tvBrowseNum);
            holder.tvCollectNum=view.findViewById(R.id.tvCollectNum);
            holder.viewLine=view.findViewById(R.id.viewLine);
            view.setTag(holder);
        }else {
            holder = (AlbumView) view.getTag();
        }
        final BannerItemBean bannerItemBean=listAlbums.get(position);
        // Cancels any fallback load still pending for this ImageView from an earlier album, so a
        // reused row cannot later show that album's image.
        handler.removeCallbacksAndMessages(holder.ivAlbumCover);
        // The last row hides its divider; every other row shows it, because reused views may carry
        // either state.
        if (position==listAlbums.size()-1){
            holder.viewLine.setVisibility(View.GONE);
        }else {
            holder.viewLine.setVisibility(View.VISIBLE);
        }
        //设置加粗字体
        FakeBoldUtils.setFakeBoldText(holder.tvAlbumPrice);
        FakeBoldUtils.setFakeBoldText( holder.tvAlbumNum);
        FakeBoldUtils.setFakeBoldText( holder.tvAlbumName);
        if (bannerItemBean!=null){
            int topMargin=12;//topMargin封面上下边距
            // Cover width is (screen width − 57.2dp) / 2.4 and height keeps a 500:373 ratio, e.g.
            // a width of 500px gives a height of 373px.
            int width=(int)((BaseApplication.width - DisplayUtils.dp2px(context,57.2f))/2.4);
            int height=width*373/500;
            RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);
            // 12dp above and below the cover, 16dp on the left and 14dp on the right.
            layoutParams.setMargins(dp16,(int)DisplayUtils.dp2px(context,topMargin),(int)DisplayUtils.dp2px(context,14),(int)DisplayUtils.dp2px(context,topMargin));
            holder.rlAlbumCover.setLayoutParams(layoutParams);
            //设置套名和数量
            if (!TextUtils.isEmpty(bannerItemBean.getName())){

                try {
                    // Splits the name into a name part and a count part. With no result or fewer
                    // than two parts, the whole name is shown and the count falls back to the
                    // fixed "10套" label. Any exception is swallowed, leaving the texts from the
                    // previous bind.
                    List<String> listStrings=StringUtils.getAlbumNameAndNum(bannerItemBean.getName());
                    if (listStrings==null||listStrings.size()<=1){
                        holder.tvAlbumName.setText(bannerItemBean.getName());
                        holder.tvAlbumNum.setText("10套");
                    }else {
                        if (!TextUtils.isEmpty(listStrings.get(0))){
                            String name=listStrings.get(0);
                            // The suffix is skipped whenever "集合" already appears in the name,
                            // including at index 0.
                            int index = name.indexOf("集合");
                            if (index>=0){
                                holder.tvAlbumName.setText(listStrings.get(0));
                            }else {
                                holder.tvAlbumName.setText(listStrings.get(0)+"集合");
                            }

                        }
                        // An empty count part leaves the count text unchanged, so a reused view
                        // may still show an earlier album's count.
                        if (!TextUtils.isEmpty(listStrings.get(1))){
                            holder.tvAlbumNum.setText(listStrings.get(1));
                        }
                    }
                }catch (Exception e){
                }
            }else {
                holder.tvAlbumName.setText("");
                holder.tvAlbumNum.setText("");
            }
            //设置封面图
            if (!TextUtils.isEmpty(bannerItemBean.getImgUrl())){

                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width,height);
                holder.ivAlbumCover.setLayoutParams(params);

                // The top tag is a third of the cover width with a 184:172 ratio. For a 300px
                // cover, num is 100, num1 is 93 and the bottom padding is 100*75/184 = 40.
                int num=width/3;
                int num1=num*172/184;
                RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(num,num1);
                holder.rlTopTag.setLayoutParams(params1);

                RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(num,num1);
                holder.tvAlbumNum.setLayoutParams(params2);
                holder.tvAlbumNum.setPadding(0,0,0,num*75/184);

                RoundedCorners roundedCorners = new RoundedCorners((int)DisplayUtils.dp2px(context,2));
                RequestOptions options = new RequestOptions();
                // Images are loaded at 500×373 with 2dp rounded corners, skip the memory cache,
                // keep only source data on disk, and use the default album image as placeholder
                // and error.
                options = RequestOptions.bitmapTransform(roundedCorners).skipMemoryCache(true).override(500,373).
                                diskCacheStrategy(DiskCacheStrategy.DATA).error(R.mipmap.defalut_album_bg).placeholder(R.mipmap.defalut_album_bg);


                final RequestOptions finalOptions = options;
                // The first attempt uses the small-image form of the URL; loadUrl is the single
                // fallback if this load fails.
                String fimgUrl=ImgUtils.getSmallImgUrl(context,bannerItemBean.getImgUrl());
                Glide.with(context)
                        .load(fimgUrl)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                loadUrl(bannerItemBean, finalOptions, holder.ivAlbumCover);
                                // Returning false lets Glide still apply the error drawable while
                                // the fallback is scheduled.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(holder.ivAlbumCover);
            }else {
                // With no URL, any in-flight request on the view is cleared first, so a late
                // result cannot overwrite the default image.
                Glide.with(context).clear(holder.ivAlbumCover);
                holder.ivAlbumCover.setImageResource(R.mipmap.defalut_album_bg);
            }
            try {
                // Price, heat and favourite counts are concatenated as they come from the bean;
                // any exception here is swallowed.
                holder.tvAlbumPrice.setText("¥"+bannerItemBean.getPrice());
                holder.tvBrowseNum.setText("热度"+bannerItemBean.getBroNum());
                holder.tvCollectNum.setText("收藏"+bannerItemBean.getColNum());
            }catch (Exception e){}
        }
        // The position is stored for onClick, and the adapter itself is the shared click listener
        // for every row.
        holder.rlProductAlbum.setTag(position);
        holder.rlProductAlbum.setOnClickListener(this);
        return view;
    }
    //下载原文件（去掉_图%格式）
    private void loadUrl(BannerItemBean bannerItemBean, RequestOptions options, ImageView imageView) {
        // A URL that already starts with the stored image base URL gets no further attempt, which
        // stops a failed fallback from retrying.
        if (bannerItemBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))){//不需要进行加载原文件了
            return;
        }
        String imgUrl = ImgUtils.getOrgiImgUrl(context, bannerItemBean.getImgUrl());
        // The converted URL is written back to the bean, so later binds of this album start from
        // it.
        bannerItemBean.setImgUrl(imgUrl);
        String listImg = ImgUtils.getSmallImgUrl(context, imgUrl);

        // Posted for immediate execution with the ImageView as token, so the
        // removeCallbacksAndMessages call in getView can cancel it if the row is rebound first.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context,listImg,options,imageView);
            }
        }, imageView, SystemClock.uptimeMillis());
    }



    private OnProductDetailsListener onProductDetailsListener;
    @Override
    public void onClick(View view) {
        // Without a listener, clicks are ignored.
        if (onProductDetailsListener==null){
            return;
        }
        if (view.getId()==R.id.rlProductAlbum){
            int position = (int) view.getTag();
            // Guards against a position tag left on a view after the list has shrunk.
            if (position<listAlbums.size()){
                BannerItemBean bannerItemBean=listAlbums.get(position);
                onProductDetailsListener.onAlbumItem(bannerItemBean);
            }
        }


    }
    class AlbumView {
        private RelativeLayout rlProductAlbum;
        private RelativeLayout rlAlbumCover;
        private ImageView ivAlbumCover;
        private RelativeLayout rlTopTag;
        private TextView tvAlbumNum;
        private ImageView ivArrow;
        private TextView tvAlbumName;
        private TextView tvAlbumPrice;
        private TextView tvBrowseNum;
        private TextView tvCollectNum;
        private View viewLine;
    }
}
