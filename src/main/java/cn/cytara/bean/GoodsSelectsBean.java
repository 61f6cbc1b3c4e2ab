/*
 * Reply grouping goods by category: each DataBean pairs one CategoryBean with its list of
 * GoodsBean.
 */
package cn.cytara.bean;

import java.util.List;

public class GoodsSelectsBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Read only; either field is null if nothing filled it.
     */
    public static class DataBean {
        private CategoryBean category;
        private List<GoodsBean> goods;

        public CategoryBean getCategory() {
            return category;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }
    }
}
