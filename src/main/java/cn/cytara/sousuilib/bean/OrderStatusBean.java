/*
 * Reply with a state code and a data block holding an order's status and type codes plus a VIP
 * part typed only as Object; getData is null unless the block was filled in.
 */
package cn.cytara.sousuilib.bean;

public class OrderStatusBean {
    private int stateCode;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        private int type;
        private Object userVip;

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public Object getUserVip() {
            return userVip;
        }
    }
}
