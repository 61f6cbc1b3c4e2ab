/*
 * Starts slide-outline generation from one of four inputs: a typed theme, a tapped preset theme
 * chip, pasted content, or an imported document. Every path ends in createSlideOutline, which
 * creates a document record, opens GenerateActivity with the new outlineId and either desc or
 * text, and posts an insert event. Preset themes are first drawn from the SharedUtils cache in
 * initDatas and then refreshed from the network in setDatas. onSuccess passes each response body
 * through the handler, which caches the list and rebuilds the chips. Pasted and imported content
 * need a live type-6 VIP entry found in ResumeDatas; imported files are parsed on a worker thread.
 */
package com.selredex.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.PatternUtils;
import cc.norsavio.utilslib.utils.UriUtils;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.util.XPopupUtils;
import com.selredex.activity.R;
import com.selredex.activity.utils.ITextPdfUtils;
import com.selredex.activity.utils.PoiUtils;
import com.selredex.activity.view.GenerateExportView;
import com.selredex.activity.view.VipTipsView;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.TemplateThemeBean;
import com.telririx.bklib.bean.TemplateThemeListsBean;
import com.telririx.bklib.bean.UserVipBean;
import com.telririx.bklib.events.NorsavioDocEventMsg;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.FileUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.bklib.view.FlowLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class SlideAiActivity extends BaseActivity implements GenerateExportView.OnGenerateExportListener, VipTipsView.OnVipListener {

    /**
     * Tag prefix for theme chips. onClick's default branch reacts only to views whose tag starts
     * with it, such as "THEME:3".
     */
    private static final String THEME = "THEME:";
    /**
     * Message code the handler uses to recognise a theme-list response.
     */
    private static final int TEMPLATETHEMELISTS = 2001;
    private RelativeLayout rlGenerateExport;
    private Button btnGenerate;
    private EditText etTheme;
    private GenerateExportView generateExportView;
    private UserVipBean userVip;
    /**
     * Only onExportDoc sets this, and onActivityResult clears it after every result, so only the
     * document picker's result leads to file parsing.
     */
    private boolean isSelectDoc = false;
    private VipTipsView vipTipsView;
    private List<TemplateThemeBean> listTemplateThemes;
    private FlowLayout flThemes;
    private ScrollView svThemes;
    private TemplateThemeListsBean templateThemeListsBean;
    /**
     * Replaced with a new Message for every response in onSuccess.
     */
    private Message msg;
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code, including the default 0 for non-theme bodies, are
            // ignored.
            if (msg.what == TEMPLATETHEMELISTS) {
                templateThemeListsBean = (TemplateThemeListsBean) msg.obj;
                // Only stateCode 0 with non-null data replaces the list; the data is also cached
                // as JSON so initDatas can show chips on the next launch before the network
                // answers.
                if (templateThemeListsBean != null && templateThemeListsBean.getStateCode() == 0 && templateThemeListsBean.getData() != null) {
                    listTemplateThemes = templateThemeListsBean.getData();
                    SharedUtils.setTemplateThemes(SlideAiActivity.this, new Gson().toJson(templateThemeListsBean.getData()));
                    setThemeLists();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGenerate:
                // Only an empty field is rejected; text made only of spaces still starts
                // generation.
                if (TextUtils.isEmpty(etTheme.getText().toString())) {
                    ToastUtils.show(this, "请输入撰写主题");
                    return;
                }
                createSlideOutline(etTheme.getText().toString(), null);
                break;
            case R.id.rlGenerateExport:
                // The export view is switched to input mode while its popup is open and switched
                // back in onDismiss.
                generateExportView.setInput(true);
                new XPopup.Builder(this).setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        generateExportView.setInput(false);
                    }
                }).asCustom(generateExportView).show();
                break;
            default:
                // Exceptions are swallowed here, so a tagged view that is not a TextView simply
                // does nothing.
                try {
                    if (v.getTag() != null && v.getTag().toString().startsWith(THEME)) {
                        TextView textView = (TextView) v;
                        createSlideOutline(textView.getText().toString(), null);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Callers pass either desc (a theme) or text (content), never both. The record title is desc
     * when non-empty, otherwise a generated name from KeyUtils.getFileSFName.
     */
    private void createSlideOutline(String desc, String text) {
        String key = KeyUtils.getKey("OUTLINE");
        long outlineId = DaoManager.getInstance(this).createDoc(key, TextUtils.isEmpty(desc) ? KeyUtils.getFileSFName("演示大纲") : desc, 7, 1);
        intent = new Intent(this, GenerateActivity.class);
        intent.putExtra("outlineId", outlineId);
        if (!TextUtils.isEmpty(desc)) {
            intent.putExtra("desc", desc);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("text", text);
        }
        // The insert event carries the same key used to create the record, so listeners can find
        // the new outline.
        Jump(intent);
        //通知大纲列表刷新
        NorsavioDocEventMsg norsavioDocEventMsg = new NorsavioDocEventMsg();
        norsavioDocEventMsg.setType(NorsavioDocEventMsg.Type.INSERT);
        norsavioDocEventMsg.setKey(key);
        EventBus.getDefault().post(norsavioDocEventMsg);
        // goHandeleFile calls this method from a worker thread, so the loading dialog is dismissed
        // on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disMissTitleLoading();
            }
        });
    }


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_slide_ai);
    }

    @Override
    public void initViews() {
        btnGenerate = findViewById(R.id.btnGenerate);
        rlGenerateExport = findViewById(R.id.rlGenerateExport);
        etTheme = findViewById(R.id.etTheme);
        svThemes = findViewById(R.id.svThemes);
        flThemes = findViewById(R.id.flThemes);
        // The theme scroll area is fixed at half the app height, whatever the chip count.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XPopupUtils.getAppHeight(this) / 2);
        svThemes.setLayoutParams(layoutParams);
        generateExportView = new GenerateExportView(this);
        vipTipsView = new VipTipsView(this);
    }

    @Override
    public void initDatas() {
        listTemplateThemes = SharedUtils.getTemplateThemes(this);
        if (listTemplateThemes != null) {
            setThemeLists();
        }
    }

    @Override
    public void setDatas() {
        getTemplateThemeLists();
    }

    @Override
    public void ResumeDatas() {
        // Runs only while no VIP is cached, so a found entry is kept for the life of the activity.
        // It takes the first entry still unexpired with type 6. For example, [type 6 expired, type
        // 3 active, type 6 active] selects the third entry.
        if (UserUtils.userBean != null && userVip == null && UserUtils.userBean.getVip() != null && UserUtils.userBean.getVip().size() > 0) {
            int size = UserUtils.userBean.getVip().size();
            long currentTime = DateUtils.getCurrentTime(true);
            for (int i = 0; i < size; i++) {
                if (currentTime < UserUtils.userBean.getVip().get(i).getEndTime()) {
                    if (UserUtils.userBean.getVip().get(i).getType() == 6) {
                        userVip = UserUtils.userBean.getVip().get(i);
                        break;
                    }
                }
            }
        }
    }

    private void setThemeLists() {
        flThemes.removeAllViews();
        int size = listTemplateThemes.size();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by all chips, giving 6.5dp horizontal and 7dp vertical
        // margins.
        params.setMargins((int) DisplayUtils.dp2px(this, 6.5f), (int) DisplayUtils.dp2px(this, 7f), (int) DisplayUtils.dp2px(this, 6.5f), (int) DisplayUtils.dp2px(this, 7f));
        for (int i = 0; i < size; i++) {
            TextView tv = new TextView(this);
            tv.setText(listTemplateThemes.get(i).getName());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.5f);
            tv.setTextColor(ContextCompat.getColor(this, R.color.color444));
            tv.setPadding((int) DisplayUtils.dp2px(this, 15), (int) DisplayUtils.dp2px(this, 6), (int) DisplayUtils.dp2px(this, 15), (int) DisplayUtils.dp2px(this, 6));
            tv.setLetterSpacing(0.02f);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.generate_theme_bg);
            tv.setLayoutParams(params);
            // The index in the tag is not used on click; onClick sends the chip's visible text as
            // the theme.
            tv.setTag(THEME + i);
            tv.setOnClickListener(this);
            flThemes.addView(tv);
        }
    }

    private void getTemplateThemeLists() {
        initOtherApi(SharedUtils.getNorsavioBaseUrl(this));
        sendParams(otherApiService.getTemplateThemeLists(), 0);
    }

    @Override
    public void setListener() {
        btnGenerate.setOnClickListener(this);
        rlGenerateExport.setOnClickListener(this);
        generateExportView.setOnGenerateExportListener(this);
        vipTipsView.setOnVipListener(this);
    }

    @Override
    public void onSuccess(Response response, int what, Object tag) {
        super.onSuccess(response, what, tag);
        // A null body is dropped; the superclass callback has already run.
        if (response.body() != null) {
            msg = new Message();
            msg.obj = response.body();
            // Every non-null body is posted, but only TemplateThemeListsBean gets a code the
            // handler acts on.
            if (response.body() instanceof TemplateThemeListsBean) {
                msg.what = TEMPLATETHEMELISTS;
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onExportDoc() {
        // Document import is gated on userVip; without it the VIP prompt is shown and no picker
        // opens.
        if (userVip == null) {
            vipTips();
            return;
        }
        isSelectDoc = true;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES,
                new String[]{"application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                        "application/pdf",
                        "text/plain",
                        "text/markdown",
                        "text/x-markdown"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        launch(Intent.createChooser(intent, "选择文件"));
    }

    private void vipTips() {
        vipTipsView.setUser();
        vipTipsView.setBuyVisibility(View.GONE);
        vipTipsView.setVipData("非AI会员提醒", "智能提炼，AI会员用户独享", "购买保存", "加入会员");
        vipTipsView.setLoginDesc("如果您已是AI会员，请");
        new XPopup.Builder(this).asCustom(vipTipsView).show();
    }

    @Override
    public void onExportContent(String content) {
        if (userVip == null) {
            vipTips();
            return;
        }
        // The limit is inclusive: exactly 12000 characters is accepted, 12001 is refused.
        if (content.length() > 12000) {
            ToastUtils.show(this, "粘贴或输入内容超出限制");
            return;
        }
        createSlideOutline(null, content);
    }

    @Override
    protected void onActivityResult(ActivityResult result) {
        // A cancelled or failed result skips parsing but still reaches the flag reset below.
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            final Intent data = result.getData();
            if (isSelectDoc) {
                if (data == null) {
                    ToastUtils.show(this, "选择文件错误！");
                    return;
                }
                goHandeleFile(data);
            }
        }
        isSelectDoc = false;
    }

    private void goHandeleFile(Intent data) {
        showLoadingTitle("内容读取中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The chosen URI is resolved to a file path; an empty path or a missing file
                    // ends with a toast.
                    String fp = UriUtils.getFileAbsolutePath(SlideAiActivity.this, data.getData());
                    if (TextUtils.isEmpty(fp) || !FileUtils.isFileExist(fp)) {
                        showToast("选择文件不存在");
                        return;
                    }
                    String str = null;
                    // Extensions are matched case-insensitively, so "REPORT.DOCX" is read as
                    // .docx. ".docx" does not end with ".doc", so the two branches never overlap.
                    if (fp.toLowerCase().endsWith(".doc")) {
                        str = PoiUtils.readDoc(fp);
                        if (!TextUtils.isEmpty(str)) {
                            // Only for .doc text: every character outside the CJK unified
                            // ideograph range, ASCII letters, digits and whitespace is removed.
                            str = str.replaceAll("[^\\u4e00-\\u9fa5a-zA-Z0-9\\s]", "");
                        }
                    } else if (fp.toLowerCase().endsWith(".docx")) {
                        str = PoiUtils.readDocx(fp);
                    } else if (fp.toLowerCase().endsWith(".pdf")) {
                        str = ITextPdfUtils.read(fp);
                    } else if (fp.toLowerCase().endsWith(".txt")) {
                        StringBuilder content = FileUtils.readFile(fp, "utf-8");
                        str = content.toString();
                    } else if (fp.toLowerCase().endsWith(".md")) {
                        StringBuilder content = FileUtils.readFile(fp, "utf-8");
                        str = content.toString();
                    } else {
                        showToast("选择文件格式错误");
                        return;
                    }
                    if (TextUtils.isEmpty(str)) {
                        showToast("文件内容不能为空");
                        return;
                    }
                    // Spaces are removed, then any run of two or more dots becomes a single space
                    // ("Intro......5" becomes "Intro 5"), then line breaks go through
                    // keepSingleBrStr. Emptiness is checked again because this cleanup can leave
                    // nothing.
                    str = str.replaceAll(" ", "");
                    str = str.replaceAll("\\.{2,}", " ");
                    str = PatternUtils.keepSingleBrStr(str);
                    if (TextUtils.isEmpty(str)) {
                        showToast("文件内容不能为空");
                        return;
                    }
                    // The same inclusive 12000-character limit as pasted content, applied after
                    // cleanup.
                    if (str.length() > 12000) {
                        showToast("导入内容超出限制");
                        return;
                    }
                    createSlideOutline(null, str);
                } catch (Exception e) {
                    // Any parsing failure ends in a generic toast. Because showToast also
                    // dismisses the loading dialog, every exit path clears it except success,
                    // where createSlideOutline does.
                    showToast("文件错误!");
                }
            }
        }).start();
    }

    /**
     * Posts to the UI thread because it is called from the file-parsing worker thread.
     */
    private void showToast(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(SlideAiActivity.this, msg);
                disMissTitleLoading();
            }
        });
    }

    @Override
    public void onBuyOrUse() {

    }

    @Override
    public void onRechargeVip() {
        // Opens the VIP recharge screen from the prompt.
        Jump(RechargeVipActivity.class);
    }
}
