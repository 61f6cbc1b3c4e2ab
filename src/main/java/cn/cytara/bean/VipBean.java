/*
 * Reply with a status code and a DataBean holding a list of VipsBean options, each with id, ico,
 * title, color, price and an isSelect flag.
 */
package cn.cytara.bean;

import java.util.List;

public class VipBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<VipsBean> vips;

        public List<VipsBean> getVips() {
            return vips;
        }

        public static class VipsBean {
            private int id;
            private String ico;
            private String title;
            /**
             * isSelect is the only writable field and starts false, so an option can be marked
             * locally; nothing here keeps more than one from being marked.
             */
            private boolean isSelect;
            private String color;
            /**
             * price is a float and holds fractional amounts only approximately.
             */
            private float price;

            public int getId() {
                return id;
            }

            public String getIco() {
                return ico;
            }

            public String getTitle() {
                return title;
            }

            public boolean isSelect() {
                return isSelect;
            }

            public void setSelect(boolean isSelect) {
                this.isSelect = isSelect;
            }

            public String getColor() {
                return color;
            }

            public float getPrice() {
                return price;
            }
        }
    }
}
