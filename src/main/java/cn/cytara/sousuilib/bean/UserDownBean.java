/*
 * Reply with a state code, a message and a data block naming a download address and a title;
 * getData is null unless the block was filled in.
 */
package cn.cytara.sousuilib.bean;

public class UserDownBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String downAddr;
        private String title;

        public String getDownAddr() {
            return downAddr;
        }

        public String getTitle() {
            return title;
        }
    }
}
