package cn.cytara.sousuilib.listener;

/**
 * ApplyView's choices for a file: edit it in WPS, or open it in the configured editor app.
 */
public interface OnApplyListener {
    void onEditWps(String filePath);

    void onOpenEdit(String filePath);
}
