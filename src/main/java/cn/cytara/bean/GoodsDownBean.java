/*
 * Reply with a status code, a message and a DataBean holding a single downAddress string.
 */
package cn.cytara.bean;

public class GoodsDownBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Callers must check getData for null before reading downAddress.
     */
    public static class DataBean {
        private String downAddress;

        public String getDownAddress() {
            return downAddress;
        }
    }
}
