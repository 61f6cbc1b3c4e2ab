/*
 * Shows products two per row: getCount reports rows, and getView maps row n to products 2n and
 * 2n+1, filling a left and a right cell and hiding any cell with no product. Each cover goes
 * through loadImg, which records in boundProducts the product the ImageView now shows and asks
 * Glide for the list URL. If that load fails, loadUrl rewrites the product's stored URL and posts
 * a second load to the handler. That load runs only if the ImageView is still bound to the same
 * product. Clicks on either cell report the product at the index kept in the cell's tag.
 */
package com.selredex.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selredex.activity.listener.OnRecyclerViewListener;
import cc.norsavio.utilslib.utils.FakeBoldUtils;
import com.selredex.activity.utils.ImgUtils;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.bean.ProductBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The adapter is the click listener for its own cells, so one instance serves every row.
 */
public class AlbumAdapter extends BaseAdapter implements View.OnClickListener{


    private List<ProductBean> listProducts;
    private OnRecyclerViewListener onRecyclerViewListener;
    /**
     * Created without a Looper argument, so posted runnables run on the thread that constructed
     * the adapter; fallback loads go through it.
     */
    private Handler handler = new Handler();
    /**
     * Maps each cover ImageView to the product it was last bound to; weak keys let discarded views
     * drop out, and the fallback runnable checks this map to skip a view since bound to another
     * product.
     */
    private final Map<ImageView, ProductBean> boundProducts = new WeakHashMap<>();

    public AlbumAdapter(List<ProductBean> listProducts, OnRecyclerViewListener onRecyclerViewListener){
        this.listProducts = listProducts;
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    @Override
    public int getCount() {
        // Two products per row, rounded up: 5 products give 2 + 1 = 3 rows, 4 give 2.
        return listProducts.size()/2 + (listProducts.size()%2 > 0? 1:0);
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself, not a ProductBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumView albumView;
        // Inflates the row once and caches its views in an AlbumView tag that recycled rows reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item,null);
            albumView = new AlbumView();
            albumView.viewLine = convertView.findViewById(R.id.viewLine);
            albumView.llLeftProduct = (LinearLayout)convertView.findViewById(R.id.llLeftProduct);
            albumView.ivLeftCover = (ImageView)convertView.findViewById(R.id.ivLeftCover);
            albumView.tvLeftName = (TextView)convertView.findViewById(R.id.tvLeftName);
            albumView.llRightProduct = (LinearLayout)convertView.findViewById(R.id.llRightProduct);
            albumView.ivRightCover = (ImageView)convertView.findViewById(R.id.ivRightCover);
            albumView.tvRightName = (TextView)convertView.findViewById(R.id.tvRightName);
            convertView.setTag(albumView);
        } else {
            albumView = (AlbumView)convertView.getTag();
        }
        // Reset first because a recycled row may have been row 0; only row 0 shows the line, sized
        // as a 44dp-high spacer.
        albumView.viewLine.setVisibility(View.GONE);
        if (position == 0) {
            LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(parent.getContext(),44));
            albumView.viewLine.setLayoutParams(llparam);
            albumView.viewLine.setVisibility(View.VISIBLE);
        }

        // Each cover takes half of the screen width left after 47dp, with height in a 450:540
        // ratio; e.g. layoutW 300 gives 300 * 540 / 450 = 360 px.
        int layoutW = (int) (BaseApplication.width - DisplayUtils.dp2px(parent.getContext(),47))/2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutW,layoutW * 540 / 450);
        albumView.ivLeftCover.setLayoutParams(layoutParams);
        albumView.ivRightCover.setLayoutParams(layoutParams);

        // Both cells start invisible rather than gone, so a recycled row never keeps old content
        // and an empty right cell still keeps its space.
        albumView.llLeftProduct.setVisibility(View.INVISIBLE);
        albumView.llRightProduct.setVisibility(View.INVISIBLE);
        // Row n covers products 2n and 2n+1; the index checks handle an odd last row, and a null
        // entry leaves its cell invisible.
        int leftIndex = position * 2;
        if (leftIndex < listProducts.size()) {
            ProductBean product = listProducts.get(leftIndex);
            if (product != null) {
                albumView.llLeftProduct.setVisibility(View.VISIBLE);
                // An empty title clears the text so a recycled cell does not keep the previous
                // title.
                if(!TextUtils.isEmpty(product.getTitle())){
                    albumView.tvLeftName.setText(product.getTitle());
                    FakeBoldUtils.setFakeBoldText(albumView.tvLeftName);
                } else {
                    albumView.tvLeftName.setText("");
                }
               loadImg(product,albumView.ivLeftCover,parent.getContext());
            }
        }
        int rightIndex = leftIndex + 1;
        if (rightIndex < listProducts.size()) {
            ProductBean product = listProducts.get(rightIndex);
            if (product != null) {
                albumView.llRightProduct.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(product.getTitle())){
                    albumView.tvRightName.setText(product.getTitle());
                    FakeBoldUtils.setFakeBoldText(albumView.tvRightName);
                } else {
                    albumView.tvRightName.setText("");
                }
                loadImg(product,albumView.ivRightCover,parent.getContext());
            }
        }
        // Tags hold list indexes for onClick; rightIndex can equal the list size on an odd last
        // row, which the size check in onClick rejects.
        albumView.llLeftProduct.setTag(leftIndex);
        albumView.llRightProduct.setTag(rightIndex);
        albumView.llLeftProduct.setOnClickListener(this);
        albumView.llRightProduct.setOnClickListener(this);
        return convertView;
    }

    /**
     * The binding is recorded before the URL check, so even a product without an image replaces
     * the view's entry and makes a queued fallback for the previous product skip itself.
     */
    private  void loadImg(ProductBean product, ImageView iv, Context context) {
        boundProducts.put(iv, product);
        if(!TextUtils.isEmpty(product.getImgUrl()) && iv != null) {
            RoundedCorners roundedCorners = new RoundedCorners(3);
            RequestOptions options = new RequestOptions();
            // Skips the memory cache, decodes at most 450x540, keeps only source data on disk, and
            // uses one default drawable as both placeholder and error image.
            options = RequestOptions.bitmapTransform(roundedCorners).skipMemoryCache(true)
                    .override(450,540)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.mipmap.defalut_list_bg)
                    .placeholder(R.mipmap.defalut_list_bg);
            String url = ImgUtils.getListsImgUrl(context, product.getImgUrl());
            RequestOptions finalOptions = options;
            Glide.with(context).load(url).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide still show the error drawable while loadUrl tries
                    // the rewritten address.
                    loadUrl(product,finalOptions,iv, context);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(iv);
        }
    }

    private void loadUrl(ProductBean product,RequestOptions options, ImageView iv, Context context) {
        // A URL that already begins with the base from SharedUtils gets no fallback.
        boolean isLimite = product.getImgUrl().startsWith(SharedUtils.getImgBaseUrl(context));
        if(isLimite) return;

        String url = ImgUtils.getOrgiImgUrl(context,product.getImgUrl());
        // Writes the rewritten URL back into the shared ProductBean, so later binds of this
        // product start from it.
        product.setImgUrl(url);
        String orgUrl = ImgUtils.getListsImgUrl(context,url);
        //切到主线程加载原图地址
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the load if the view has since been bound to another product, so a late
                // fallback cannot overwrite a recycled cell.
                if (boundProducts.get(iv) != product) return;
                ImgUtils.loadUrl(context, orgUrl, options,iv);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the two cell layouts carry index tags; any exception from reading the tag is
        // swallowed and the click ignored.
        if(view.getId() == R.id.llLeftProduct || view.getId() == R.id.llRightProduct) {
            try {
                int idx = (int) view.getTag();
                // Calls onItemClick with the fixed code 5 and the product at the tagged index.
                if(onRecyclerViewListener != null && idx < listProducts.size()) onRecyclerViewListener.onItemClick(5,listProducts.get(idx));
            } catch (Exception e) {}
        }
    }

    /**
     * Holds the row's views so getView skips findViewById on recycled rows.
     */
    class AlbumView {
        private View viewLine;
        private LinearLayout llLeftProduct;
        private ImageView ivLeftCover;
        private TextView tvLeftName;
        private LinearLayout llRightProduct;
        private ImageView ivRightCover;
        private TextView tvRightName;
    }



}
