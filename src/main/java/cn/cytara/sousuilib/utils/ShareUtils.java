package cn.cytara.sousuilib.utils;

/**
 * The share target tapped last in ShareView: 1 WeChat chat, 2 Moments, 3 QQ, 4 Qzone.
 */
public class ShareUtils {
    public static int shareType;
}
