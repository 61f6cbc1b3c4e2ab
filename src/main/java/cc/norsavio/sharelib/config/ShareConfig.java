/*
 * Builds, once at class load, a static lookup table from an app's package name to the share-menu
 * entry that describes it: a display index, an icon resource, the package, the activity class to
 * launch and a label. ShareDocView uses this table to decide which apps that answer a send intent
 * appear in its menu. It later uses the stored activity name to address the chosen app directly.
 * Each entry is keyed by the same string passed to its setPackageName, so a lookup by a resolved
 * package name finds exactly that entry.
 */
package cc.norsavio.sharelib.config;

import cc.norsavio.sharelib.R;
import cc.norsavio.sharelib.bean.ShareIconBean;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 配置信息等
 */
public class ShareConfig {
    /**
     * Public and mutable, so entries added or replaced here at runtime change every menu built
     * afterwards. A key must equal its bean's package name, because the view uses the key both for
     * the lookup and as the ComponentName package.
     */
    public static Map<String, ShareIconBean> mapPackageManager = new HashMap<>();

    static {
        // The idx values run from 1 to 10 across the entries and are what the menu list is ordered
        // by, through ShareIconBean's own ordering.
        ShareIconBean iconWX = new ShareIconBean();
        iconWX.setIdx(1);
        iconWX.setRes(R.mipmap.icon_share_wx);
        iconWX.setPackageName("com.tencent.mm");
        iconWX.setActName("com.tencent.mm.ui.tools.ShareImgUI");
        iconWX.setName("微信");
        mapPackageManager.put("com.tencent.mm", iconWX);

        ShareIconBean iconQY = new ShareIconBean();
        iconQY.setIdx(2);
        iconQY.setRes(R.mipmap.icon_share_wework);
        iconQY.setPackageName("com.tencent.wework");
        iconQY.setActName("com.tencent.wework.launch.AppSchemeLaunchActivity");
        iconQY.setName("企业微信");
        mapPackageManager.put("com.tencent.wework", iconQY);

        ShareIconBean iconQQ = new ShareIconBean();
        iconQQ.setIdx(3);
        iconQQ.setRes(R.mipmap.icon_share_qq);
        iconQQ.setPackageName("com.tencent.mobileqq");
        iconQQ.setActName("com.tencent.mobileqq.activity.JumpActivity");
        iconQQ.setName("QQ");
        mapPackageManager.put("com.tencent.mobileqq", iconQQ);

        ShareIconBean iconDing = new ShareIconBean();
        iconDing.setIdx(4);
        iconDing.setRes(R.mipmap.icon_share_dingding);
        iconDing.setPackageName("com.alibaba.android.rimet");
        iconDing.setActName("com.alibaba.android.rimet.biz.BokuiActivity");
        iconDing.setName("钉钉");
        mapPackageManager.put("com.alibaba.android.rimet", iconDing);

        ShareIconBean iconTim = new ShareIconBean();
        iconTim.setIdx(5);
        iconTim.setRes(R.mipmap.icon_share_tim);
        iconTim.setPackageName("com.tencent.tim");
        // This activity name repeats another entry's, which still works. It is paired with this
        // entry's own package in a ComponentName, so it points at the class inside this package.
        iconTim.setActName("com.tencent.mobileqq.activity.JumpActivity");
        iconTim.setName("TIM");
        mapPackageManager.put("com.tencent.tim", iconTim);

        ShareIconBean iconMailDs = new ShareIconBean();
        iconMailDs.setIdx(6);
        iconMailDs.setRes(R.mipmap.icon_share_mail);
        iconMailDs.setPackageName("com.netease.mail");
        iconMailDs.setActName("com.netease.mail.biz.main.SplashActivity");
        iconMailDs.setName("邮箱大师");
        mapPackageManager.put("com.netease.mail", iconMailDs);

        ShareIconBean iconQQMail = new ShareIconBean();
        iconQQMail.setIdx(7);
        iconQQMail.setRes(R.mipmap.icon_share_qq_mail);
        iconQQMail.setPackageName("com.tencent.androidqqmail");
        iconQQMail.setActName("com.tencent.qqmail.launcher.third.LaunchComposeMail");
        iconQQMail.setName("QQ邮箱");
        mapPackageManager.put("com.tencent.androidqqmail", iconQQMail);

        ShareIconBean iconMailWy = new ShareIconBean();
        iconMailWy.setIdx(8);
        iconMailWy.setRes(R.mipmap.icon_share_mobimail);
        iconMailWy.setPackageName("com.netease.mobimail");
        iconMailWy.setActName("com.netease.mail.biz.main.SplashActivity");
        iconMailWy.setName("网易邮箱");
        mapPackageManager.put("com.netease.mobimail", iconMailWy);

        ShareIconBean iconWPS = new ShareIconBean();
        iconWPS.setIdx(9);
        iconWPS.setRes(R.mipmap.icon_share_wps);
        iconWPS.setPackageName("cn.wps.moffice_eng");
        iconWPS.setActName("cn.wps.moffice.docer.entrance.BeautifySharePreProcessActivity");
        iconWPS.setName("WPS");
        mapPackageManager.put("cn.wps.moffice_eng", iconWPS);

        ShareIconBean iconDocs = new ShareIconBean();
        iconDocs.setIdx(10);
        iconDocs.setRes(R.mipmap.icon_share_docs);
        iconDocs.setPackageName("com.tencent.docs");
        iconDocs.setActName("com.tencent.docs.scheme.SchemeHandleActivity");
        iconDocs.setName("腾讯文档");
        mapPackageManager.put("com.tencent.docs", iconDocs);
    }
}
