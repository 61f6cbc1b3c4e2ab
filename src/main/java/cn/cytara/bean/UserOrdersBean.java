/*
 * Status code and a list of GoodsOrderBean, which are Serializable and can be passed on as they
 * are.
 */
package cn.cytara.bean;

import java.util.List;

public class UserOrdersBean {
    private int code;
    private List<GoodsOrderBean> data;

    public int getCode() {
        return code;
    }

    public List<GoodsOrderBean> getData() {
        return data;
    }
}
