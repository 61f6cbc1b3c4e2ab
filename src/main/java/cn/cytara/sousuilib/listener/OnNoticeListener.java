package cn.cytara.sousuilib.listener;

/**
 * Choices of the privacy notice (NoticeDialog).
 */
public interface OnNoticeListener {
    /** 服务协议 */
    void onAgree();

    /** 隐私政策 */
    void onPolicies();

    /** 不同意 */
    void onAgreeNo();

    /** 同意 */
    void onAgrreYes();
}
