package cn.cytara.listener;

/**
 * Fragment 刷新 通知
 */
public interface OnRefreshFragmentListener {
    // 监听Fragment传递消息
    void onRefreshData();
}
