package com.selredex.activity.listener;

import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.GoodsBean;

/**
 * Click callbacks of the goods detail screen; each method receives the clicked item.
 */
public interface OnGoodsDetailsListener {
    void onAlbumItem(BannerItemBean bannerItemBean);
    void onVideoBar(int position);//显示视频界面
    void onGoodsItem(GoodsBean goodsItem);
    void onOpenVip();
}
