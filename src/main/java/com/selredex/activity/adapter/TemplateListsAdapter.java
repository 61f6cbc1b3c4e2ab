/*
 * Lays out a flat list of TemplateBean items two per row in a RecyclerView and adds one footer row
 * at the end, which shows either a spinner animation or a text. A row at adapter position p shows
 * list indices 2p and 2p+1. For that reason getItemCount, getItemViewType, onBindViewHolder and
 * setLoading all compute the footer position the same way, as ceil(size/2). Covers are loaded with
 * Glide; when a load fails, loadUrl rewrites the bean's URL and posts a retry on the shared
 * Handler, using the ImageView as token so a later bind can cancel it. Clicks on either half pass
 * the bean at the stored list index to the listener.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.telririx.bklib.bean.TemplateBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;

public class TemplateListsAdapter extends RecyclerView.Adapter<TemplateListsAdapter.TemplateViewholder> implements View.OnClickListener {
    /**
     * View type for ordinary two-item rows; FOOTER marks the single footer row at the end.
     */
    private static final int NONE=0;
    private Context context;
    private OnRecyclerViewListener onItemClickListener;
    /**
     * Held by reference, so changes the caller makes to this list move the footer position that
     * every method derives from its size.
     */
    private List<TemplateBean> listTemplates;//模板的列表
    /**
     * Built on the thread that creates the adapter and runs the retry loads posted by loadUrl,
     * each tagged with its target ImageView.
     */
    private Handler handler=new Handler();
    private static final int FOOTER = 1;//底部
    /**
     * Chooses what the footer shows: true shows the text, false shows the animated spinner.
     */
    private Boolean isLoading=false;
    private boolean isLoadingFooter=false;//底部加载动画是否已启动
    public TemplateListsAdapter(Context context, List<TemplateBean> listTemplates,OnRecyclerViewListener listener) {
        this.context=context;
        this.onItemClickListener=listener;
        this.listTemplates=listTemplates;
    }

    /**
     * Rebinds only the footer row, and only when the flag really changes; with 7 templates the
     * rows are positions 0..3 and the footer is position 4.
     */
    public  void setLoading(Boolean loading){
        if(this.isLoading!=loading){
            this.isLoading=loading;
            notifyItemChanged((listTemplates.size())/2+(listTemplates.size()%2>0?1:0));
        }
    }
    public Boolean isLoading(){
        return isLoading;
    }
    /**
     * Exactly one position, ceil(size/2), is the footer; with 6 templates that is 3, so positions
     * 0..2 are normal rows, and an empty list makes position 0 the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if(position==(listTemplates.size())/2+(listTemplates.size()%2>0?1:0) ){
            return FOOTER;
        }else{
            return NONE;
        }
    }
    @NonNull
    @Override
    public TemplateViewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        if(viewType==FOOTER){
            view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_loading,viewGroup,false);
        }else{
            //普通View
            view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_list_item,viewGroup,false);
        }
        // The view type goes into the tag before the holder is built, because the
        // TemplateViewholder constructor reads it to decide which child views to look up.
        view.setTag(viewType);
        return new TemplateViewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewholder templateViewholder, int position) {
        if(position==(listTemplates.size())/2+(listTemplates.size()%2>0?1:0)){
            // The footer gets a fixed 52dp height whatever the layout file sets.
            LinearLayout.LayoutParams linearLayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)DisplayUtils.dp2px(context,52f));
            templateViewholder.rlLoading.setLayoutParams(linearLayoutParams);
            templateViewholder.tvLoading.setText("已到底部");
            // The footer animation is started whenever this holder's drawable is not already
            // running.
            if(!((AnimationDrawable)templateViewholder.ivLoading.getDrawable()).isRunning()){
                ((AnimationDrawable)templateViewholder.ivLoading.getDrawable()).start();
                isLoadingFooter=true;
            }
            // When isLoading is true the spinner is hidden and the text is shown, but lists of 8
            // or fewer templates hide the text as well, which leaves the footer blank; when false
            // only the spinner shows.
            if(isLoading){
                templateViewholder.tvLoading.setVisibility(View.VISIBLE);
                templateViewholder.ivLoading.setVisibility(View.GONE);
                if(listTemplates.size()<=8){
                    templateViewholder.tvLoading.setVisibility(View.GONE);
                }
            }else{
                templateViewholder.tvLoading.setVisibility(View.GONE);
                templateViewholder.ivLoading.setVisibility(View.VISIBLE);
            }
        }else{
            // The two covers share the width left after 47dp of spacing, and the height keeps a
            // 450:540 ratio; on a 1080px screen at density 3 this gives (1080-141)/2 = 469px wide
            // and 469*540/450 = 562px tall.
            int imgWidth=(int)(BaseApplication.width-DisplayUtils.dp2px(context,47f))/2;
            LinearLayout.LayoutParams withAndHeight=new LinearLayout.LayoutParams(imgWidth,imgWidth*540/450);
            templateViewholder.ivLeftCover.setLayoutParams(withAndHeight);
            templateViewholder.ivRightCover.setLayoutParams(withAndHeight);
            // Both halves start hidden and are shown only when a bean exists for them, so a
            // recycled holder never shows old items; INVISIBLE keeps an empty half's space, so a
            // lone left item stays in its column.
            templateViewholder.llLeftTemplate.setVisibility(View.INVISIBLE);
            templateViewholder.llRightTemplate.setVisibility(View.INVISIBLE);
            // Cancels retries that loadUrl queued for these ImageViews while they showed other
            // items, so a late retry cannot overwrite the cover bound now.
            handler.removeCallbacksAndMessages(templateViewholder.ivLeftCover);
            handler.removeCallbacksAndMessages(templateViewholder.ivRightCover);

            TemplateBean templateBean;
            // The left slot shows index 2p and the right slot 2p+1, each only when the index is
            // below the size; with 5 templates, row 2 shows only index 4.
            if(position*2<listTemplates.size()){
                templateBean=listTemplates.get(position*2);
                if(templateBean!=null) {
                    templateViewholder.llLeftTemplate.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(templateBean.getTitle())) {
                        templateViewholder.tvLeftName.setText(templateBean.getTitle());
                        FakeBoldUtils.setFakeBoldText(templateViewholder.tvLeftName);//设置粗体
                    }else{
                        templateViewholder.tvLeftName.setText("");
                    }
                    loadImg(templateBean,templateViewholder.ivLeftCover);
                }
            }
            if(position*2+1<listTemplates.size()){
                templateBean=listTemplates.get(position*2+1);
                if(templateBean!=null ) {
                    templateViewholder.llRightTemplate.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(templateBean.getTitle())) {
                        templateViewholder.tvRightName.setText(templateBean.getTitle());
                        FakeBoldUtils.setFakeBoldText(templateViewholder.tvRightName);//设置粗体
                    }else{
                        templateViewholder.tvRightName.setText("");
                    }
                    loadImg(templateBean,templateViewholder.ivRightCover);
                }
            }

            // The tags hold flat list indices that onClick reads back; the right tag is set even
            // when that slot has no item, so onClick checks it against the size.
            templateViewholder.llLeftTemplate.setTag(position*2);
            templateViewholder.llRightTemplate.setTag(position*2+1);
            templateViewholder.llLeftTemplate.setOnClickListener(this);
            templateViewholder.llRightTemplate.setOnClickListener(this);
        }
    }

    /**
     * 加载图片
     * @param templateBean
     * @param ivCover
     */
    private void loadImg(final TemplateBean templateBean, final ImageView ivCover) {
        // With a non-empty URL, loads the list-sized variant at a fixed 450x540 decode size with
        // 3px rounded corners, skips Glide's memory cache and keeps the fetched source data in the
        // disk cache.
        if(!TextUtils.isEmpty(templateBean.getImgUrl())&&ivCover!=null) {
            RoundedCorners roundedCorners = new RoundedCorners(3);
            final RequestOptions requestOptions = new RequestOptions().bitmapTransform(roundedCorners).
                    skipMemoryCache(true). //跳过内存缓存
                            override(450, 540).
                            diskCacheStrategy(DiskCacheStrategy.DATA). //表示缓存原始图片到磁盘上
                            error(R.mipmap.defalut_list_bg).
                            placeholder(R.mipmap.defalut_list_bg);
            String imgUrl= ImgUtils.getListsImgUrl(context,templateBean.getImgUrl());
            Glide.with(context)
                    .load(imgUrl)
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        // A failure starts the fallback in loadUrl; returning false still lets
                        // Glide show the error drawable in the meantime.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            //加载失败
                            loadUrl(templateBean, requestOptions, ivCover);
                            return false;
                        }

                        // Returning false lets Glide put the drawable into the view as usual.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            //加载成功
                            return false;
                        }
                    })


                    .into(ivCover);

        }else if(ivCover!=null){
            // Without a URL, any earlier request on this view is cleared so it cannot finish into
            // it, and the default background is shown instead.
            Glide.with(context).clear(ivCover);
            ivCover.setImageResource(R.mipmap.defalut_list_bg);
        }
    }
    /**
     * 加载失败后改用原始地址重新加载
     * **/
    private void loadUrl(final TemplateBean templateBean, final RequestOptions requestOptions, final ImageView ivCover) {
        // Stops when the bean's URL already begins with the base URL from SharedUtils; otherwise
        // the rewritten URL is saved into the bean, so later binds load it directly.
        if(templateBean.getImgUrl().startsWith(SharedUtils.getImgNorsavioBaseUrl(context))){
            return; //已是原始地址直接跳过
        }
        String orgtImgUrl= ImgUtils.getOrgiNorsavioImgUrl(context,templateBean.getImgUrl());
        templateBean.setImgUrl(orgtImgUrl);
        final String fimgUrl=ImgUtils.getListsImgUrl(context,orgtImgUrl);
        // The post uses the current uptime, so it runs on the handler's next pass, and the
        // ImageView as token, so onBindViewHolder can cancel it when the view is rebound.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                ImgUtils.loadUrl(context,fimgUrl,requestOptions,ivCover);
            }
        }, ivCover, SystemClock.uptimeMillis());
    }

    @Override
    public int getItemCount() {
        // ceil(size/2) rows plus one footer: 5 templates give 3 rows and 4 items, and an empty
        // list gives only the footer.
        return (listTemplates.size())/2+(listTemplates.size()%2>0?1:0)+1;
    }

    @Override
    public void onClick(View view) {
        // Only the two halves of a normal row are handled, and the tag is the flat index set
        // during binding; out-of-range indices are dropped, and the listener gets the fixed code
        // 12 with the bean.
        if(view.getId()==R.id.llLeftTemplate||view.getId()==R.id.llRightTemplate){
            try{
                int position=(Integer)view.getTag();
                if(onItemClickListener!=null){
                    if(position<listTemplates.size()) {
                        onItemClickListener.onItemClick(12, listTemplates.get(position));
                    }
                }
            }catch (Exception e){

            }
        }
    }

    public class TemplateViewholder extends RecyclerView.ViewHolder {
        private View itemView;
        private LinearLayout llLoading;
        private RelativeLayout rlLoading;
        private ImageView ivLoading;
        private TextView tvLoading;
        private LinearLayout llLeftTemplate;
        private ImageView ivLeftCover;
        private TextView tvLeftName;
        private LinearLayout llRightTemplate;
        private ImageView ivRightCover;
        private TextView tvRightName;
        public TemplateViewholder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The tag set in onCreateViewHolder decides which group of views is looked up; the
            // fields of the other layout stay null, so each holder must only be bound as its own
            // type.
            if((Integer)itemView.getTag()==FOOTER){
                llLoading=itemView.findViewById(R.id.llLoading);
                rlLoading=itemView.findViewById(R.id.rlLoading);
                ivLoading=itemView.findViewById(R.id.ivLoading);
                tvLoading=itemView.findViewById(R.id.tvLoading);

            }else{
                llLeftTemplate=itemView.findViewById(R.id.llLeftTemplate);
                ivLeftCover=itemView.findViewById(R.id.ivLeftCover);
                tvLeftName=itemView.findViewById(R.id.tvLeftName);
                llRightTemplate=itemView.findViewById(R.id.llRightTemplate);
                ivRightCover=itemView.findViewById(R.id.ivRightCover);
                tvRightName=itemView.findViewById(R.id.tvRightName);
            }
        }
    }
}
