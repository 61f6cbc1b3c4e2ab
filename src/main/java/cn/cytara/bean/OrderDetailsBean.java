/*
 * Reply with a status code and a DataBean holding the order's status and type as ints.
 */
package cn.cytara.bean;

public class OrderDetailsBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Both ints read 0 when absent, so 0 cannot be told apart from a missing value.
     */
    public static class DataBean {
        private int status;
        private int type;

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }
    }
}
