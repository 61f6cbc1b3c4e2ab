/*
 * Shows a list of full-width detail images, each sized to the screen width less a twenty-fifth.
 * The height follows the image's stored aspect ratio when that is known. Glide loads each image
 * with the middle-image suffix and, on failure, a second URL built from the base image URL and the
 * file name. When a bitmap arrives, it is displayed, its size is saved into the GoodsImagesBean,
 * and the slot height is recomputed. The holder records which position it was last bound to, so
 * late results for a reused row are discarded.
 */
package cn.cytara.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.cytara.sousuilib.base.BaseApplication;
import cn.cytara.bean.GoodsImagesBean;
import cn.cytara.utils.Contact;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;
import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.List;

public class GoodsDetailsAdapter extends BaseAdapter {

    /**
     * Held by reference; the load callbacks write measured sizes back into these beans.
     */
    private List<GoodsImagesBean> listImages;

    public GoodsDetailsAdapter(List<GoodsImagesBean> listImages) {
        this.listImages = listImages;
    }

    @Override
    public int getCount() {
        return listImages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the GoodsImagesBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        GoodsView goodsView;

        // A new row is inflated and tagged with a holder; a recycled row reuses the tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_details_item, null);
            goodsView = new GoodsView();
            goodsView.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
            convertView.setTag(goodsView);
        } else {
            goodsView = (GoodsView) convertView.getTag();
        }

        final ViewGroup.LayoutParams params = goodsView.ivCover.getLayoutParams();
        // Example with a screen width of 1080: 1080 - 1080/25 = 1080 - 43 = 1037 px.
        params.width = BaseApplication.width - (BaseApplication.width /25);

        // With a known size, the height keeps the aspect ratio with no cap: 800x1200 gives
        // 1037*1200/800 = 1555. Otherwise the slot keeps its current height.
        if(listImages.get(position).getHeight() > 0 && listImages.get(position).getWidth() > 0) {
            params.height = params.width * listImages.get(position).getHeight() / listImages.get(position).getWidth();
        }

        final GoodsView view = goodsView;
        // Overwritten on every bind, so a reused holder always carries the position it now shows;
        // the callbacks compare against it.
        view.position = position;

        if (!StringUtils.isEmpty(listImages.get(position).getImageAddress())) {

            // First attempt: the image address plus the middle-image suffix, with the default
            // background shown while loading and on error.
            Glide.with(parent.getContext())
                    .asBitmap()
                    .load(listImages.get(position).getImageAddress() + Contact.baseBean.getData().getMiddleImgSuffix())
                    .placeholder(R.mipmap.ico_defalut_bg)
                    .error(R.mipmap.ico_defalut_bg)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // Skips the result if the row has since been rebound to another
                            // position, so an old image never replaces a newer one. Exceptions
                            // while applying the result are caught and dropped.
                            if (bitmap != null && view.position == position) {
                                try {
                                    view.ivCover.setImageBitmap(bitmap);
                                    // Records the decoded size so the next bind of this position
                                    // sizes the slot before loading.
                                    listImages.get(position).setWidth(bitmap.getWidth());
                                    listImages.get(position).setHeight(bitmap.getHeight());
                                    params.height = params.width * listImages.get(position).getHeight() / listImages.get(position).getWidth();
                                } catch (Exception ex) {
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // Fallback URL: the base image URL, plus the file name from the image
                            // address, plus a fixed query suffix. Its result is applied under the
                            // same position check.
                            Glide.with(parent.getContext())
                                    .asBitmap()
                                    .load(Contact.baseBean.getData().getBaseImagesUrl() + Contact.getImgUrlName(listImages.get(position).getImageAddress()) + "?imageView/2/w/1080")
                                    .placeholder(R.mipmap.ico_defalut_bg)
                                    .error(R.mipmap.ico_defalut_bg)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            if (bitmap != null && view.position == position) {
                                                try {
                                                    view.ivCover.setImageBitmap(bitmap);
                                                    listImages.get(position).setWidth(bitmap.getWidth());
                                                    listImages.get(position).setHeight(bitmap.getHeight());
                                                    params.height = params.width * listImages.get(position).getHeight() / listImages.get(position).getWidth();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        }
                                    });
                        }
                    });
        }

        return convertView;
    }

    /**
     * Caches the row's ImageView and the position the row was last bound to.
     */
    class GoodsView {
        ImageView ivCover;
        int position;
    }

}
