/*
 * Handles the back action and the right-side action of an included header bar.
 */
package cn.cytara.listener;

public interface IncludeHeaderListener {
    void onBack();

    //更多
    void onHeaderRight();
}
