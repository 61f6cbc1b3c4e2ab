/*
 * Status code with a list of GoodsBean items, null until filled.
 */
package cn.cytara.bean;

import java.util.List;

public class UserColletsBean {
    private int code;
    private List<GoodsBean> data;

    public int getCode() {
        return code;
    }

    public List<GoodsBean> getData() {
        return data;
    }
}
