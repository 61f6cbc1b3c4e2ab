/*
 * Per-position callbacks to pay for, cancel or download an order.
 */
package cn.cytara.listener;

public interface OrderListener {
    void onOrderPay(int position);

    void onOrderCancel(int position);

    void onOrderDown(int position);
}
