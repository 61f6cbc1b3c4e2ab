/*
 * Feeds a list of HomeSelectsBean rows into a BaseAdapter, where each row shows an optional
 * category title bar and two goods cards side by side. getView reuses a recycled row through its
 * HomeView holder and sizes the cover images from the width and height stored on the row's bean.
 * It then loads each cover with ImageLoader, retrying once from the base images URL when the first
 * load fails. When a left cover loads, its real size is written back into the bean, so the next
 * bind of that row starts at the right height. Clicks open the category's goods list or a goods
 * detail screen.
 */
package cn.cytara.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.activity.GoodsDetailsActivity;
import cn.cytara.activity.GoodsListsActivity;
import cn.cytara.sousuilib.base.BaseApplication;
import cn.cytara.bean.HomeSelectsBean;
import cn.cytara.utils.BitmapUtils;
import cn.cytara.utils.Contact;
import cn.cytara.view.GoodsView;

import com.longtu.base.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selredex.activity.R;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
    /**
     * Backing rows, read on every bind and click; the left-cover load callbacks also write each
     * bitmap's width and height back into these beans, so the list is both the input and a store
     * of image sizes.
     */
    private List<HomeSelectsBean> listSelects;

    public HomeAdapter(List<HomeSelectsBean> listSelects) {
        this.listSelects = listSelects;
    }

    @Override
    public int getCount() {
        // Each bean fills one row of two cards, so the row count equals the list size, not the
        // number of goods.
        return listSelects.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean, so callers of getItem get an Integer
        // index and must look the bean up in listSelects.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled convertView carries its holder in its tag, so findViewById runs only when a
        // row is first inflated.
        HomeView homeView = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, null);
            homeView = new HomeView();
            homeView.gvLeftGoods = (GoodsView) convertView.findViewById(R.id.gvLeftGoods);
            homeView.gvRightGoods = (GoodsView) convertView.findViewById(R.id.gvRightGoods);
            homeView.rlTitle = (RelativeLayout) convertView.findViewById(R.id.rlTitle);
            homeView.tvName = (TextView) convertView.findViewById(R.id.tvName);
            homeView.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
            convertView.setTag(homeView);
        } else {
            homeView = (HomeView) convertView.getTag();
        }
        // Applied on every bind, recycled or not, so both cards always get GoodsView's single-line
        // setup.
        homeView.gvLeftGoods.setSingleLine();
        homeView.gvRightGoods.setSingleLine();
        // The title bar appears only when the row has a category with a non-empty name; otherwise
        // it is GONE and takes no space.
        if (listSelects.get(position).getCategoryBean() != null && !StringUtils.isEmpty(listSelects.get(position).getCategoryBean().getName())) {
            homeView.tvName.setText(listSelects.get(position).getCategoryBean().getName());
            homeView.rlTitle.setVisibility(View.VISIBLE);
        } else {
            homeView.rlTitle.setVisibility(View.GONE);
        }
        // params is the left image's own LayoutParams object and is changed in place. Its width is
        // half of BaseApplication.width minus a thirtieth of it: with 1080 that is 540 - 36 = 504.
        final ViewGroup.LayoutParams params = homeView.gvLeftGoods.getIvPic().getLayoutParams();
        params.width = BaseApplication.width / 2 - BaseApplication.width / 30;

        //根据数据库得到的宽高设为默认高度
        if (listSelects.get(position).getWidth() > 0 && listSelects.get(position).getHeight() > 0) {
            // Comparing height * 53 with width * 80 tests whether the image is taller than 53:80
            // without division, and such images are capped at the 80/53 height. With width 504, a
            // stored 530x1000 gives 53000 > 42400, so height = 504 * 80 / 53 = 760; a stored
            // 800x600 gives 31800 < 64000, so height = 504 * 600 / 800 = 378.
            if (listSelects.get(position).getHeight() * 53 > listSelects.get(position).getWidth() * 80) {
                params.height = params.width * 80 / 53;
            } else {
                params.height = (params.width * listSelects.get(position).getHeight()) / listSelects.get(position).getWidth();
            }
        } else {//若是数据库没有宽高
            params.height = params.width * 80 / 53;
        }
        // The right image gets the same params object the left image already holds, so both covers
        // share one width and height.
        homeView.gvRightGoods.getIvPic().setLayoutParams(params);
        // homeView is assigned in two branches, so it is not effectively final and the anonymous
        // listeners below cannot capture it; this final copy gives them the holder.
        final HomeView capturedView = homeView;
        // A missing left bean hides the card with INVISIBLE rather than GONE, so it keeps its
        // space and the right card stays in its column.
        if (listSelects.get(position).getLeftGoodsBean() != null) {
            homeView.gvLeftGoods.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(listSelects.get(position).getLeftGoodsBean().getCover())) {
                ImageLoader.getInstance().displayImage(listSelects.get(position).getLeftGoodsBean().getCover() + Contact.baseBean.getData().getSmallImgSuffix(), homeView.gvLeftGoods.getIvPic(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Second try, made only after the first fails: the base images URL, then
                        // the name Contact.getImgUrlName returns for the cover, then a fixed image
                        // query. If this also fails, its empty handler draws nothing and the
                        // bean's size stays unchanged.
                        ImageLoader.getInstance().displayImage(Contact.baseBean.getData().getBaseImagesUrl() + Contact.getImgUrlName(listSelects.get(position).getLeftGoodsBean().getCover()) + "?imageView/2/w/600", capturedView.gvLeftGoods.getIvPic(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                if (bitmap != null) {
                                    // Same 53:80 test as the placeholder sizing, now on the real
                                    // bitmap. A taller image goes to BitmapUtils.ImageCropWithRect
                                    // with that ratio and its result is shown, leaving params at
                                    // the capped height.
                                    if (bitmap.getHeight() * 53 > bitmap.getWidth() * 80) {
                                        Bitmap bitmap1 = BitmapUtils.ImageCropWithRect(bitmap, 53, 80);
                                        capturedView.gvLeftGoods.getIvPic().setImageBitmap(bitmap1);
                                    } else {
                                        capturedView.gvLeftGoods.getIvPic().setImageBitmap(bitmap);
                                        // For images no taller than 53:80, the shared params take
                                        // the bitmap's own ratio. For example, width 504 and a
                                        // 600x400 bitmap give 504 * 400 / 600 = 336, and the
                                        // changed object is set on the right image again.
                                        params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
                                        capturedView.gvRightGoods.getIvPic().setLayoutParams(params);
                                    }

                                    // Storing the real size lets the next bind of this row, for
                                    // example after scrolling back, start at the correct height
                                    // before the image arrives.
                                    listSelects.get(position).setWidth(bitmap.getWidth());
                                    listSelects.get(position).setHeight(bitmap.getHeight());
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            // Same handling as the fallback's completion: crop above 53:80,
                            // otherwise adopt the bitmap's ratio for both covers, then keep the
                            // size in the bean.
                            if (bitmap.getHeight() * 53 > bitmap.getWidth() * 80) {
                                Bitmap bitmap1 = BitmapUtils.ImageCropWithRect(bitmap, 53, 80);
                                capturedView.gvLeftGoods.getIvPic().setImageBitmap(bitmap1);
                            } else {
                                capturedView.gvLeftGoods.getIvPic().setImageBitmap(bitmap);
                                params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
                                capturedView.gvRightGoods.getIvPic().setLayoutParams(params);
                            }

                            listSelects.get(position).setWidth(bitmap.getWidth());
                            listSelects.get(position).setHeight(bitmap.getHeight());
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                // With no cover, any pending load for this ImageView is cancelled and the image is
                // cleared, so a recycled row neither shows nor later receives another row's
                // picture.
                ImageLoader.getInstance().cancelDisplayTask(homeView.gvLeftGoods.getIvPic());
                homeView.gvLeftGoods.getIvPic().setImageDrawable(null);
            }
            if (!StringUtils.isEmpty(listSelects.get(position).getLeftGoodsBean().getTitle())) {
                homeView.gvLeftGoods.getTvTitle().setText(listSelects.get(position).getLeftGoodsBean().getTitle());
            } else {
                homeView.gvLeftGoods.getTvTitle().setText("");
            }
            if (!StringUtils.isEmpty(listSelects.get(position).getLeftGoodsBean().getCreateTime())) {
                // The date line shows only the first ten characters of createTime.
                homeView.gvLeftGoods.getTvDate().setText(listSelects.get(position).getLeftGoodsBean().getCreateTime().substring(0, 10));
            } else {
                homeView.gvLeftGoods.getTvDate().setText("");
            }

            // Counts, VIP badge and price are set inside one try. Any exception is caught and
            // ignored, so the right card and the click listeners still bind, while later fields in
            // this block keep what the recycled view showed.
            try {
                homeView.gvLeftGoods.getTvBrowse().setText("" + listSelects.get(position).getLeftGoodsBean().getBrowseNum());
                homeView.gvLeftGoods.getTvDown().setText("" + listSelects.get(position).getLeftGoodsBean().getDownNum());
                homeView.gvLeftGoods.getTvCollect().setText("" + listSelects.get(position).getLeftGoodsBean().getCollectNum());

                // Only vip == 1 shows the badge; every other value hides it.
                if (listSelects.get(position).getLeftGoodsBean().getVip() == 1) {
                    homeView.gvLeftGoods.getTvVip().setVisibility(View.VISIBLE);
                } else {
                    homeView.gvLeftGoods.getTvVip().setVisibility(View.GONE);
                }

                // The price text is ¥ followed by gold divided by ten; gold of zero or less hides
                // the price view.
                if (listSelects.get(position).getLeftGoodsBean().getGold() > 0) {
                    homeView.gvLeftGoods.getTvGold().setText("¥" + listSelects.get(position).getLeftGoodsBean().getGold() / 10);
                    homeView.gvLeftGoods.getTvGold().setVisibility(View.VISIBLE);
                } else {
                    homeView.gvLeftGoods.getTvGold().setVisibility(View.GONE);
                }

            } catch (Exception e) {

            }

        } else {
            homeView.gvLeftGoods.setVisibility(View.INVISIBLE);
        }
        // The right card mirrors the left one, except that its load callbacks only crop or show
        // the bitmap. They neither change the shared params nor write the size into the bean, so
        // the row height follows the left cover.
        if (listSelects.get(position).getRightGoodsBean() != null) {
            homeView.gvRightGoods.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(listSelects.get(position).getRightGoodsBean().getCover())) {
                ImageLoader.getInstance().displayImage(listSelects.get(position).getRightGoodsBean().getCover() + Contact.baseBean.getData().getSmallImgSuffix(), homeView.gvRightGoods.getIvPic(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ImageLoader.getInstance().displayImage(Contact.baseBean.getData().getBaseImagesUrl() + Contact.getImgUrlName(listSelects.get(position).getRightGoodsBean().getCover()) + "?imageView/2/w/600", capturedView.gvRightGoods.getIvPic(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                if (bitmap != null) {
                                    if (bitmap.getHeight() * 53 > bitmap.getWidth() * 80) {
                                        Bitmap bitmap1 = BitmapUtils.ImageCropWithRect(bitmap, 53, 80);
                                        capturedView.gvRightGoods.getIvPic().setImageBitmap(bitmap1);
                                    } else {
                                        capturedView.gvRightGoods.getIvPic().setImageBitmap(bitmap);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            if (bitmap.getHeight() * 53 > bitmap.getWidth() * 80) {
                                Bitmap bitmap1 = BitmapUtils.ImageCropWithRect(bitmap, 53, 80);
                                capturedView.gvRightGoods.getIvPic().setImageBitmap(bitmap1);
                            } else {
                                capturedView.gvRightGoods.getIvPic().setImageBitmap(bitmap);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                ImageLoader.getInstance().cancelDisplayTask(homeView.gvRightGoods.getIvPic());
                homeView.gvRightGoods.getIvPic().setImageDrawable(null);
            }
            if (!StringUtils.isEmpty(listSelects.get(position).getRightGoodsBean().getTitle())) {
                homeView.gvRightGoods.getTvTitle().setText(listSelects.get(position).getRightGoodsBean().getTitle());
            } else {
                homeView.gvRightGoods.getTvTitle().setText("");
            }
            if (!StringUtils.isEmpty(listSelects.get(position).getRightGoodsBean().getCreateTime())) {
                homeView.gvRightGoods.getTvDate().setText(listSelects.get(position).getRightGoodsBean().getCreateTime().substring(0, 10));
            } else {
                homeView.gvRightGoods.getTvDate().setText("");
            }
            try {
                homeView.gvRightGoods.getTvBrowse().setText("" + listSelects.get(position).getRightGoodsBean().getBrowseNum());
                homeView.gvRightGoods.getTvDown().setText("" + listSelects.get(position).getRightGoodsBean().getDownNum());
                homeView.gvRightGoods.getTvCollect().setText("" + listSelects.get(position).getRightGoodsBean().getCollectNum());

                if (listSelects.get(position).getRightGoodsBean().getVip() == 1) {
                    homeView.gvRightGoods.getTvVip().setVisibility(View.VISIBLE);
                } else {
                    homeView.gvRightGoods.getTvVip().setVisibility(View.GONE);
                }

                if (listSelects.get(position).getRightGoodsBean().getGold() > 0) {
                    homeView.gvRightGoods.getTvGold().setText("¥" + listSelects.get(position).getRightGoodsBean().getGold() / 10);
                    homeView.gvRightGoods.getTvGold().setVisibility(View.VISIBLE);
                } else {
                    homeView.gvRightGoods.getTvGold().setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        } else {
            homeView.gvRightGoods.setVisibility(View.INVISIBLE);
        }
        // Listeners are set again on every bind because each one captures this row's position;
        // otherwise a recycled view would act for the row it first showed. tvMore passes the row's
        // category bean to GoodsListsActivity under the extra key category.
        homeView.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), GoodsListsActivity.class);
                intent.putExtra("category", listSelects.get(position).getCategoryBean());
                parent.getContext().startActivity(intent);
            }
        });
        // Each card opens GoodsDetailsActivity with its own goods id under goodsId, read from the
        // bean at click time.
        homeView.gvLeftGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), GoodsDetailsActivity.class);
                intent.putExtra("goodsId", listSelects.get(position).getLeftGoodsBean().getId());
                parent.getContext().startActivity(intent);
            }
        });
        homeView.gvRightGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), GoodsDetailsActivity.class);
                intent.putExtra("goodsId", listSelects.get(position).getRightGoodsBean().getId());
                parent.getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * View holder kept in the row's tag: the title bar with its name and more views, plus the two
     * goods cards.
     */
    class HomeView {
        RelativeLayout rlTitle;
        TextView tvName, tvMore;
        GoodsView gvLeftGoods;
        GoodsView gvRightGoods;
    }

}
