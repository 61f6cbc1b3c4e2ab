/*
 * Reply carrying a state code and a list of goods, each giving an id and a title; getData returns
 * null unless the list was filled in, so callers check before iterating.
 */
package cn.cytara.sousuilib.bean;

import java.util.List;

public class OrderBannerItemGoodsListsBean {
    private int stateCode;
    private String msg;
    private List<GoodsBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<GoodsBean> getData() {
        return data;
    }

    public static class GoodsBean {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
