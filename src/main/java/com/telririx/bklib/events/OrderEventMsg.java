package com.telririx.bklib.events;

/**
 * Posted by the pay screens after an order was queried and is still unpaid (type 1), so subscribers can
 * follow its state.
 */
public class OrderEventMsg {
    private int id;
    private String no;
    private int type;
    private String payWay;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }
}
