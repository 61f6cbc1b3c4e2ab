/*
 * Asks the implementer to reload its data.
 */
package cn.cytara.listener;

public interface WifiListener {
    //刷新
    void Refresh();
}
