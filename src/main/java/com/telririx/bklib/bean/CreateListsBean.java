package com.telririx.bklib.bean;

import java.util.List;

public class CreateListsBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<CategoryItemBean> categoryItems;
        private ProductDataBean hot;
        private SelectBean select;

        public List<CategoryItemBean> getCategoryItems() {
            return categoryItems;
        }

        public void setCategoryItems(List<CategoryItemBean> categoryItems) {
            this.categoryItems = categoryItems;
        }

        public ProductDataBean getHot() {
            return hot;
        }

        public void setHot(ProductDataBean hot) {
            this.hot = hot;
        }

        public SelectBean getSelect() {
            return select;
        }

        public void setSelect(SelectBean select) {
            this.select = select;
        }

        public static class SelectBean {
            private String title;
            private List<ProductBean> data;
            private int num;
            private String order;
            private int categoryId;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public List<ProductBean> getData() {
                return data;
            }

            public void setData(List<ProductBean> data) {
                this.data = data;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public String getOrder() {
                return order;
            }

            public void setOrder(String order) {
                this.order = order;
            }

            public int getCategoryId() {
                return categoryId;
            }

            public void setCategoryId(int categoryId) {
                this.categoryId = categoryId;
            }
        }
    }
}
