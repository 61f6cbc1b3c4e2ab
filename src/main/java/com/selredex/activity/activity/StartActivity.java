/*
 * Runs the launch screen. It either shows a privacy consent screen with a popup, or, once consent
 * is stored, sends a start-up user request and a project configuration request and then moves on
 * to the home screen. onSuccess wraps each network response body in a Message for the handler.
 * From a user-start response the handler restores the signed-in user, and from a configuration
 * response it copies the values into shared storage through setShared. Several delayed FINISH
 * messages race to leave the screen, and the isHome flag makes sure only the first one navigates.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.obslib.utils.SharedObsUtils;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.selredex.activity.R;
import com.selredex.activity.config.CommonConfig;
import com.selredex.activity.view.PrivacyView;
import com.telririx.bklib.bean.ProjectInfoBean;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.bean.UserLoginBean;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.NativeUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.doclib.config.DocConfig;
import com.telririx.doclib.utils.SharedDocUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the consent popup's listener, so the popup and the two on-screen consent controls lead
 * to the same onAgree and onNoAgree handling.
 */
public class StartActivity extends BaseTopTitleActivity implements PrivacyView.OnPrivacyListener {

    private LinearLayout llCommon;
    private TextView tvPrivacyName;
    private TextView tvPrivacyDesc;
    private TextView tvGatherInfo;
    private LinearLayout llPrivacy;
    private RelativeLayout rlPrivacy;
    private Button btnAgreeYes;
    private TextView tvAgreeNo;
    private PrivacyView privacyView;

    /**
     * Holds the last user-start response the handler received, including a null body.
     */
    private UserLoginBean userLoginBean;
    /**
     * Holds the last configuration response; setShared reads it from here instead of taking a
     * parameter, so it must be assigned before setShared runs.
     */
    private ProjectInfoBean projectInfoBean;
    /**
     * Starts true but setDatas overwrites it from stored consent. onAgree does not update it, so
     * after agreeing during this run it stays false and the user response schedules FINISH after
     * 600 ms instead of 1100 ms.
     */
    private boolean isPrivacy = true;

    /**
     * Set by the first FINISH handled, so any later FINISH returns without opening the home screen
     * a second time.
     */
    private boolean isHome = false;

    /**
     * Message codes for the handler. onSuccess picks USERSTART or APPCONFIG from the response
     * body's type, and FINISH only arrives through delayed sends.
     */
    private static final int USERSTART = 2001;
    private static final int APPCONFIG = 2002;
    private static final int FINISH = 2004;
    /**
     * Refers to the most recent message built in onSuccess; a new Message is created for each
     * response.
     */
    private Message msg;
    /**
     * Bound to the looper of the thread that constructs the activity, which for an activity is the
     * main thread, so handleMessage can touch views and start activities.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH:
                    // Drops any other pending FINISH. For example, if the user response triggers
                    // FINISH at 1500 ms, the 2200 ms one queued by setDatas never fires.
                    removeMessages(FINISH);
                    if (isHome) {
                        return;
                    }
                    isHome = true;
                    Jump(HomeActivity.class);
                    // The home screen is started first, and this activity closes 300 ms later so
                    // it does not stay behind it in the back stack.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 300);
                    break;

                case USERSTART:
                    // The object may be null when the response body was null; the check below then
                    // skips the user handling entirely.
                    userLoginBean = (UserLoginBean) msg.obj;
                    if (userLoginBean != null && userLoginBean.getStateCode() == 0
                            && userLoginBean.getData() != null) {
                        // A nonzero status restores the user into the static holders, the document
                        // config, the local database and shared storage. A zero status stores an
                        // empty string, so startUser finds no saved user on the next launch.
                        if (userLoginBean.getData().getStatus() != 0) {
                            UserUtils.userBean = userLoginBean.getData();
                            UserUtils.token = userLoginBean.getData().getToken();
                            DocConfig.setUser(userLoginBean.getData());
                            // The user row is added before it is set as the current user id, so
                            // the id refers to an entry that already exists.
                            DaoManager.getInstance(StartActivity.this)
                                    .addUser(userLoginBean.getData().getUnionid(),
                                            userLoginBean.getData().getNickname(),
                                            userLoginBean.getData().getType());
                            DaoManager.getInstance(StartActivity.this).setUserId(userLoginBean.getData().getUnionid());
                            SharedUtils.setUserInfo(StartActivity.this,new Gson().toJson(userLoginBean.getData()));
                        } else {
                            SharedUtils.setUserInfo(StartActivity.this,"");
                        }
                    }
                    // Scheduled whether or not the response was valid, so a failed login still
                    // leaves the screen. With stored consent and a response at 400 ms, this fires
                    // at 1500 ms.
                    sendEmptyMessageDelayed(FINISH, isPrivacy ? 1100 : 600);
                    break;

                case APPCONFIG://获取版本配置
                    projectInfoBean = (ProjectInfoBean) msg.obj;
                    if (projectInfoBean != null && projectInfoBean.getStateCode() == 0
                            && projectInfoBean.getData() != null) {
                        // The configuration is kept in a static holder for other screens, and
                        // setShared then persists its individual values.
                        UserUtils.appInfoBean = projectInfoBean.getData();
                        setShared();
                    }
                    break;
            }
        }
    };

    /**
     * Copies configuration values into shared storage group by group. A group is skipped when
     * null, and a string is written only when non-empty, so a missing or empty value keeps
     * whatever an earlier launch stored.
     */
    private void setShared() {
        if (projectInfoBean == null || projectInfoBean.getData() == null) {
            return;
        }
        if (projectInfoBean.getData().getLink() != null) {
            if (!TextUtils.isEmpty(projectInfoBean.getData().getLink().getImgBaseUrl())) {
                SharedUtils.setImgBaseUrl(this, projectInfoBean.getData().getLink().getImgBaseUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getLink().getImgNorsavioBaseUrl())) {
                SharedUtils.setImgNorsavioBaseUrl(this, projectInfoBean.getData().getLink().getImgNorsavioBaseUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getLink().getVipDetailsUrl())) {
                SharedUtils.setVipDetailsUrl(this, projectInfoBean.getData().getLink().getVipDetailsUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getLink().getProductUrl())) {
                SharedUtils.setProductUrl(this, projectInfoBean.getData().getLink().getProductUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getLink().getAlbumUrl())) {
                SharedUtils.setAlbumUrl(this, projectInfoBean.getData().getLink().getAlbumUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getLink().getBaseWxPayUrl())) {
                SharedUtils.setBaseWxPayUrl(this, projectInfoBean.getData().getLink().getBaseWxPayUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getLink().getHelpUrl())) {
                SharedUtils.setHelpUrl(this, projectInfoBean.getData().getLink().getHelpUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getLink().getAppassessUrl())) {
                SharedUtils.setAppassessUrl(this, projectInfoBean.getData().getLink().getAppassessUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getLink().getShareUrl())) {
                SharedUtils.setShareUrl(this, projectInfoBean.getData().getLink().getShareUrl());
            }
        }
        if (projectInfoBean.getData().getImgSuffixs() != null) {
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getSmall())) {
                SharedUtils.setImgSmallSuffix(this, projectInfoBean.getData().getImgSuffixs().getSmall());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getList())) {
                SharedUtils.setImgListSuffix(this, projectInfoBean.getData().getImgSuffixs().getList());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getFull())) {
                SharedUtils.setImgFullSuffix(this, projectInfoBean.getData().getImgSuffixs().getFull());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getCover())) {
                SharedUtils.setImgCoverSuffix(this, projectInfoBean.getData().getImgSuffixs().getCover());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getBigCover())) {
                SharedUtils.setImgCoverBigSuffix(this, projectInfoBean.getData().getImgSuffixs().getBigCover());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getShare())) {
                SharedUtils.setImgShareSuffix(this, projectInfoBean.getData().getImgSuffixs().getShare());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getAliSmall())) {
                SharedUtils.setImgAliSmallSuffix(this, projectInfoBean.getData().getImgSuffixs().getAliSmall());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getAliList())) {
                SharedUtils.setImgAliListSuffix(this, projectInfoBean.getData().getImgSuffixs().getAliList());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getAliFull())) {
                SharedUtils.setImgAliFullSuffix(this, projectInfoBean.getData().getImgSuffixs().getAliFull());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getAliCover())) {
                SharedUtils.setImgAliCoverSuffix(this, projectInfoBean.getData().getImgSuffixs().getAliCover());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getAliBigCover())) {
                SharedUtils.setImgAliCoverBigSuffix(this, projectInfoBean.getData().getImgSuffixs().getAliBigCover());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getAliShare())) {
                SharedUtils.setImgAliShareSuffix(this, projectInfoBean.getData().getImgSuffixs().getAliShare());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getImgSuffixs().getMpShare())) {
                SharedUtils.setImgMpShareSuffix(this, projectInfoBean.getData().getImgSuffixs().getMpShare());
            }
        }
        if(projectInfoBean.getData().getObs() != null){
            if (!TextUtils.isEmpty(projectInfoBean.getData().getObs().getBaseUrl())) {
                SharedObsUtils.setBaseUrl(this,projectInfoBean.getData().getObs().getBaseUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getObs().getOssImgStyle())) {
                SharedObsUtils.setAliOssImgStyle(this,projectInfoBean.getData().getObs().getOssImgStyle());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getObs().getVioImgStyle())) {
                SharedObsUtils.setVioOssImgStyle(this,projectInfoBean.getData().getObs().getVioImgStyle());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getObs().getServerBaseUrl())) {
                SharedUtils.setObsBaseUrl(this,projectInfoBean.getData().getObs().getServerBaseUrl());
            }
        }
        if(projectInfoBean.getData().getCustomer() != null){
            if(!TextUtils.isEmpty(projectInfoBean.getData().getCustomer().getCustomerUrl())){
                SharedUtils.setCustomerUrl(this,projectInfoBean.getData().getCustomer().getCustomerUrl());
            }
            if(!TextUtils.isEmpty(projectInfoBean.getData().getCustomer().getCmsgUrl())){
                SharedUtils.setCmsgUrl(this,projectInfoBean.getData().getCustomer().getCmsgUrl());
            }
            if(!TextUtils.isEmpty(projectInfoBean.getData().getCustomer().getCustomerlogoUrl())){
                SharedUtils.setCustomerLogoUrl(this,projectInfoBean.getData().getCustomer().getCustomerlogoUrl());
            }
            if(!TextUtils.isEmpty(projectInfoBean.getData().getCustomer().getWxCorpId())){
                SharedUtils.setWxCorpId(this,projectInfoBean.getData().getCustomer().getWxCorpId());
            }
            if(!TextUtils.isEmpty(projectInfoBean.getData().getCustomer().getWxCustomerUrl())){
                SharedUtils.setWxCurl(this,projectInfoBean.getData().getCustomer().getWxCustomerUrl());
            }
            if(!TextUtils.isEmpty(projectInfoBean.getData().getCustomer().getWxAccount())){
                SharedUtils.setWxAccount(this,projectInfoBean.getData().getCustomer().getWxAccount());
            }
            if(!TextUtils.isEmpty(projectInfoBean.getData().getCustomer().getWxAccountQrcodeUrl())){
                SharedUtils.setWxAccountQrcodeUrl(this,projectInfoBean.getData().getCustomer().getWxAccountQrcodeUrl());
            }
        }
        if (projectInfoBean.getData().getAli() != null) {
            if (!TextUtils.isEmpty(projectInfoBean.getData().getAli().getMerchant())) {
                SharedUtils.setAliMerchant(this, projectInfoBean.getData().getAli().getMerchant());
            }
        }
        if (projectInfoBean.getData().getWx() != null) {
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getMerchant())) {
                SharedUtils.setWxMerchant(this, projectInfoBean.getData().getWx().getMerchant());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getMpName())) {
                SharedUtils.setMpName(this, projectInfoBean.getData().getWx().getMpName());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getName())) {
                SharedUtils.setWxName(this, projectInfoBean.getData().getWx().getName());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getProject())) {
                SharedUtils.setWxProject(this, projectInfoBean.getData().getWx().getProject());
            }
            if (projectInfoBean.getData().getWx().getTicket() != null) {
                if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getTicket().getAndroid())) {
                    SharedUtils.setWxTicket(this, projectInfoBean.getData().getWx().getTicket().getAndroid());
                }
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getMpId())) {
                SharedUtils.setMpID(this, projectInfoBean.getData().getWx().getMpId());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getOpenlink())) {
                SharedUtils.setOpenlink(this, projectInfoBean.getData().getWx().getOpenlink());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getProductPath())) {
                SharedUtils.setProductPath(this, projectInfoBean.getData().getWx().getProductPath());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getAlbumPath())) {
                SharedUtils.setAlbumPath(this, projectInfoBean.getData().getWx().getAlbumPath());
            }
            // Both image addresses are stored together as one JSON object under fixed keys,
            // without an emptiness check on either value.
            if (projectInfoBean.getData().getWx().getFollow() != null) {
                Map<String, String> wxFollowMap = new HashMap<>();
                wxFollowMap.put("searchImg", projectInfoBean.getData().getWx().getFollow().getSearchImgUrl());
                wxFollowMap.put("followImg", projectInfoBean.getData().getWx().getFollow().getFollowImgUrl());
                SharedUtils.setWxFollow(this, new Gson().toJson(wxFollowMap));
            }
            // Any exception here is swallowed, so the kdoc and later groups are still processed.
            try {
                SharedUtils.setPayWap(this, projectInfoBean.getData().getWx().getPayWap());
            } catch (Exception e) {
            }
        }
        if (projectInfoBean.getData().getKdoc() != null) {
            if (!TextUtils.isEmpty(projectInfoBean.getData().getKdoc().getName())) {
                SharedDocUtils.setWpsProject(this, projectInfoBean.getData().getKdoc().getName());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getKdoc().getAppid())) {
                SharedDocUtils.setWpsAppId(this, projectInfoBean.getData().getKdoc().getAppid());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getKdoc().getTestingLoginUrl())) {
                SharedDocUtils.setWpsTestingLoginUrl(this, projectInfoBean.getData().getKdoc().getTestingLoginUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getKdoc().getRedirectUri())) {
                SharedDocUtils.setWpsRedirectUrl(this, projectInfoBean.getData().getKdoc().getRedirectUri());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getKdoc().getBackUri())) {
                SharedDocUtils.setWpsBackUri(this, projectInfoBean.getData().getKdoc().getBackUri());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getKdoc().getReportUri())) {
                SharedDocUtils.setWpsReportUri(this, projectInfoBean.getData().getKdoc().getReportUri());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getKdoc().getMeetingUri())) {
                SharedDocUtils.setWpsMeetingUri(this, projectInfoBean.getData().getKdoc().getMeetingUri());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getKdoc().getLoginUri())) {
                SharedDocUtils.setWpsAccountUri(this, projectInfoBean.getData().getKdoc().getLoginUri());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getKdoc().getLinkUri())) {
                SharedDocUtils.setWpsLinkUri(this, projectInfoBean.getData().getKdoc().getLinkUri());
            }
            // Only the pptx template is read from the template group.
            if (projectInfoBean.getData().getKdoc().getTemplate() != null) {
                if (!TextUtils.isEmpty(projectInfoBean.getData().getKdoc().getTemplate().getPptx())) {
                    SharedDocUtils.setPptxTempUrl(this, projectInfoBean.getData().getKdoc().getTemplate().getPptx());
                }
            }
            // If setting the max page throws, the intercepts and adopts below are skipped for this
            // run.
            try {
                SharedDocUtils.setWpsMaxPage(this, projectInfoBean.getData().getKdoc().getMaxPage());
                // A list is stored as JSON only when it has at least one element, so an empty list
                // leaves the previously stored list in place.
                if (projectInfoBean.getData().getKdoc().getIntercepts() != null && projectInfoBean.getData().getKdoc().getIntercepts().size() > 0) {
                    SharedDocUtils.setWpsIntercepts(this, new Gson().toJson(projectInfoBean.getData().getKdoc().getIntercepts()));
                }
                if (projectInfoBean.getData().getKdoc().getAdopts() != null && projectInfoBean.getData().getKdoc().getAdopts().size() > 0) {
                    SharedDocUtils.setWpsAdopts(this, new Gson().toJson(projectInfoBean.getData().getKdoc().getAdopts()));
                }
            } catch (Exception e) {
            }
        }
        // The design, fonts and tabs groups are stored whole as JSON, without per-field checks.
        if (projectInfoBean.getData().getDesign() != null) {
            SharedUtils.setDesignImgs(this, new Gson().toJson(projectInfoBean.getData().getDesign()));
        }
        if (projectInfoBean.getData().getFonts() != null) {
            SharedUtils.setFonts(this, new Gson().toJson(projectInfoBean.getData().getFonts()));
        }
        if (projectInfoBean.getData().getTabs() != null) {
            SharedUtils.setTabs(this, new Gson().toJson(projectInfoBean.getData().getTabs()));
        }
        // Each language-model part is serialized on its own and stored under its own key string,
        // so a missing part leaves that key untouched.
        if (projectInfoBean.getData().getLlm() != null) {
            if (projectInfoBean.getData().getLlm().getOutline() != null) {
                SharedUtils.setLlmInfo(this, new Gson().toJson(projectInfoBean.getData().getLlm().getOutline()),"outline");
            }
            if (projectInfoBean.getData().getLlm().getText() != null) {
                SharedUtils.setLlmInfo(this, new Gson().toJson(projectInfoBean.getData().getLlm().getText()),"text");
            }
            if (projectInfoBean.getData().getLlm().getSubject() != null) {
                SharedUtils.setLlmInfo(this, new Gson().toJson(projectInfoBean.getData().getLlm().getSubject()), "subject");
            }
            if (projectInfoBean.getData().getLlm().getLanguage() != null) {
                SharedUtils.setLlmInfo(this, new Gson().toJson(projectInfoBean.getData().getLlm().getLanguage()),"language");
            }
        }
        if (projectInfoBean.getData().getBaseUrls() != null) {
            if (!TextUtils.isEmpty(projectInfoBean.getData().getBaseUrls().getKuiruan())) {
                SharedUtils.setBaseUrl(this, projectInfoBean.getData().getBaseUrls().getKuiruan());
            }
        }
        if (projectInfoBean.getData().getNorsavioBaseUrls() != null) {
            if (!TextUtils.isEmpty(projectInfoBean.getData().getNorsavioBaseUrls().getKuiruan())) {
                SharedUtils.setNorsavioBaseUrl(this, projectInfoBean.getData().getNorsavioBaseUrls().getKuiruan());
            }
        }
        if (projectInfoBean.getData().getIcps() != null) {
            if (!TextUtils.isEmpty(projectInfoBean.getData().getIcps().getKuiruan())) {
                SharedUtils.setIcpCode(this, projectInfoBean.getData().getIcps().getKuiruan());
            }
        }
        // An exception in the version block skips the rest of that block, for example the logo,
        // because the earlier calls in it throw first.
        try {
            if (projectInfoBean.getData().getVersion() != null) {
                SharedUtils.setExerciseCode(this, projectInfoBean.getData().getVersion().getExercise());
                SharedUtils.setVerCode(this, projectInfoBean.getData().getVersion().getQq());
                if(!TextUtils.isEmpty(projectInfoBean.getData().getVersion().getExt2LogoUrl())){
                    SharedUtils.setAppLogoUrl(this,projectInfoBean.getData().getVersion().getExt2LogoUrl());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAgreeYes:
                onAgree();
                break;

            case R.id.tvAgreeNo:
                onNoAgree();
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_start);
    }

    @Override
    public void initViews() {
        super.initViews();
        llCommon = (LinearLayout) findViewById(R.id.llCommon);
        tvPrivacyName = (TextView) findViewById(R.id.tvPrivacyName);
        tvPrivacyDesc = (TextView) findViewById(R.id.tvPrivacyDesc);
        tvGatherInfo = (TextView) findViewById(R.id.tvGatherInfo);
        llPrivacy = (LinearLayout) findViewById(R.id.llPrivacy);
        rlPrivacy = (RelativeLayout) findViewById(R.id.rlPrivacy);
        btnAgreeYes = (Button) findViewById(R.id.btnAgreeYes);
        tvAgreeNo = (TextView) findViewById(R.id.tvAgreeNo);
        privacyView = new PrivacyView(this);
    }

    @Override
    public void initDatas() {
        // Restores the login user before the screen's data is set.
        setLoginUser();
    }

    @Override
    public void setDatas() {
        // Consent is read from shared storage each time this runs. It decides which layout is
        // shown and whether requests start now or wait for onAgree.
        isPrivacy = SharedUtils.getPrivacy(this);
        if (!isPrivacy) {
            llCommon.setVisibility(View.GONE);
            llPrivacy.setVisibility(View.VISIBLE);
            rlPrivacy.setVisibility(View.VISIBLE);
            // The popup cannot be dismissed with back or an outside tap, so the only ways out are
            // the agree and decline callbacks.
            new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(privacyView).show();
        } else {
            llCommon.setVisibility(View.VISIBLE);
            llPrivacy.setVisibility(View.GONE);
            rlPrivacy.setVisibility(View.GONE);
            // With consent already stored, requests start immediately, and a 2200 ms fallback
            // FINISH leaves the screen even if no response arrives.
            startUser();
            handler.sendEmptyMessageDelayed(FINISH, 2200);
        }
        // Runs in both branches so the consent text is ready if the screen is shown.
        initViewData();
    }

    private void initViewData() {
        // A fixed fallback name is used when the app-name resource is empty, so the greeting and
        // the minors' policy title are never blank.
        String appName = getString(R.string.app_name);
        if (TextUtils.isEmpty(appName)) {
            appName = "本软件";
        }
        tvPrivacyName.setText("感谢您信任并使用" + appName);
        String tvPrivacyStr = "我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益，在您使用我们的产品前，请您仔细阅读《服务协议》与《隐私政策》的各项内容，并确认完全了解我们对您的个人信息收集处理规则，以及第三方SDK使用目的、方式、范围。如您是未满18周岁的未成年人，请您在监护人陪同下共同阅读《" + appName + "未成年人隐私保护政策》。在使用我们的产品，个人信息保护前，特向您说明如下：";
        SpannableString sp = new SpannableString(tvPrivacyStr);
        // The span offsets are fixed character positions in tvPrivacyStr, so any edit to the text
        // before them requires moving them. The first two ranges sit before the inserted app name
        // and do not depend on it.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onProtocol();
            }
        }, 49, 55, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7358")), 49, 55, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onPrivacy();
            }
        }, 56, 62, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7358")), 56, 62, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The app name is inserted inside this range, so its end grows with the name length. With
        // a 4-character name the range is 138 to 154.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onSeeChildPrivacy();
            }
        }, 138, 150 + appName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7358")), 138, 150 + appName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvPrivacyDesc.setText(sp);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        tvPrivacyDesc.setMovementMethod(LinkMovementMethod.getInstance());
        String gatherInfo = "1.为了向您提供更好的文档使用体验，我们使用腾讯Bugly SDK，收集您的手机设备信息（包含IMEI、MAC地址、系统版本、型号、Android ID），获取运行中进程信息，Crash环境（Crash信息及线程堆栈、ROM/RAM/SD卡容量、网络/语言等状态） 用于统计分析产品使用过程中的问题与安全风险，优化产品。\n" +
                "2.在您创建文档或使用模板时，我们会申请您的系统存储权限，用于缓存文档文件，存储文档内容。\n" +
                "3.在您分享文档时，我们会获取您的软件安装列表，以实现分享文档到其他应用的服务。\n" +
                "4.在您保存文档时，我们会使用FileDownloader SDK获取运行中进程信息，判断当前下载保存文档所属进程名，以保障文档完整性。\n" +
                "5.在您注册或登录账号时，我们会获取到您的头像、昵称、unionid、及绑定手机信息（第三方快捷登录同此），用于完善用户信息。";
        tvGatherInfo.setText(gatherInfo);
    }

    /**
     * Builds the user-start request and, when the request is sent, schedules the configuration
     * request right after it. Any exception, such as a package lookup failure, is swallowed, so
     * neither request goes out and the screen leaves later through the FINISH timers alone.
     */
    private void startUser() {
        try {
            params = new HashMap<>();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            params.put("project", "com.selredex.activity.tunqu");
            params.put("norsavio", "1");
            params.put("appVer", packageInfo.versionName);
            // The version name and code are also kept in static holders for use elsewhere.
            UserUtils.appVer = packageInfo.versionName;
            UserUtils.appCode = packageInfo.versionCode;
            params.put("appName", "PPT手机版QQ");
            params.put("type", CommonConfig.ANDROID);
            params.put("mobileVer", Build.VERSION.RELEASE);
            // A model name longer than 15 characters is replaced by a fixed placeholder. An
            // 8-character model such as "SM-G9910" is sent as is, while a 20-character one is not.
            params.put("mobileModel", Build.MODEL.length() > 15 ? "未知" : Build.MODEL);
            Map<String, String> userHeaderMap = new HashMap<>();
            // The same timestamp goes into the header and into the state computation, so the two
            // must stay equal.
            long time = DateUtils.getCurrentTime(true);
            userHeaderMap.put("timestamp", "" + time);
            userHeaderMap.put("sys", "android".toLowerCase());

            // The in-memory user takes precedence. The stored JSON user is used only when no
            // in-memory user exists and its quit flag is false. With neither, the request carries
            // no unionid and no state header.
            if (UserUtils.userBean != null) {
                params.put("unionid", UserUtils.userBean.getUnionid());
                String[] unionidS = {"com.selredex.activity.tunqu", UserUtils.userBean.getUnionid()};
                // Sorting puts the two strings in lexicographic order before JSON encoding. For
                // example, a unionid "abc" sorts ahead of the project string, so the encoded array
                // is ["abc", project].
                Arrays.sort(unionidS);
                userHeaderMap.put("state", NativeUtils.getState("android".toLowerCase(),
                        "" + time, new Gson().toJson(unionidS)));
            } else if (!TextUtils.isEmpty(SharedUtils.getUserInfo(this))) {
                String userInfo = SharedUtils.getUserInfo(this);
                // This repeats the check above and has no effect.
                if (!TextUtils.isEmpty(userInfo)) {
                    UserBean userBean = new Gson().fromJson(userInfo, UserBean.class);
                    if (userBean != null && !userBean.isQuit()) {
                        params.put("unionid", userBean.getUnionid());
                        String[] unionidS = {"com.selredex.activity.tunqu", userBean.getUnionid()};
                        Arrays.sort(unionidS);
                        userHeaderMap.put("state", NativeUtils.getState("android".toLowerCase(),
                                "" + time, new Gson().toJson(unionidS)));
                    }
                }
            }
            // Both requests use request code 0, so onSuccess tells them apart only by the response
            // body's type.
            Call<UserLoginBean> call = apiAskService.userStart(params, userHeaderMap);
            sendParams(call, 0);
            appConfig();
        } catch (Exception e) {
        }
    }

    private void appConfig() {
        // The configuration request waits 200 ms on the handler; its base address is switched
        // first by initOtherApi.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initOtherApi("https://api.config.example/");
                Call<ProjectInfoBean> call = otherApiService.projectInfo(getPackageName());
                sendParams(call, 0);
            }
        }, 200);
    }

    @Override
    public void setListener() {
        super.setListener();
        privacyView.setOnPrivacyListener(this);
        btnAgreeYes.setOnClickListener(this);
        tvAgreeNo.setOnClickListener(this);
    }

    @Override
    public void onPrivacy() {
        intent = new Intent(this, WebH5Activity.class);
        intent.putExtra("title", "隐私政策");
        intent.putExtra("url", "http://m.pages.example/m/app/v2/privacy.html?a=a9&name=" + getString(R.string.app_name));
        Jump(intent);
    }

    @Override
    public void onProtocol() {
        intent = new Intent(this, WebH5Activity.class);
        intent.putExtra("title", "服务协议");
        intent.putExtra("url", "http://m.pages.example/m/app/protocol.html?name=" + getString(R.string.app_name));
        Jump(intent);
    }

    public void onSeeChildPrivacy() {
        // Not part of the listener callbacks; only the third clickable span in the consent text
        // calls it.
        intent = new Intent(this, WebH5Activity.class);
        intent.putExtra("title", "未成年人隐私保护政策");
        intent.putExtra("url", "http://m.pages.example/m/children-privacy.html?a=a9&name=" + getString(R.string.app_name));
        Jump(intent);
    }

    @Override
    public void onAgree() {
        SharedUtils.setPrivacy(this, true);
        llCommon.setVisibility(View.VISIBLE);
        llPrivacy.setVisibility(View.GONE);
        rlPrivacy.setVisibility(View.GONE);
        startUser();
        handler.sendEmptyMessageDelayed(FINISH, 1200);
    }

    @Override
    public void onNoAgree() {
        // Declining closes this screen without opening the home screen and without storing
        // consent, so the prompt appears again on the next launch.
        finish();
    }

    @Override
    public void onSuccess(Response response, int requestCode, Object content) {
        // Only the message is built here, and the handler does the work. A null or unrecognized
        // body leaves what at 0, which matches no handler case and is ignored.
        super.onSuccess(response, requestCode, content);
        msg = new Message();
        if (response.body() instanceof UserLoginBean) {
            msg.what = USERSTART;
        } else if (response.body() instanceof ProjectInfoBean) {
            msg.what = APPCONFIG;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
