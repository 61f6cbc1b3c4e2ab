package com.selredex.activity.listener;

import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.ProductBean;

/**
 * Click callbacks of the product detail screen; each method receives the clicked item.
 */
public interface OnProductDetailsListener {
    void onAlbumItem(BannerItemBean bannerItemBean);
    void onVideoBar(int position);//显示视频界面
    void onProductItem(ProductBean productItem);
    void onOpenVip();
}
