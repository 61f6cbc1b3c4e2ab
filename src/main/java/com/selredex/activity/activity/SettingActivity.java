/*
 * Builds the settings screen, which opens web pages for the agreement, privacy policy, about and
 * algorithm pages, opens the recycle folder, and runs logout and account withdrawal. Logout and
 * withdrawal each show an XPopup confirm dialog, and confirming sends a request through
 * sendParams. The reply comes back in onSuccess, which wraps the response body in a Message for
 * the handler. The handler then clears the shared user state in UserUtils, DocConfig, DaoManager
 * and SharedUtils, and finishes the activity. The handler also restores the global XPopup colour
 * after the withdrawal dialog changes it.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cc.norsavio.dblib.dao.DaoManager;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.selredex.activity.R;
import com.telririx.bklib.bean.CommonBean;
import com.telririx.bklib.bean.LlmBean;
import com.telririx.bklib.bean.WithdrawBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.doclib.config.DocConfig;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SettingActivity extends BaseTopTitleActivity {

    private TextView tvProtocol;
    private TextView tvPrivacy;
    private TextView tvExitLogin;
    private TextView tvWithdraw;
    private RelativeLayout rlExitLogin;
    private LinearLayout llWithdraw;
    private TextView tvRecovery;
    /**
     * Holds the last withdrawal reply the handler received; it is overwritten on each WITHDRAW
     * message.
     */
    private WithdrawBean withdrawBean;
    /**
     * Message codes for the handler; none of them is 0, so a Message whose what was never set goes
     * to the default branch.
     */
    private static final int XPOPUP_COLOR = 2001;
    private static final int WITHDRAW=2002;
    private static final int EXITLOGIN=2003;
    private CommonBean commonBean;
    private TextView tvAlgorithm;
    private TextView tvAbout;
    /**
     * Reused for each reply; onSuccess assigns a fresh Message every time, so a queued message is
     * never changed afterwards.
     */
    private Message msg;

    /**
     * Bound to the looper of the thread that builds the activity, which is the main thread, so the
     * UI and toast calls in handleMessage run there.
     */
    private  Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case XPOPUP_COLOR:
                    // Sets the XPopup primary colour back to the theme colour after goWithdraw
                    // switched it to red for the withdrawal dialog; the setting is global, so
                    // later popups use it too.
                    XPopup.setPrimaryColor(ContextCompat.getColor(SettingActivity.this, R.color.colorThemeBlack));
                    break;
                case WITHDRAW:
                    withdrawBean = (WithdrawBean) message.obj;
                    if (withdrawBean != null) {
                        // The server message is shown whatever the state code, so a failed
                        // withdrawal still tells the user why.
                        ToastUtils.show(SettingActivity.this, withdrawBean.getMsg());
                        // Only state code 0 clears the session; here the stored user info is set
                        // to null rather than saved with a quit flag.
                        if (withdrawBean.getStateCode() == 0) {
                            UserUtils.userBean = null;
                            UserUtils.token="";
                            DocConfig.setUser(null);
                            DaoManager.getInstance(SettingActivity.this).setUserId(null);
                            SharedUtils.setUserInfo(SettingActivity.this, null);
                            // Runs on this same handler, so the activity closes 200 ms after the
                            // session is cleared.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SettingActivity.this.finish();
                                }
                            }, 200);
                        }
                    }
                    break;
                case EXITLOGIN:
                    commonBean = (CommonBean) message.obj;
                    if (commonBean != null) {
                        // Both 0 and 60009 count as a successful logout; any other code only shows
                        // the server message.
                        if (commonBean.getStateCode() == 0||commonBean.getStateCode()==60009) {
                            // userBean must not be null here; onClick only calls exitLogin when a
                            // user exists. The quit flag is written into the saved JSON before the
                            // in-memory user is cleared, so the stored profile stays on disk
                            // marked as quit.
                            UserUtils.userBean.setQuit(true);
                            SharedUtils.setUserInfo(SettingActivity.this, new Gson().toJson(UserUtils.userBean));
                            UserUtils.userBean = null;
                            UserUtils.token=null;
                            DocConfig.setUser(null);
                            DaoManager.getInstance(SettingActivity.this).setUserId(null);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SettingActivity.this.finish();
                                }
                            }, 200);
                            // This toast is queued before the delayed finish runs, so it shows at
                            // once while the activity stays open for 200 ms more.
                            ToastUtils.show(SettingActivity.this, "退出成功");
                        } else {
                            ToastUtils.show(SettingActivity.this, commonBean.getMsg());
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };



    @Override
    public void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvProtocol = (TextView) findViewById(R.id.tvProtocol);
        tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
        tvExitLogin = (TextView) findViewById(R.id.tvExitLogin);
        tvWithdraw = (TextView) findViewById(R.id.tvWithdraw);
        tvAlgorithm = (TextView) findViewById(R.id.tvAlgorithm);
        tvAbout = (TextView) findViewById(R.id.tvAbout);

        rlExitLogin = (RelativeLayout) findViewById(R.id.rlExitLogin);
        llWithdraw = (LinearLayout) findViewById(R.id.llWithdraw);
        tvRecovery = (TextView)findViewById(R.id.tvRecovery);

    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.my_setting));
        setLoginUser();
        // With no logged-in user, the logout, withdrawal and recycle entries are hidden, so their
        // click handlers cannot be reached from the UI.
        if(UserUtils.userBean==null){
            rlExitLogin.setVisibility(View.GONE);
            llWithdraw.setVisibility(View.GONE);
            tvRecovery.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvExitLogin.setOnClickListener(this);
        tvWithdraw.setOnClickListener(this);
        tvRecovery.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvAlgorithm.setOnClickListener(this);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void onClick(View view) {
        // Each branch builds an Intent in the inherited intent field and hands it to Jump, except
        // logout and withdrawal, which open dialogs instead.
        switch (view.getId()) {
            case R.id.tvProtocol:
                intent = new Intent(SettingActivity.this, WebH5Activity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", "http://m.app.example/m/site/protocol.html" + "?" + "name" + "=" + getString(R.string.app_name));
                Jump(intent);
                break;
            case R.id.tvPrivacy:
                intent = new Intent(SettingActivity.this, WebH5Activity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "http://m.app.example/m/site/v2/privacy.html" + "?" + "a" + "=" + "a9" + "&" + "name" + "=" + getString(R.string.app_name));
                Jump(intent);
                break;
            case R.id.tvExitLogin:
                // Guards the later UserUtils.userBean.setQuit call in the handler, which needs a
                // non-null user.
                if (UserUtils.userBean == null) return;
                exitLogin();
                break;
            case R.id.tvWithdraw:
                if (UserUtils.userBean == null) return;
                goWithdraw();
                break;
            case R.id.tvRecovery:
                intent = new Intent(SettingActivity.this, FolderDocActivity.class);
                // Folder id 0 with localFolderId set to the stored recycle folder id makes
                // FolderDocActivity open that local folder as the recycle bin.
                intent.putExtra("folderId", 0l);
                // 回收站入口
                intent.putExtra("localFolderId",SharedUtils.getRecycleFolderID(SettingActivity.this));
                Jump(intent);
                break;
            case R.id.tvAbout:
                intent = new Intent(SettingActivity.this, WebH5Activity.class);
                // The app info map and the ICP map are each turned into JSON with Gson and sent as
                // the appInfo and icpInfo query parameters of the about page.
                params = new HashMap<>();
                params.put("name", this.getString(R.string.app_name));
                params.put("desc", "PPT演示智能办公软件");
                params.put("version", "v " + UserUtils.appVer);
                params.put("iconUrl", SharedUtils.getAppLogoUrl(this));
                Map<String, Object> icpParams = new HashMap<>();
                icpParams.put("icp", SharedUtils.getIcpCode(SettingActivity.this));

                intent.putExtra("url", "http://m.app.example/m/about-app.html?appInfo=" + new Gson().toJson(params) + "&icpInfo=" + new Gson().toJson(icpParams));
                Jump(intent);
                break;
            case R.id.tvAlgorithm:
                // The model parameter is the platform of the LLM info stored under the key
                // "outline", or an empty string when that info is missing or its platform is
                // empty.
                LlmBean llmBean = SharedUtils.getLlmInfo(this,"outline");
                intent = new Intent(SettingActivity.this, WebH5Activity.class);
                intent.putExtra("url", "http://m.app.example/m/site/algorithm.html?a=a1"+"&"
                        +"model"+"="+(llmBean!=null&&!TextUtils.isEmpty(llmBean.getPlatform())?llmBean.getPlatform():""));
                Jump(intent);
                break;
        }
    }


    private void exitLogin() {
        new XPopup.Builder(this)
                .asConfirm("退出提醒", "您确定要退出当前登录账号？",
                        "取消", "确定",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Call<CommonBean> call = apiAskService.exitLogin();
                                // Request code 1 is shared with the withdrawal request; onSuccess
                                // tells the two replies apart by the type of the response body,
                                // not by the code.
                                sendParams(call, 1);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, false)
                .show();
    }

    private void goWithdraw() {
        // Changes the global XPopup colour to red before the dialog is built, so this dialog's
        // buttons use it.
        XPopup.setPrimaryColor(Color.parseColor("#fd3456"));
        new XPopup.Builder(this)
                .asConfirm("注销提醒", "注销账号将清空账户下所有数据", "取消", "注销",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Call<WithdrawBean> call = apiAskService.withdraw();
                                sendParams(call, 1);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, false)
                .show();
        //临时修改color
        handler.sendEmptyMessageDelayed(XPOPUP_COLOR, 1000);

    }



    @Override
    public void onSuccess(Response response, int requestCode, Object obj) {
        super.onSuccess(response, requestCode, obj);
        // If the body is neither type, including a null body, what stays 0 and the handler ignores
        // the message.
        msg = new Message();
        // WithdrawBean is checked first, so a body that is an instance of both types is routed as
        // a withdrawal reply.
        if (response.body() instanceof WithdrawBean) {
            msg.what = WITHDRAW;
        } else if (response.body() instanceof CommonBean) {
            msg.what = EXITLOGIN;
        }
        msg.obj = response.body();
        // Passes the reply to the main-thread handler, which does the state clearing and UI work.
        handler.sendMessage(msg);

    }
}
