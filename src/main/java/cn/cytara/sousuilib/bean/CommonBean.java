/*
 * Reply with a state code, readable through getStateCode, and a message.
 */
package cn.cytara.sousuilib.bean;

public class CommonBean {
    private int stateCode;
    private String msg;

    public int getStateCode() {
        return stateCode;
    }
}
