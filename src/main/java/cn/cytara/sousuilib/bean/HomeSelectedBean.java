/*
 * Holds a reply's numeric state code and its message text.
 */
package cn.cytara.sousuilib.bean;

public class HomeSelectedBean {
    private int stateCode;
    private String msg;
}
