/*
 * Binds a list of GoodsBean items to rows that each show a cover image, title, date, browse,
 * download and collect counts, a VIP badge and a price inside a GoodsView. The image slot is half
 * the screen width less a thirtieth. Its height follows the item's stored width and height, capped
 * at twice the width in PPT mode or 80/53 of the width otherwise. The cover is loaded with
 * Universal Image Loader using the small-image suffix, and a second URL is tried if that fails.
 * When a bitmap arrives, images taller than the cap are cropped to it, and the bitmap's size is
 * written back into the bean so later binds can size the slot before any image loads.
 */
package cn.cytara.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.cytara.sousuilib.base.BaseApplication;
import cn.cytara.bean.GoodsBean;
import cn.cytara.utils.BitmapUtils;
import cn.cytara.utils.Contact;
import cn.cytara.view.GoodsView;

import com.longtu.base.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selredex.activity.R;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied: getCount and getView read it directly, and the load callbacks
     * write measured sizes into its beans.
     */
    private List<GoodsBean> listGoods;

    /**
     * Chooses the height cap: true allows up to 2x the width, false up to 80/53 of the width.
     */
    private boolean isPPT = false;

    public GoodsAdapter(List<GoodsBean> listGoods) {
        this.listGoods = listGoods;
    }

    /**
     * The field is read both at bind time and inside load callbacks when they finish, so a change
     * also affects loads still in flight.
     */
    public void setIsPPT(boolean isPPT){
        this.isPPT = isPPT;
    }

    @Override
    public int getCount() {
        return listGoods.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the GoodsBean; callers that want the bean must index
        // their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GoodsViewHolder goodsViewHolder;

        // Holder pattern: a new row is inflated once and tagged with its holder, and a recycled
        // row gets the holder back from the tag, so findViewById runs only on inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_item, null);
            goodsViewHolder = new GoodsViewHolder();
            goodsViewHolder.gvGoods = (GoodsView) convertView.findViewById(R.id.gvGoods);
            convertView.setTag(goodsViewHolder);
        } else {
            goodsViewHolder = (GoodsViewHolder) convertView.getTag();
        }

        // Both load callbacks below capture this same params object, so they can change the slot
        // height once the real image size is known.
        final ViewGroup.LayoutParams params = goodsViewHolder.gvGoods.getIvPic().getLayoutParams();
        // Example with a screen width of 1080: 1080/2 - 1080/30 = 540 - 36 = 504 px.
        params.width = BaseApplication.width / 2 - BaseApplication.width / 30;

        // Runs only when both sizes are known from an earlier load; otherwise the slot keeps
        // whatever height it already had.
        if(listGoods.get(position).getWidth() > 0 && listGoods.get(position).getHeight() > 0) {
            if(isPPT){
                // PPT cap: with width 504, an item of 300x900 has 900 > 600, so the height becomes
                // 1008.
                if(listGoods.get(position).getHeight() > listGoods.get(position).getWidth() * 2){
                    params.height = params.width * 2;
                }else {
                    params.height = params.width * listGoods.get(position).getHeight() / listGoods.get(position).getWidth();
                }
            }else {
                // Cross-multiplied form of h/w > 80/53 that stays in integer math. For 400x900,
                // 47700 > 32000, so the height is capped at 504*80/53 = 760.
                if(listGoods.get(position).getHeight() * 53 > listGoods.get(position).getWidth() * 80){
                    params.height = params.width * 80 / 53;
                }else {
                    // Below the cap the slot keeps the item's aspect ratio: for 400x500 the height
                    // is 504*500/400 = 630.
                    params.height = params.width * listGoods.get(position).getHeight() / listGoods.get(position).getWidth();
                }
            }
        }

        if (!StringUtils.isEmpty(listGoods.get(position).getCover())) {

            final GoodsViewHolder holder = goodsViewHolder;

            // First attempt: the cover URL with the small-image suffix from the shared base data
            // appended.
            ImageLoader.getInstance().displayImage(listGoods.get(position).getCover() + Contact.baseBean.getData().getSmallImgSuffix()
                    , goodsViewHolder.gvGoods.getIvPic(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    // Fallback after the first load fails: the base image URL, plus the file name
                    // taken from the cover, plus a fixed query suffix. If this also fails, the
                    // view is left as the loader set it.
                    ImageLoader.getInstance().displayImage(Contact.baseBean.getData().getBaseImagesUrl() + Contact.getImgUrlName(listGoods.get(position).getCover()) + "?imageMogr2/thumbnail/600x/crop/x1200"
                            , holder.gvGoods.getIvPic(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Same sizing rule as at bind time, now taken from the decoded bitmap.
                            // Images over the cap get a cropped copy at the cap ratio, while
                            // others are shown as they are.
                            if (bitmap != null) {
                                if(isPPT){
                                    if(bitmap.getHeight() > bitmap.getWidth() * 2){
                                        params.height = params.width * 2;
                                        holder.gvGoods.getIvPic().setImageBitmap(BitmapUtils.ImageCropWithRect(bitmap,1,2));
                                    }else {
                                        holder.gvGoods.getIvPic().setImageBitmap(bitmap);
                                        params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
                                    }
                                }else {
                                    if(bitmap.getHeight() * 53 > bitmap.getWidth() * 80){
                                        params.height = params.width * 80 / 53;
                                        holder.gvGoods.getIvPic().setImageBitmap(BitmapUtils.ImageCropWithRect(bitmap, 53, 80));
                                    }else {
                                        holder.gvGoods.getIvPic().setImageBitmap(bitmap);
                                        params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
                                    }
                                }
                                // Saves the real size in the bean, so the next bind of this
                                // position sizes the slot before the image arrives.
                                listGoods.get(position).setWidth(bitmap.getWidth());
                                listGoods.get(position).setHeight(bitmap.getHeight());
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Handles a first-attempt success with the same sizing, cropping and
                    // write-back as the fallback path.
                    if (bitmap != null) {
                        if(isPPT){
                            if(bitmap.getHeight() > bitmap.getWidth() * 2){
                                params.height = params.width * 2;
                                holder.gvGoods.getIvPic().setImageBitmap(BitmapUtils.ImageCropWithRect(bitmap, 1, 2));
                            }else {
                                holder.gvGoods.getIvPic().setImageBitmap(bitmap);
                                params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
                            }
                        }else {
                            if(bitmap.getHeight() * 53 > bitmap.getWidth() * 80){
                                params.height = params.width * 80 / 53;
                                holder.gvGoods.getIvPic().setImageBitmap(BitmapUtils.ImageCropWithRect(bitmap, 53, 80));
                            }else {
                                holder.gvGoods.getIvPic().setImageBitmap(bitmap);
                                params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
                            }
                        }
                        listGoods.get(position).setWidth(bitmap.getWidth());
                        listGoods.get(position).setHeight(bitmap.getHeight());
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

        } else {
            // With no cover, any pending load started for this recycled view is cancelled, so it
            // cannot land in this row, and the image is cleared.
            ImageLoader.getInstance().cancelDisplayTask(goodsViewHolder.gvGoods.getIvPic());
            goodsViewHolder.gvGoods.getIvPic().setImageDrawable(null);
        }

        if (!StringUtils.isEmpty(listGoods.get(position).getTitle())) {
            goodsViewHolder.gvGoods.getTvTitle().setText(listGoods.get(position).getTitle());
        } else {
            goodsViewHolder.gvGoods.getTvTitle().setText("");
        }

        if (!StringUtils.isEmpty(listGoods.get(position).getCreateTime())) {
            // Shows only the first ten characters of the creation time.
            goodsViewHolder.gvGoods.getTvDate().setText(listGoods.get(position).getCreateTime().substring(0, 10));
        }
        // Any exception while filling the counts, badge or price is caught and dropped, leaving
        // the remaining fields unset for this bind.
        try {
            goodsViewHolder.gvGoods.getTvBrowse().setText(listGoods.get(position).getBrowseNum() + "");
            goodsViewHolder.gvGoods.getTvDown().setText(listGoods.get(position).getDownNum() + "");
            goodsViewHolder.gvGoods.getTvCollect().setText(listGoods.get(position).getCollectNum() + "");

            // The badge shows only when getVip is exactly 1; any other value hides it.
            if (listGoods.get(position).getVip() == 1) {
                goodsViewHolder.gvGoods.getTvVip().setVisibility(View.VISIBLE);
            } else {
                goodsViewHolder.gvGoods.getTvVip().setVisibility(View.GONE);
            }

            if (listGoods.get(position).getGold() > 0){

                // The stored gold value is divided by ten and prefixed with "¥"; a value of zero
                // or below hides the price.
                goodsViewHolder.gvGoods.getTvGold().setText("¥" + listGoods.get(position).getGold()/10);
                goodsViewHolder.gvGoods.getTvGold().setVisibility(View.VISIBLE);
            }else {
                goodsViewHolder.gvGoods.getTvGold().setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * Holds the single GoodsView found in the row, cached on the row's tag.
     */
    class GoodsViewHolder {
        GoodsView gvGoods;
    }
}
