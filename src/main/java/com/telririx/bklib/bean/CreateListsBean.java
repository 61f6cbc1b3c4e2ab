/*
 * Models a response whose data groups three parts: a list of CategoryItemBean, a hot
 * ProductDataBean and a SelectBean. SelectBean carries its own title, product list, a count, an
 * order string and a category id.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class CreateListsBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CategoryItemBean> categoryItems;
        private ProductDataBean hot;
        private SelectBean select;

        public List<CategoryItemBean> getCategoryItems() {
            return categoryItems;
        }

        public ProductDataBean getHot() {
            return hot;
        }

        public SelectBean getSelect() {
            return select;
        }

        /**
         * Each field here stays at its Java default when never assigned, so a missing order reads
         * as null and a missing num or categoryId reads as 0.
         */
        public static class SelectBean {
            private String title;
            private List<ProductBean> data;
            private int num;
            private String order;
            private int categoryId;

            public String getTitle() {
                return title;
            }

            public List<ProductBean> getData() {
                return data;
            }

            public int getNum() {
                return num;
            }

            public String getOrder() {
                return order;
            }

            public int getCategoryId() {
                return categoryId;
            }
        }
    }
}
