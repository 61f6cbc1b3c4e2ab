/*
 * Binds a list of BannerItemBean entries, one per item, into fixed-width cards with a name and a
 * cover image, with extra start margin on the first card and a wider end margin on the last.
 * Covers load through Glide from a small-image URL. On failure, loadUrl rewrites the bean's URL
 * and posts a retry on the shared Handler, using the cover ImageView as token so that
 * onBindViewHolder can cancel it on rebind. Taps on a card pass the bean at the tagged position to
 * the listener with code 1.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import com.selredex.activity.utils.ImgUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewholder> implements View.OnClickListener {
    private List<BannerItemBean> listBannerItems;
    private Context context;
    /**
     * 16dp in pixels, computed once in the constructor and used as the first card's start margin.
     */
    private int dp16;
    private OnRecyclerViewListener onRecyclerViewListener;
    /**
     * Runs the retries posted by loadUrl on the thread that created the adapter; each retry uses
     * its ImageView as token.
     */
    private Handler handler=new Handler();
    public ThemeAdapter(Context context, List<BannerItemBean> listBannerItems,OnRecyclerViewListener onRecyclerViewListener) {
        this.listBannerItems=listBannerItems;
        this.context=context;
        dp16=(int) DisplayUtils.dp2px(context,16f);
        this.onRecyclerViewListener=onRecyclerViewListener;
    }

    @NonNull
    @Override
    public ThemeViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.theme_item,viewGroup,false);
        return new ThemeViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeViewholder themeViewholder, int position) {
        // Runs first, even for a null bean, so a retry queued for this recycled view while it
        // showed another item cannot load over the new one.
        handler.removeCallbacksAndMessages(themeViewholder.ivThemeCover);

        final BannerItemBean bannerItemBean=listBannerItems.get(position);
        if(bannerItemBean!=null){
            // Card width is (screen width - 57.2dp)/2.38; on a 1080px screen at density 3 this is
            // (1080-171.6)/2.38 = 381px.
            int imgWidth=(int)((BaseApplication.width-DisplayUtils.dp2px(context,57.2f))/2.38f);
            LinearLayout.LayoutParams layoutpramas=new LinearLayout.LayoutParams(imgWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The start margin is 16dp only at position 0; the end margin is 16dp on the last item
            // and 12.6dp on every other one.
            layoutpramas.setMargins(position==0?dp16:0,0,(int)DisplayUtils.dp2px(context,position==listBannerItems.size()-1?16f:12.6f),0);
            themeViewholder.llTheme.setLayoutParams(layoutpramas);
            if(!TextUtils.isEmpty(bannerItemBean.getName())){
                themeViewholder.tvThemeName.setText(bannerItemBean.getName());
                FakeBoldUtils.setFakeBoldText(themeViewholder.tvThemeName);
            }else{
                themeViewholder.tvThemeName.setText("");
            }
            if(!TextUtils.isEmpty(bannerItemBean.getImgUrl())){
                // Cover height keeps the 500:368 ratio of the decode size below, so a width of
                // 381px gives 381*368/500 = 280px.
                LinearLayout.LayoutParams withAndHeight=new LinearLayout.LayoutParams(imgWidth,imgWidth*368/500);
                themeViewholder.ivThemeCover.setLayoutParams(withAndHeight);
                RoundedCorners roundedCorners = new RoundedCorners(3);
                final RequestOptions requestOptions = new RequestOptions().bitmapTransform(roundedCorners).
                        skipMemoryCache(true). //跳过内存缓存
                        override(500, 368).
                        diskCacheStrategy(DiskCacheStrategy.DATA). //表示缓存原始图片到磁盘上
                        error(R.mipmap.defalut_theme_bg).
                        placeholder(R.mipmap.defalut_theme_bg);
                final String imgUrl= ImgUtils.getSmallImgUrl(context,bannerItemBean.getImgUrl());
                // Loads the small-image URL with 3px rounded corners, no memory cache and the
                // source data kept in the disk cache; a failure hands off to loadUrl, and
                // returning false still shows the error drawable.
                Glide.with(context)
                        .load(imgUrl)
                        .apply(requestOptions)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                //加载失败
                                loadUrl(bannerItemBean, requestOptions, themeViewholder.ivThemeCover);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                //加载成功
                                return false;
                            }
                        })


                        .into(themeViewholder.ivThemeCover);

            }else{
                // Without a URL, the pending request is cleared so it cannot finish into this
                // view, and the default background is shown.
                Glide.with(context).clear(themeViewholder.ivThemeCover);
                themeViewholder.ivThemeCover.setImageResource(R.mipmap.defalut_theme_bg);
            }
        }
        // The tag and listener are set for every position, including null beans, so onClick
        // depends on its own bounds check.
        themeViewholder.llTheme.setTag(position);
        themeViewholder.llTheme.setOnClickListener(this);
    }

    /**
     * 加载失败后改用原始地址重新加载
     * **/
    private void loadUrl(final BannerItemBean bannerItemBean, final RequestOptions requestOptions, final ImageView ivThemeCover) {
        // A URL already under the base URL from SharedUtils is not rewritten; otherwise the
        // rewritten URL is saved into the bean, so later binds use it directly.
        if(bannerItemBean.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context))){
            return; //已是原始地址直接跳过
        }
        String orgtImgUrl= ImgUtils.getOrgiImgUrl(context,bannerItemBean.getImgUrl());
        bannerItemBean.setImgUrl(orgtImgUrl);
        final String fimgUrl=ImgUtils.getSmallImgUrl(context,orgtImgUrl);
        // Posted for the current uptime with the view as token, so it runs on the handler's next
        // pass unless a rebind of the view cancels it first.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context,fimgUrl,requestOptions,ivThemeCover);
            }
        }, ivThemeCover, SystemClock.uptimeMillis());
    }

    @Override
    public int getItemCount() {
        // One card per list entry, with no footer.
        return listBannerItems.size();
    }

    @Override
    public void onClick(View view) {
        // The tag is the adapter position set during binding; negative or out-of-range values are
        // dropped, and any exception while reading it or calling the listener is swallowed.
        if(view.getId()==R.id.llTheme){
            try{
                int position=(Integer)view.getTag();
                if(position<0){
                    return;
                }
                if(onRecyclerViewListener!=null&&position<listBannerItems.size()){
                   onRecyclerViewListener.onItemClick(1,listBannerItems.get(position));
                }
            }catch (Exception ex){

            }
        }
    }

    public class ThemeViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        private LinearLayout llTheme;
        private ImageView ivThemeCover;
        private TextView tvThemeName;
        public ThemeViewholder(@NonNull View itemView) {
            super(itemView);
            this.itemView=itemView;
            // All three views are looked up once per holder and reused on every bind.
            llTheme=itemView.findViewById(R.id.llTheme);
            ivThemeCover=itemView.findViewById(R.id.ivThemeCover);
            tvThemeName=itemView.findViewById(R.id.tvThemeName);
        }
    }
}
