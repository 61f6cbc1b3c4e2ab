/*
 * Mutable holder for one list entry, carrying a numeric type plus several optional payload beans
 * (theme, product data, album, album products and a SelectItemProductData) that callers fill as
 * needed; no field is validated or checked against another.
 */
package com.selredex.activity.data;

import com.telririx.bklib.bean.BannerDataBean;
import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.ProductDataBean;

public class SelectItemData {
    /**
     * Starts at 0 unless a caller sets another value.
     */
    private int adapterType = 0;
    /**
     * Has no initializer, so it reads 0 until set.
     */
    private int type;
    private BannerDataBean theme;
    private ProductDataBean productData;
    private BannerDataBean album;
    private BannerItemBean albumProducts;
    /**
     * Boxed Boolean that starts false; setLoad accepts null, after which getLoad returns null and
     * unboxing that result would throw.
     */
    private Boolean isLoad = false;
    private SelectItemProductData product;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public BannerDataBean getTheme() {
        return theme;
    }

    public void setTheme(BannerDataBean theme) {
        this.theme = theme;
    }

    public ProductDataBean getProductData() {
        return productData;
    }

    public void setProductData(ProductDataBean productData) {
        this.productData = productData;
    }

    public BannerDataBean getAlbum() {
        return album;
    }

    public void setAlbum(BannerDataBean album) {
        this.album = album;
    }

    public BannerItemBean getAlbumProducts() {
        return albumProducts;
    }

    public void setAlbumProducts(BannerItemBean albumProducts) {
        this.albumProducts = albumProducts;
    }

    /**
     * Accessor pair for isLoad, named without the is prefix.
     */
    public Boolean getLoad() {
        return isLoad;
    }

    public void setLoad(Boolean load) {
        isLoad = load;
    }

    public SelectItemProductData getProduct() {
        return product;
    }

    public void setProduct(SelectItemProductData product) {
        this.product = product;
    }
}
