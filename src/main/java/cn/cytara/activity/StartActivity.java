/*
 * Splash screen that waits for privacy consent, fetches startup config and the user from the
 * server, stores them, and then opens HomeActivity once. With stored consent, initDatas sends the
 * start request at once and setDatas schedules a jump after 1000 ms. Otherwise NoticeDialog is
 * shown, and onAgrreYes records consent, sends the request and schedules a jump after 600 ms. The
 * response reaches onSuccess, is stored by handler case 1 and setShared, and schedules one more
 * jump. Handler case 2 is the only exit, and the home flag lets only the first pending jump act.
 */
package cn.cytara.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import cn.cytara.sousuilib.activity.WebBrowseActivity;
import cn.cytara.sousuilib.base.activity.BaseActivity;
import cn.cytara.sousuilib.bean.UserBean;
import cn.cytara.sousuilib.bean.UserStartBean;
import cn.cytara.sousuilib.dialog.NoticeDialog;
import cn.cytara.sousuilib.listener.OnNoticeListener;
import cn.cytara.sousuilib.utils.SharedUtils;
import cn.cytara.sousuilib.utils.UserContants;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * start
 */
public class StartActivity extends BaseActivity implements OnNoticeListener {
    private LinearLayout llStart;
    /**
     * Stays true until the first jump; several code-2 messages can be queued, and this keeps Jump
     * and finish from running twice.
     */
    private boolean home = true;

    private Message msg;
    private UserStartBean userStartBean;
    private NoticeDialog noticeDialog;
    /**
     * Set to false when the consent dialog had to be shown; nothing sets it back to true, so after
     * a fresh consent the jump after the response waits 150 ms instead of 600.
     */
    private boolean isAgree = true;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    userStartBean = (UserStartBean) msg.obj;
                    // State code 0 with null data leaves stored settings and the stored user
                    // unchanged; a null bean or a non-zero state clears the stored user, so the
                    // next launch sends no accessToken.
                    if (userStartBean != null && userStartBean.getStateCode() == 0) {
                        if (userStartBean.getData() != null) {
                            setShared();
                            if (userStartBean.getData().getUser() != null) {
                                // the user held in memory (UserContants) is the one stored
                                UserContants.userBean = userStartBean.getData().getUser();
                                // The user is stored as Gson JSON; a successful response without a
                                // user clears the stored copy.
                                SharedUtils.setUserInfo(StartActivity.this, new Gson().toJson(userStartBean.getData().getUser()));
                            } else {
                                SharedUtils.setUserInfo(StartActivity.this, null);
                            }
                        }
                    } else {
                        SharedUtils.setUserInfo(StartActivity.this, null);
                    }
                    // Example with stored consent: a response at 300 ms jumps at 900 ms, before
                    // the 1000 ms message from setDatas; a response at 700 ms would jump at 1300
                    // ms, so the 1000 ms message jumps first.
                    sendEmptyMessageDelayed(2, isAgree ? 600 : 150);
                    break;
                case 2:
                    if (home) {
                        Jump(HomeActivity.class);
                        // Removes other queued jumps; any posted later find home false.
                        handler.removeMessages(2);
                        home = false;
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Each app config string is written only if it is non-empty, so a blank or missing value keeps
     * whatever an earlier launch stored. The caller checks getData() for null, and getApp() is
     * expected to be present.
     */
    private void setShared() {
        if (!StringUtils.isEmpty(userStartBean.getData().getApp().getKey())) {
            SharedUtils.setKey(StartActivity.this, userStartBean.getData().getApp().getKey());
        }
        if (!StringUtils.isEmpty(userStartBean.getData().getApp().getMaster_suffix())) {
            SharedUtils.setMasterSuffix(StartActivity.this, userStartBean.getData().getApp().getMaster_suffix());
        }
        if (!StringUtils.isEmpty(userStartBean.getData().getApp().getList_zcool_suffix())) {
            SharedUtils.setListZcoolSuffix(StartActivity.this, userStartBean.getData().getApp().getList_zcool_suffix());
        }
        if (!StringUtils.isEmpty(userStartBean.getData().getApp().getBase_images_url())) {
            SharedUtils.setBaseImagesUrl(StartActivity.this, userStartBean.getData().getApp().getBase_images_url());
        }
        if (!StringUtils.isEmpty(userStartBean.getData().getApp().getList_banner_suffix())) {
            SharedUtils.setListBannerSuffix(StartActivity.this, userStartBean.getData().getApp().getList_banner_suffix());
        }
        if (!StringUtils.isEmpty(userStartBean.getData().getApp().getList_suffix())) {
            SharedUtils.setListSuffix(StartActivity.this, userStartBean.getData().getApp().getList_suffix());
        }
        if (!StringUtils.isEmpty(userStartBean.getData().getApp().getDetails_suffix())) {
            SharedUtils.setDetailsSuffix(StartActivity.this, userStartBean.getData().getApp().getDetails_suffix());
        }
        if (!StringUtils.isEmpty(userStartBean.getData().getApp().getDetails_zcool_suffix())) {
            SharedUtils.setDetailsZcoolSuffix(StartActivity.this, userStartBean.getData().getApp().getDetails_zcool_suffix());
        }
        if (!StringUtils.isEmpty(userStartBean.getData().getApp().getApp_share_base_url())) {
            SharedUtils.setShareBaseUrl(StartActivity.this, userStartBean.getData().getApp().getApp_share_base_url());
        }
        if (!StringUtils.isEmpty(userStartBean.getData().getApp().getApp_goods_share_url())) {
            SharedUtils.setGoodsShareUrl(StartActivity.this, userStartBean.getData().getApp().getApp_goods_share_url());
        }
        if (!StringUtils.isEmpty(userStartBean.getData().getApp().getAlbum_share_url())) {
            SharedUtils.setAlbumShareUrl(StartActivity.this, userStartBean.getData().getApp().getAlbum_share_url());
        }

        // The openWay block is optional and is skipped entirely when absent.
        if (userStartBean.getData().getOpenWay() != null) {
            if (!StringUtils.isEmpty(userStartBean.getData().getOpenWay().getAppLogoUrl())) {
                SharedUtils.setOpenAppLogoUrl(StartActivity.this, userStartBean.getData().getOpenWay().getAppLogoUrl());
            }
            if (!StringUtils.isEmpty(userStartBean.getData().getOpenWay().getAppName())) {
                SharedUtils.setOpenAppName(StartActivity.this, userStartBean.getData().getOpenWay().getAppName());
            }
            if (!StringUtils.isEmpty(userStartBean.getData().getOpenWay().getClassName())) {
                SharedUtils.setOpenClassName(StartActivity.this, userStartBean.getData().getOpenWay().getClassName());
            }
            if (!StringUtils.isEmpty(userStartBean.getData().getOpenWay().getPackageName())) {
                SharedUtils.setOpenPackageName(StartActivity.this, userStartBean.getData().getOpenWay().getPackageName());
            }
            // Both values share one try block: if the first call throws, the second is skipped,
            // and the error is swallowed.
            try {
                SharedUtils.setCloud(StartActivity.this, userStartBean.getData().getOpenWay().getIsCloud());
                SharedUtils.setOpenMaxSize(StartActivity.this, userStartBean.getData().getOpenWay().getMaxSize());
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.cytara_activity_start);
    }

    @Override
    public void initViews() {
        llStart = (LinearLayout) findViewById(R.id.llStart);
        noticeDialog = new NoticeDialog(this);
    }

    @Override
    public void initDatas() {
        // Reads the stored consent flag; this needs noticeDialog, which initViews creates.
        if (!SharedUtils.getPrivacy(this)) {
            isAgree = false;
            noticeDialog.show();
        } else {
            initInfo();
        }
    }

    /**
     * 获取初始数据
     */
    private void initInfo() {
        // params is replaced with a new map for each request.
        params = new HashMap<>();
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            // If the package lookup fails, appVer is left out and the request is still sent.
            params.put("appVer", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("appName", "PPTVO");
        params.put("mobileVer", Build.VERSION.RELEASE);
        params.put("mobileModel", Build.MODEL);
        params.put("type", "1");
        // key and accessToken come from values stored by an earlier launch, so a first launch
        // sends neither.
        if (!StringUtils.isEmpty(SharedUtils.getKey(this))) {
            params.put("key", SharedUtils.getKey(this));
        }
        UserBean userBean = SharedUtils.getUserInfo(this);
        if (userBean != null) {
            params.put("accessToken", userBean.getAccessToken());
        }
        Call call = apiAskService.userStart(params);
        // Method code 0 is passed, but onSuccess picks its handling by body type, not by this
        // code.
        sendParams(call, 0);
    }

    @Override
    public void setDatas() {
        // Fades the splash from 0.6 to full opacity over 600 ms, whether or not consent is stored.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f, 1.0f);
        alphaAnimation.setDuration(600);
        llStart.startAnimation(alphaAnimation);

        // Without stored consent no jump is scheduled here; onAgrreYes schedules it once the user
        // agrees.
        if (SharedUtils.getPrivacy(this)) {
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    @Override
    public void setListener() {
        noticeDialog.setOnNoticeListener(this);
    }

    @Override
    public void onSuccess(Response response, int method) {
        super.onSuccess(response, method);
        msg = new Message();
        // Any other body leaves what at 0, which the handler ignores, so only the timer jumps
        // apply.
        if (response.body() instanceof UserStartBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onAgree() {
        Intent intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.userterms.example/pages/userProtocol/userProtocol?name=" + getString(com.lxj.xpopup.R.string.app_name));
        // The agreement page gets a "title" extra, while onPolicies opens the privacy page without
        // one.
        intent.putExtra("title", "服务协议");
        startActivity(intent);
    }

    @Override
    public void onPolicies() {
        Intent intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.userterms.example/pages/privacy/privacy?a=a1&v=v1&name=" + getString(com.lxj.xpopup.R.string.app_name));
        startActivity(intent);
    }

    @Override
    public void onAgreeNo() {
        // Declining stores nothing, so the dialog appears again on the next launch.
        finish();
    }

    @Override
    public void onAgrreYes() {
        // Consent is saved before the request so later launches skip the dialog.
        SharedUtils.setPrivacy(this, true);
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        initInfo();
        // This 600 ms jump runs even if the start response never arrives.
        handler.sendEmptyMessageDelayed(2, 600);
    }
}
