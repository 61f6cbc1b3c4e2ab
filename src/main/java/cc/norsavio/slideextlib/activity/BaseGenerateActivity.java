/*
 * Shows a generated outline as a list of markdown lines, loads any stored copy of it, and saves
 * edits locally and to cloud object storage. On start it validates the document row, then picks
 * the newest stored outline from the disk cache, the local JSON file and the shared mkey file, and
 * may also download the cloud copy. If there is no stored outline, it asks the subclass to
 * generate one. Subclasses stream text into addGenerateSseData and finish with
 * setGenerateSseDataEnd. goSaveData writes the cache, JSON and MD files and uploads an encrypted
 * copy; the isDataSaveing guard is released by delayed DATASAVEING messages on generateHandle.
 */
package cc.norsavio.slideextlib.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.converter.scalars.ScalarsConverterFactory;
import cc.norsavio.dblib.config.DocConfig;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioUser;
import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.adapter.GenerateAdapter;
import cc.norsavio.slideextlib.bean.GenerateDataBean;
import cc.norsavio.slideextlib.bean.OutlineDataBean;
import cc.norsavio.slideextlib.event.OutlineSaveEventMsg;
import cc.norsavio.slideextlib.utils.DataHandleUtils;
import cc.norsavio.slideextlib.utils.NativeUtils;
import cc.norsavio.utilslib.utils.ActivityUtils;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.NetworkUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.view.TopTitleView;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 文案生成基类
 *
 */
public abstract class BaseGenerateActivity extends AppCompatActivity
        implements View.OnClickListener, TopTitleView.OnTopTitleListener {

    /**
     * Request tags passed to sendParams; each one selects which handler message the response body
     * is posted as.
     */
    private static final String KEYDATATAG = "KEYDATA";
    private static final String MKEYDATATAG = "MKEYDATA";
    /**
     * Message codes handled by generateHandle; the value order carries no meaning.
     */
    private static final int SCROLLTOP = 40001;
    private static final int GENERATELOADED = 40002;
    private static final int DATASAVEING = 40003;
    private static final int DISMISSLOAD = 40004;
    private static final int KEYDATA = 40005;
    private static final int MKEYDATA = 40006;

    /**
     * Save modes for goSaveData. BACK and DIALOG_LOGIN_TYPE are also stored in dialogType so the
     * dialog callbacks know which prompt was answered.
     */
    protected static final int CHOOSE = 1;
    private static final int BACKSTAGE = 2;
    private static final int SHARE_SAVE = 3;
    private static final int BACK = 4;
    private static final int DIALOG_LOGIN_TYPE = 5;

    protected TopTitleView topTitleView;
    private RecyclerView recyclerGenerates;
    private LinearLayout llLoadingGenerate;
    private TextView tvLoadingGenerate;
    private LinearLayout llBottomHandle;
    private RelativeLayout rlThemeEdit;
    private ImageView ivThemeEdit;
    private TextView tvThemeEdit;
    private RelativeLayout rlTemplateSelect;
    private ImageView ivTemplateSelect;
    private TextView tvTemplateSelect;

    /**
     * Database row id from the intent extra; every DaoManager update in this class is keyed by it.
     */
    private long outlineId;
    protected int templateId;
    protected String desc;
    protected String text;
    protected String language;
    /**
     * One bean per markdown line, shared by reference with generateAdapter, so changes to the list
     * only need notify calls.
     */
    private List<GenerateDataBean> listGenerateDatas;
    private GenerateAdapter generateAdapter;
    protected NorsavioDoc norsavioDoc;
    /**
     * Latest snapshot of the full text, built at the end of generation or on each save; it stays
     * null until one of those has run, which loadFail and onDialogConfirm use to decide whether to
     * delete the document.
     */
    private OutlineDataBean outlineData;
    private String savePath;
    private String markPath;
    /**
     * Version of the downloaded cloud copy; saveOutlineFile writes version + 1.
     */
    private long version = 0L;
    /**
     * mkey passed by the subclass; it takes priority over the document's own mkey when the backup
     * copy is fetched.
     */
    private String mkey;
    /**
     * Newest stored outline chosen at load time; when it is non-null the stored text is replayed
     * instead of generating.
     */
    private OutlineDataBean newOutlineData;
    /**
     * Bean that addGenerateSseData is currently appending to, normally the last list item.
     */
    private GenerateDataBean generateDataBean;
    private String unionID;
    private ShareDocView shareDocView;
    private LoadingPopupView loadingPopupView;
    private Class loginClass;
    private BasePopupView inputPopupView;

    private boolean isCloud = true;
    protected Boolean isSseClosed = false;
    private Boolean isSseDone = false;
    /**
     * Set while a save is running so repeated taps or lifecycle events do not start a second save.
     */
    private Boolean isDataSaveing = false;
    private Boolean isShare = false;
    protected long promptTokens = 0;
    protected long completionTokens = 0;
    protected int dialogType = -1;

    /**
     * Outline downloaded and decrypted from the cloud; it supplies version and recordMark.
     */
    private OutlineDataBean saveOutlineData;
    /**
     * Text last known to be saved; goSaveData skips rewriting the files when the current text
     * equals it and the document is already marked saved.
     */
    private String recordMark;
    private OkHttpClient extClient;
    private Retrofit extRetrofit;
    private ObsAskService obsAskService;
    private Message msg;

    /**
     * Keeps a local JSON copy of the downloaded cloud outline, but only when none of the local
     * sources produced an outline. The mark written here is already decrypted.
     */
    private void writeKeyData() {
        if (saveOutlineData != null && newOutlineData == null) {
            String filePath = savePath + norsavioDoc.getKey() + ".JSON";
            if (FileUtils.isFileExist(filePath)) {
                FileUtils.deleteFile(filePath);
            }
            FileUtils.writeFile(filePath, new Gson().toJson(saveOutlineData), false);
        }
    }

    /**
     * 保存内容数据
     */
    protected void goSaveData(int backType) {
        // Joins the line texts with newlines, for example ["# A", "## B", ""] gives "# A\n## B\n".
        // An all-empty list returns before the guard is set.
        int len = listGenerateDatas.size();
        String mark = "";
        for (int i = 0; i < len; i++) {
            mark += listGenerateDatas.get(i).getMark() + (i < len - 1 ? "\n" : "");
        }
        if (TextUtils.isEmpty(mark)) return;
        if (isDataSaveing) return;
        isDataSaveing = true; //标记复位前不能二次保存
        // Timestamp is in seconds, the same unit that initOutlineData compares when it picks the
        // newest source.
        outlineData = new OutlineDataBean();
        outlineData.setMark(mark);
        outlineData.setTimeStamp(System.currentTimeMillis() / 1000);
        // The cache is written on every save, so a later open prefers it unless a file with a
        // newer timestamp exists.
        DiskLruCacheUtils.write(BaseGenerateActivity.this, norsavioDoc.getKey(), new Gson().toJson(outlineData));
        // Marks the document unsaved in both the database and locally, then rewrites the JSON and
        // MD files, but only when the text changed or the document is not yet marked saved.
        if (TextUtils.isEmpty(recordMark) || !recordMark.equals(mark) || !norsavioDoc.getStatus()) {
            if (norsavioDoc.getStatus())
                DaoManager.getInstance(BaseGenerateActivity.this).updateDocStatus(outlineId, false);
            DaoManager.getInstance(BaseGenerateActivity.this).updateLocalSatus(outlineId, false);
            saveOutlineFile();
        }
        // Rewrites the MD file when the loaded document's local flag is still false.
        if (!norsavioDoc.getLocalStatus()) saveMdFile();
        // CHOOSE syncs an unsaved document and then opens the template chooser. The chooser opens
        // without waiting for the upload, and only while this activity is on top.
        if (backType == CHOOSE) {
            if (!norsavioDoc.getStatus()) {
                if (isCloud) {
                    if (!TextUtils.isEmpty(unionID) && NetworkUtils.isNetworkState(this)) {
                        // A document without a cloud id must first be created remotely by the
                        // subclass. The guard is released before that call so the subclass can
                        // save again.
                        if (norsavioDoc.getCloudId() == null || norsavioDoc.getCloudId() == 0) {
                            isDataSaveing = false;
                            goCreateCloudDoc(backType);
                            return;
                        }
                        // Only reached with a union ID and a working network; otherwise CHOOSE
                        // continues with the local copy alone.
                        goUpdateKey(backType);
                    }
                } else {
                    // Local-only mode counts the files already written as a full save, so the
                    // document is marked saved right away.
                    sendJsonDataMsg(OutlineSaveEventMsg.Type.CHANGE);
                    DaoManager.getInstance(BaseGenerateActivity.this).updateDocStatus(outlineId, true);
                    recordMark = outlineData.getMark();
                }
            }
            Activity activity = ActivityUtils.getTopActivity();
            if (activity != null && activity instanceof BaseGenerateActivity) goChooseEdit();
            generateHandle.sendEmptyMessageDelayed(DATASAVEING, 150);
        } else if (backType == BACK) {
            if (!norsavioDoc.getStatus()) {
                if (isCloud) {
                    if (NetworkUtils.isNetworkState(this)) {
                        if (norsavioDoc.getCloudId() == null || norsavioDoc.getCloudId() == 0) {
                            if (TextUtils.isEmpty(unionID)) {
                                dialogType = DIALOG_LOGIN_TYPE;
                                showDialog("登录提醒", "您未登录，请登录进行保存", "放弃", "去登录",
                                        Color.parseColor("#282828"), false);
                                generateHandle.sendEmptyMessageDelayed(DATASAVEING, 50);
                            } else {
                                isDataSaveing = false;
                                goCreateCloudDoc(backType);
                            }
                        } else {
                            if (loadingPopupView != null && loadingPopupView.isDismiss())
                                showLoading("保存中...");
                            goUpdateKey(backType);
                            // The 1500 ms release keeps a second back press from starting another
                            // upload while the first one is still in flight.
                            generateHandle.sendEmptyMessageDelayed(DATASAVEING, 1500);
                        }
                    } else {
                        showDialog("网络提示", "请检查您的网络是否畅通", "", "确定",
                                Color.parseColor("#282828"), true);
                        generateHandle.sendEmptyMessageDelayed(DATASAVEING, 50);
                    }
                } else {
                    sendJsonDataMsg(OutlineSaveEventMsg.Type.CHANGE);
                    DaoManager.getInstance(BaseGenerateActivity.this).updateDocStatus(outlineId, true);
                    recordMark = outlineData.getMark();
                    generateHandle.sendEmptyMessageDelayed(DATASAVEING, 150);
                    finish();
                }
            } else {
                generateHandle.sendEmptyMessageDelayed(DATASAVEING, 50);
                finish();
            }
        } else if (backType == SHARE_SAVE) {
            if (isShare) shareDialog();
            generateHandle.sendEmptyMessageDelayed(DATASAVEING, 50);
        } else {
            generateHandle.sendEmptyMessageDelayed(DATASAVEING, 50);
        }
    }

    /**
     * Opens the share popup on the MD file that saveMdFile names after the document, posted 150 ms
     * later on generateHandle.
     */
    private void shareDialog() {
        generateHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareDocView.setFilePath(markPath + norsavioDoc.getName() + ".MD");
                new XPopup.Builder(BaseGenerateActivity.this)
                        .dismissOnBackPressed(true)
                        .dismissOnTouchOutside(true)
                        .asCustom(shareDocView).show();
            }
        }, 150);
    }

    //region 更新保存文案数据

    private void goUpdateKey(int backType) {
        // Runs the token lookup and upload on a new worker thread rather than the main thread; the
        // results return through generateHandle messages or runOnUiThread.
        Thread myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                updateKey(backType);
            }
        });
        myThread.start();
    }

    /**
     * Failures during CHOOSE are silent because the chooser opens anyway; for other modes
     * saveDataFail releases the guard and shows a toast.
     */
    private void updateKey(int backType) {
        if (outlineData == null) {
            if (backType != CHOOSE) saveDataFail();
            return;
        }
        AliOssStsTokenBean tokenBean = DataHandleUtils.getAliOssStsToken(this, "data");
        if (tokenBean == null) {
            if (backType != CHOOSE) saveDataFail();
            return;
        }
        // The snapshot being uploaded. If a later save has replaced outlineData with different
        // text by the time the upload succeeds, the success is treated as a failure so the
        // document is not marked saved with stale cloud text.
        final OutlineDataBean uploadData = outlineData;
        // The upload carries version, timestamp and the text encrypted with the document key. Its
        // object path, built from the union ID and the key, matches the one read by
        // getCloudKeyData.
        OutlineDataBean bean = new OutlineDataBean();
        bean.setVer(outlineData.getVer());
        bean.setTimeStamp(outlineData.getTimeStamp());
        if (!TextUtils.isEmpty(outlineData.getMark())) {
            bean.setMark(NativeUtils.aesEncryptData(norsavioDoc.getKey(), outlineData.getMark()));
        }
        AliOssUtils.upload(BaseGenerateActivity.this, "data", tokenBean,
                "data.outline/" + unionID + "/" + norsavioDoc.getKey() + ".JSON",
                new Gson().toJson(bean).getBytes(StandardCharsets.UTF_8), new OSSResultHandleCallback() {
                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        super.onSuccess(request, result);
                        if (TextUtils.equals(uploadData.getMark(), outlineData.getMark())) {
                            updateKeySuccess(backType);
                        } else {
                            updateKeyFail(backType);
                        }
                    }

                    @Override
                    public void onFailure(int totalCount, OSSRequest request, Exception clientException) {
                        super.onFailure(totalCount, request, clientException);
                        updateKeyFail(backType);
                    }
                });
    }

    /**
     * Marks the document saved, records the saved text and releases the guard and the loading
     * popup through handler messages, since the upload callback may not run on the main thread.
     */
    private void updateKeySuccess(int backType) {
        sendJsonDataMsg(OutlineSaveEventMsg.Type.CHANGE);
        DaoManager.getInstance(BaseGenerateActivity.this).updateDocStatus(outlineId, true);
        recordMark = outlineData.getMark();
        generateHandle.sendEmptyMessageDelayed(DATASAVEING, 50);
        generateHandle.sendEmptyMessageDelayed(DISMISSLOAD, 50);
        if (backType == BACK) finish();
    }

    /**
     * For BACK the user sees a toast and stays on the screen; for other modes only the guard and
     * the loading popup are reset.
     */
    private void updateKeyFail(int backType) {
        if (backType == BACK) {
            saveDataFail();
        } else {
            generateHandle.sendEmptyMessageDelayed(DISMISSLOAD, 50);
            generateHandle.sendEmptyMessageDelayed(DATASAVEING, 50);
        }
    }
    //endregion 更新保存文案数据

    //region 文件保存相关
    private void saveOutlineFile() {
        // Replaces the JSON file with the snapshot stamped version + 1, for example cloud version
        // 3 gives 4, or 1 when no cloud copy was loaded. The MD file is then refreshed as well.
        if (outlineData == null) return;
        String filePath = savePath + norsavioDoc.getKey() + ".JSON";
        if (FileUtils.isFileExist(filePath)) FileUtils.deleteFile(filePath); //删除旧文件
        outlineData.setVer(version + 1);
        FileUtils.writeFile(filePath, new Gson().toJson(outlineData), false); //保存新文件
        saveMdFile();
    }

    private void saveMdFile() {
        // The MD file is named after the document rather than its key, so it is the file the share
        // popup sends.
        FileUtils.writeFile(markPath + norsavioDoc.getName() + ".MD", outlineData.getMark(), false);
        DaoManager.getInstance(BaseGenerateActivity.this).updateLocalSatus(outlineId, true);
    }

    /**
     * 发送json数据变更
     *
     * @param type 变更类型
     */
    private void sendJsonDataMsg(OutlineSaveEventMsg.Type type) {
        // Tells other screens that the document's data changed, with its key, storage mode and the
        // version from outlineData, which must already be set.
        OutlineSaveEventMsg msg = new OutlineSaveEventMsg();
        msg.setKey(norsavioDoc.getKey());
        msg.setType(type);
        msg.setCloud(isCloud);
        msg.setVersion(outlineData.getVer());
        EventBus.getDefault().post(msg);
    }
    //endregion

    //region 处理SSE中传递的数据
    protected void setGenerateSseDataEnd() {
        // Called by subclasses when the stream ends, and by handleOutlineData after a stored
        // outline has been replayed.
        isSseDone = true;
        int len = listGenerateDatas.size();
        // Six or more items are required of a generation. A shorter result counts as a failed
        // generation and removes the document; a stored outline is shown whatever its length.
        if (len <= 5 && newOutlineData == null) {
            loadFail();
            return;
        }
        // Rebuilds the full text, skipping empty items. The newline is added only when the item is
        // not the last one.
        String mark = "";
        int j = -1;
        for (int i = 0; i < len; i++) {
            String extractMark = listGenerateDatas.get(i).getMark();
            if (TextUtils.isEmpty(extractMark)) continue;
            mark += extractMark + (i < len - 1 ? "\n" : "");
            // A top-level heading line renames the document to the heading text, trimmed and
            // capped at 35 characters, but only when a text extra was supplied. j keeps the index
            // of the last such heading.
            if (extractMark.startsWith("# ")) {
                if (!TextUtils.isEmpty(text)) {
                    extractMark = extractMark.substring(2).trim();
                    if (!TextUtils.isEmpty(extractMark))
                        DaoManager.getInstance(this).renameDoc(outlineId,
                                extractMark.length() > 35 ? extractMark.substring(0, 35) : extractMark);
                }
                j = i;
            }
        }
        // The last top-level heading gets every "## " item as its contents. For example, items ["#
        // T", "## A", "x", "## B"] give item 0 the contents [item 1, item 3].
        if (j >= 0) {
            listGenerateDatas.get(j).setContents(new ArrayList<>());
            for (int i = 0; i < len; i++) {
                String extractMark = listGenerateDatas.get(i).getMark();
                if (!TextUtils.isEmpty(extractMark) && extractMark.startsWith("## ")) {
                    listGenerateDatas.get(j).getContents().add(listGenerateDatas.get(i));
                }
            }
        }
        // Turns on editing and hides the loading view, then posts a scroll to the top after 50 ms
        // and GENERATELOADED after 100 ms, which shows the bottom bar or starts the share save.
        generateAdapter.setEdit(true);
        llLoadingGenerate.setVisibility(View.GONE);
        generateHandle.sendEmptyMessageDelayed(SCROLLTOP, 50);
        generateHandle.sendEmptyMessageDelayed(GENERATELOADED, 100);

        // Caches the finished text so that leaving before any save still keeps it; this also makes
        // outlineData non-null, which protects the document from deletion.
        outlineData = new OutlineDataBean();
        outlineData.setMark(mark);
        outlineData.setTimeStamp(System.currentTimeMillis() / 1000);
        DiskLruCacheUtils.write(BaseGenerateActivity.this, norsavioDoc.getKey(), new Gson().toJson(outlineData));
    }

    /**
     * 处理SSE中传递的数据
     *
     * @param dataContent 变更的内容
     * @param type        处理方式
     */
    protected void addGenerateSseData(String dataContent, int type) {
        // Splits a chunk at newlines. The first segment continues the last item, and each
        // completed non-empty line is followed by a fresh empty item. Example: an empty list and
        // "# T\n## A" give ["# T", "## A"]; a next chunk "\nok" gives ["# T", "## A", "ok"]. A
        // newline after an already-empty item adds nothing, so consecutive blank lines collapse.
        if (TextUtils.isEmpty(dataContent)) return;
        int len = listGenerateDatas.size();
        int lastIndex = dataContent.indexOf("\n", 0);
        int startIndex = 0;
        while (lastIndex > -1) {
            String subStringC = dataContent.substring(startIndex, lastIndex);
            if (listGenerateDatas.size() == 0) {
                generateDataBean = new GenerateDataBean();
                generateDataBean.setMark(subStringC);
                listGenerateDatas.add(generateDataBean);
            } else {
                generateDataBean = listGenerateDatas.get(listGenerateDatas.size() - 1);
                generateDataBean.setMark(generateDataBean.getMark() + subStringC);
            }
            if (!TextUtils.isEmpty(generateDataBean.getMark())) {
                generateDataBean = new GenerateDataBean();
                generateDataBean.setMark("");
                listGenerateDatas.add(generateDataBean);
            }
            startIndex = lastIndex + 1;
            lastIndex = dataContent.indexOf("\n", startIndex);
        }
        String subString = dataContent.substring(startIndex);
        if (!TextUtils.isEmpty(subString)) {
            if (listGenerateDatas.size() == 0) {
                generateDataBean = new GenerateDataBean();
                generateDataBean.setMark(subString);
                listGenerateDatas.add(generateDataBean);
            } else {
                generateDataBean = listGenerateDatas.get(listGenerateDatas.size() - 1);
                generateDataBean.setMark(generateDataBean.getMark() + subString);
            }
        }
        // In streaming mode (type 0), the last old item is refreshed because its text may have
        // grown, new items are inserted, and the view follows the end. Any other type redraws the
        // whole list.
        int nLen = listGenerateDatas.size();
        if (type == 0) {
            if (nLen == len) {
                generateAdapter.notifyItemRangeChanged(nLen - 1, 1);
            } else {
                if (len > 0) generateAdapter.notifyItemChanged(len - 1);
                generateAdapter.notifyItemRangeInserted(len, nLen - len);
            }
            recyclerGenerates.scrollToPosition(nLen - 1);
        } else {
            generateAdapter.notifyDataSetChanged();
        }
    }
    //endregion

    protected void setCloud(boolean isCloud) {
        this.isCloud = isCloud;
    }

    protected boolean isCloud() {
        return this.isCloud;
    }

    /**
     * Setting the user re-runs the ownership check, which can close the screen.
     */
    protected void setUnionID(String unionID) {
        this.unionID = unionID;
        testUserDoc();
    }

    /**
     * A document owned by a user id above zero must belong to the current union ID, otherwise the
     * screen closes. The check is skipped when nobody is logged in or the document has no owner.
     */
    private void testUserDoc() {
        if (norsavioDoc != null && !TextUtils.isEmpty(unionID) &&
                norsavioDoc.getUserId() != null && norsavioDoc.getUserId() > 0) {
            NorsavioUser user = DaoManager.getInstance(this).findUser(norsavioDoc.getUserId());
            if (user == null || !user.getUnionID().equals(unionID)) {
                ToastUtils.show(this, "无权操作！");
                finish();
            }
        }
    }

    protected void setLoginClass(Class loginClass) {
        this.loginClass = loginClass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initDatas reads and fills views, so it must run after initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_generate);
        initViews();
        initDatas(); //初始化数据
        setListener(); //设置监听事件
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        topTitleView = findViewById(R.id.topTitleView);
        recyclerGenerates = findViewById(R.id.recyclerGenerates);
        llLoadingGenerate = findViewById(R.id.llLoadingGenerate);
        tvLoadingGenerate = findViewById(R.id.tvLoadingGenerate);
        llBottomHandle = findViewById(R.id.llBottomHandle);
        rlThemeEdit = findViewById(R.id.rlThemeEdit);
        ivThemeEdit = findViewById(R.id.ivThemeEdit);
        tvThemeEdit = findViewById(R.id.tvThemeEdit);
        rlTemplateSelect = findViewById(R.id.rlTemplateSelect);
        ivTemplateSelect = findViewById(R.id.ivTemplateSelect);
        tvTemplateSelect = findViewById(R.id.tvTemplateSelect);

        recyclerGenerates.setLayoutManager(new LinearLayoutManager(this));
        // Without item animations, the frequent partial notifies during streaming do not flicker.
        recyclerGenerates.setItemAnimator(null); //关闭item动画

        tvTemplateSelect.getPaint().setFakeBoldText(true); //设置粗细
        tvThemeEdit.getPaint().setFakeBoldText(true); //设置粗细

        llBottomHandle.setVisibility(View.GONE);

        // The loading popup cannot be dismissed by the user; only dismissLoading hides it.
        loadingPopupView = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false).asLoading("加载中...", LoadingPopupView.Style.Spinner);
        shareDocView = new ShareDocView(this);
    }

    protected void setBottomThemeEdit(int backId, int tintId) {
        rlThemeEdit.setBackgroundResource(backId);
        ivThemeEdit.setColorFilter(ContextCompat.getColor(this, tintId));
    }

    protected void setBottomTemplateSelect(int backId) {
        rlTemplateSelect.setBackgroundResource(backId);
    }

    private void initDatas() {
        outlineId = getIntent().getLongExtra("outlineId", 0);
        templateId = getIntent().getIntExtra("templateId", 0);
        isShare = getIntent().getBooleanExtra("isShare", false);
        desc = getIntent().getStringExtra("desc");
        text = getIntent().getStringExtra("text");
        language = getIntent().getStringExtra("language");
        norsavioDoc = DaoManager.getInstance(this).findDoc(outlineId);
        // A missing row, an empty key, or any type other than 7 or 8 ends the screen. The return
        // stops the later steps, which all dereference norsavioDoc.
        if (norsavioDoc == null || TextUtils.isEmpty(norsavioDoc.getKey()) || (norsavioDoc.getType() != 7 && norsavioDoc.getType() != 8)) {
            ToastUtils.show(this, "数据错误！");
            finish();
            return;
        }
        testUserDoc(); //核实用户对于该文案的使用权限
        // With neither desc nor text there is nothing to generate, so the label says stored data
        // is loading.
        if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(text)) tvLoadingGenerate.setText("数据加载中");
        if (templateId > 0) {
            tvTemplateSelect.setText(R.string.generate_edit_template);
        } else {
            tvTemplateSelect.setText(R.string.generate_select_template);
        }
        // Paths and the adapter must exist before initOutlineData reads the files and may replay
        // text into the list. The API client must exist before any cloud fetch.
        initFilePath();
        listGenerateDatas = new ArrayList<>();
        generateAdapter = new GenerateAdapter(this, listGenerateDatas);
        recyclerGenerates.setAdapter(generateAdapter);
        initObsApi();
        initOutlineData();
        onBackCallback();
    }

    /**
     * Sources are compared by timestamp. The cache is taken first, and the local file or the
     * shared mkey file replaces it only when strictly newer. Example: cache 100, local 100, shared
     * 120 picks the shared copy; on a tie the earlier source stays.
     */
    private void initOutlineData() {
        //先读取缓存
        OutlineDataBean cacheDataBean = null;
        String cacheData = DiskLruCacheUtils.read(BaseGenerateActivity.this, norsavioDoc.getKey());
        if (!TextUtils.isEmpty(cacheData))
            cacheDataBean = new Gson().fromJson(cacheData, OutlineDataBean.class);
        //再读取本地
        OutlineDataBean localDataBean = null;
        String filePath = savePath + norsavioDoc.getKey() + ".JSON";
        if (FileUtils.isFileExist(filePath)) {
            cacheData = FileUtils.readFile(filePath, StandardCharsets.UTF_8.toString()).toString();
            if (!TextUtils.isEmpty(cacheData)) {
                localDataBean = new Gson().fromJson(cacheData, OutlineDataBean.class);
            }
        }
        //最后读取mkey对应的数据
        OutlineDataBean shareDataBean = null;
        if (!TextUtils.isEmpty(norsavioDoc.getMkey())) {
            filePath = savePath + norsavioDoc.getMkey() + ".JSON";
            if (FileUtils.isFileExist(filePath)) {
                cacheData = FileUtils.readFile(filePath, StandardCharsets.UTF_8.toString()).toString();
                if (!TextUtils.isEmpty(cacheData)) {
                    shareDataBean = new Gson().fromJson(cacheData, OutlineDataBean.class);
                    // The shared mkey file stores its text encrypted with the document key, unlike
                    // the local JSON file.
                    if (shareDataBean != null && !TextUtils.isEmpty(shareDataBean.getMark()))
                        shareDataBean.setMark(NativeUtils.aesDecryptData(norsavioDoc.getKey(), shareDataBean.getMark()));
                }
            }
        }
        //最后比较
        if (cacheDataBean != null) newOutlineData = cacheDataBean;
        if (localDataBean != null && (newOutlineData == null
                || localDataBean.getTimeStamp() > newOutlineData.getTimeStamp()))
            newOutlineData = localDataBean;
        if (shareDataBean != null && (newOutlineData == null
                || shareDataBean.getTimeStamp() > newOutlineData.getTimeStamp()))
            newOutlineData = shareDataBean;
        // A document with a cloud id lets the subclass fetch cloud info first; the subclass is
        // expected to continue through getCloudKeyData.
        if (norsavioDoc.getCloudId() != null && norsavioDoc.getCloudId() > 0) {
            getCloudDocInfo();
        } else {
            handleOutlineData();
        }
    }

    protected abstract void getCloudDocInfo();

    /**
     * Uses the base URL from the stored token when there is one, otherwise a fixed default. The
     * current milliseconds in the query keep a cached response from being returned.
     */
    protected void getCloudKeyData(String mkey) {
        this.mkey = mkey;
        AliOssStsTokenBean tokenBean = AliOssUtils.getToken(this, "data", false);
        String preUrl = "http://data.cloud-store.example/";
        if (tokenBean != null && !TextUtils.isEmpty(tokenBean.getBaseUrl())) {
            preUrl = tokenBean.getBaseUrl();
        }
        String url = preUrl + "data.outline/" + unionID + "/" +
                norsavioDoc.getKey() + ".JSON" + "?v=" + System.currentTimeMillis();
        sendParams(obsAskService.getFile(url, new HashMap<>()), KEYDATATAG);
    }

    /**
     * Fallback when the key file download fails or cannot be parsed: it tries the backup mkey copy
     * if any mkey is known.
     */
    private void loadCloudMkeyData() {
        if (TextUtils.isEmpty(mkey) && TextUtils.isEmpty(norsavioDoc.getMkey())) {
            loadCloudMkeyDataFail();
        } else {
            getCloudMkeyData();
        }
    }

    /**
     * With no remote copy left, a local outline is still shown; with none at all, the screen
     * closes with a load error.
     */
    private void loadCloudMkeyDataFail() {
        if (newOutlineData != null) {
            handleOutlineData();
        } else {
            errLoadData();
        }
    }

    private void getCloudMkeyData() {
        // Reads from the backup store; the given mkey overrides the document's own.
        HuaweiTokenBean tokenBean = HuaweiObsUtils.getToken(this, "data", false, false);
        String preUrl = "http://backups.data.cloud-store.example/";
        if (tokenBean != null && tokenBean.getBackups() != null &&
                !TextUtils.isEmpty(tokenBean.getBackups().getBaseUrl())) {
            preUrl = tokenBean.getBackups().getBaseUrl();
        }
        String url = preUrl + "data.mkey" + "/" + unionID + "/" +
                (TextUtils.isEmpty(mkey) ? norsavioDoc.getMkey() : mkey) + ".JSON";
        sendParams(obsAskService.getFile(url, new HashMap<>()), MKEYDATATAG);
    }

    /**
     * The cloud copy is used only when no local source produced an outline. With no outline at
     * all, generation needs desc or text, otherwise the screen closes.
     */
    private void handleOutlineData() {
        if (newOutlineData == null && saveOutlineData != null) newOutlineData = saveOutlineData;
        if (newOutlineData == null) {
            if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(text)) {
                ToastUtils.show(this, "参数错误！");
                finish();
                return;
            } else {
                goExtractText();
            }
        } else {
            // With a stored outline the title comes from the document name. The cloud copy, when
            // present, sets the version and the text that counts as already saved, even if a newer
            // local copy is the one shown.
            desc = norsavioDoc.getName();
            if (saveOutlineData != null) {
                version = saveOutlineData.getVer();
                recordMark = saveOutlineData.getMark();
            }
            if (TextUtils.isEmpty(newOutlineData.getMark())) {
                errLoadData();
                return;
            }
            // Replays the whole stored text as one chunk with a full redraw, then finishes 300 ms
            // later through the normal end-of-stream path.
            addGenerateSseData(newOutlineData.getMark(), 1);
            generateHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setGenerateSseDataEnd();
                }
            }, 300);
        }
    }

    /**
     * 初始化文件路径
     */
    private void initFilePath() {
        // Both folders sit under the app's private files directory and are created on first use.
        savePath = getFilesDir().getPath() + "/assets/outline/save/json/";
        markPath = getFilesDir().getPath() + "/assets/outline/save/mark/";
        if (!FileUtils.isFolderExist(savePath)) FileUtils.makeFolder(savePath);
        if (!FileUtils.isFolderExist(markPath)) FileUtils.makeFolder(markPath);
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        rlThemeEdit.setOnClickListener(this);
        rlTemplateSelect.setOnClickListener(this);
        topTitleView.setOnTopTitleListener(this);

        // Observes the whole app process rather than this activity, so onStop fires when the app
        // goes to the background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    private DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);
            // The background save runs only after generation has finished, so partial streamed
            // text is never saved this way.
            if (isSseDone) goSaveData(BACKSTAGE);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlThemeEdit) {
            editTheme();
        } else if (v.getId() == R.id.rlTemplateSelect) {
            goSaveData(CHOOSE);
        }
    }

    /**
     * 编辑主题
     */
    private void editTheme() {
        // The popup does not dismiss itself, so an empty entry keeps it open with a hint.
        // Confirming renames the document, marks it unsaved, clears the list and flags, and starts
        // a fresh generation.
        inputPopupView = new XPopup.Builder(BaseGenerateActivity.this)
                .autoOpenSoftInput(true).autoDismiss(false)
                .asInputConfirm("主题名称", null, desc, "请输入职业、撰写主题",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (TextUtils.isEmpty(text)) {
                                    ToastUtils.show(BaseGenerateActivity.this, "请输入职业、撰写主题");
                                } else {
                                    desc = text;
                                    DaoManager.getInstance(BaseGenerateActivity.this)
                                            .renameDoc(outlineId, desc);
                                    DaoManager.getInstance(BaseGenerateActivity.this)
                                            .updateDocStatus(outlineId, false);
                                    tvLoadingGenerate.setText(getString(R.string.loading_generate));
                                    clearGenerateSseData();
                                    isSseClosed = false;
                                    isSseDone = false;
                                    // Clearing the stored outline makes a short new result count
                                    // as a failure in setGenerateSseDataEnd.
                                    newOutlineData = null;
                                    goExtractText();
                                    inputPopupView.dismiss();
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }, 0, 35);
        inputPopupView.show();
    }

    protected abstract void goChooseEdit();

    protected abstract void goCreateCloudDoc(int backType);

    protected abstract void goExtractText();

    /**
     * 清除所有SSE数据
     */
    protected void clearGenerateSseData() {
        // The list is cleared and given a fresh adapter instead of being notified, which resets
        // any partial item state.
        if (listGenerateDatas.size() > 0) recyclerGenerates.scrollToPosition(0);
        listGenerateDatas.clear();
        generateAdapter = new GenerateAdapter(this, listGenerateDatas);
        recyclerGenerates.setAdapter(generateAdapter);
        llLoadingGenerate.setVisibility(View.VISIBLE);
        llBottomHandle.setVisibility(View.GONE);
    }

    protected void showDialog(String title, String content, String cancelText,
                              String confirmText, int confirmColor, boolean isHideCancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The confirm color is set globally on XPopup, so it is reset to the default both
                // on dismiss and 800 ms later in case the popup never shows.
                XPopup.setPrimaryColor(confirmColor);
                new XPopup.Builder(BaseGenerateActivity.this)
                        .setPopupCallback(new SimpleCallback() {
                            @Override
                            public void onDismiss(BasePopupView popupView) {
                                super.onDismiss(popupView);
                                dialogType = -1;
                                XPopup.setPrimaryColor(Color.parseColor("#282828"));
                            }
                        }).asConfirm(title, content, cancelText, confirmText, new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                onDialogConfirm();
                                // dialogType is cleared only after the handler has read it.
                                dialogType = -1;
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                onDialogCancel(cancelText);
                                dialogType = -1;
                            }
                        }, isHideCancel).show();
            }
        });
        generateHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

    /**
     * 对话框确认回调
     */
    protected void onDialogConfirm() {
        // BACK confirm during generation abandons it; after generation it saves and leaves. The
        // login confirm opens the subclass-supplied login screen when one was set.
        if (dialogType == BACK) {
            // Leaving before the first generation finishes deletes the document; a document that
            // already holds an outline keeps it. Token usage is reported only if any tokens were
            // counted.
            if (!isSseDone) {
                if (outlineData == null) {
                    goRemoveDoc();
                    DaoManager.getInstance(BaseGenerateActivity.this).deleteDoc(outlineId);
                }
                if (promptTokens + completionTokens > 0) onBackUsageTokens();
                finish();
            } else {
                goSaveData(BACK);
            }
        } else if (dialogType == DIALOG_LOGIN_TYPE && loginClass != null) {
            startActivity(new Intent(BaseGenerateActivity.this, loginClass));
        }
    }

    protected void onDialogCancel(String cancelText) {
        // Only the login prompt from goSaveData uses this cancel label, so the label tells a
        // give-up apart from other cancels.
        if (dialogType == DIALOG_LOGIN_TYPE && cancelText.equals("放弃")) giveUpSlide();
    }

    private void giveUpSlide() {
        // Giving up marks the document unsaved and moves it to the recycle folder instead of
        // deleting it, then closes the screen.
        DaoManager.getInstance(BaseGenerateActivity.this).updateDocStatus(outlineId, false);
        DaoManager.getInstance(BaseGenerateActivity.this).updateDocFolderId(outlineId, DocConfig.RECYCLEFOLDER);
        goRemoveDoc();
        finish();
    }

    protected abstract void onBackUsageTokens();

    protected abstract void goRemoveDoc();

    @Override
    public void onAppBack() {
        // During generation only a document without a cloud id gets the confirm dialog; for a
        // cloud document the back press does nothing until generation ends.
        if (!isSseDone) {
            if (norsavioDoc.getCloudId() == null || norsavioDoc.getCloudId() == 0) {
                dialogType = BACK;
                showDialog("操作提醒", "您确定要放弃当前操作吗？", "取消",
                        "确定", Color.parseColor("#282828"), false);
            }
        } else {
            goSaveData(BACK);
        }
    }

    @Override
    public void onAppMore() {

    }

    /**
     * The toast is posted with runOnUiThread, since this can be called off the main thread by a
     * subclass.
     */
    protected void loadFail() {
        Activity activity = ActivityUtils.getTopActivity();
        // Acts only while this activity is in front. A cloud document, or one that already holds
        // an outline, is kept and only the screen closes.
        if (activity != null && activity instanceof BaseGenerateActivity) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(BaseGenerateActivity.this, "文案生成失败！");
                }
            });
            generateHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Deletion runs 200 ms after the toast, just before the screen finishes.
                    if ((norsavioDoc.getCloudId() == null || norsavioDoc.getCloudId() == 0) && outlineData == null) {
                        goRemoveDoc();
                        DaoManager.getInstance(BaseGenerateActivity.this).deleteDoc(outlineId);
                    }
                    finish();
                }
            }, 200);
        }
    }

    /**
     * Releases the save guard and the loading popup through the handler and shows the toast on the
     * UI thread, since it is called from upload callbacks and the worker thread.
     */
    protected void saveDataFail() {
        generateHandle.sendEmptyMessageDelayed(DATASAVEING, 50);
        generateHandle.sendEmptyMessageDelayed(DISMISSLOAD, 50);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(BaseGenerateActivity.this, getString(R.string.save_data_fail));
            }
        });
    }

    private void onBackCallback() {
        // Routes the system back gesture to the same path as the title bar's back button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onAppBack();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is registered on the process lifecycle, so it must be removed here or it
        // would outlive this activity.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
    }

    protected void showLoading(String title) {
        // A null or empty title is replaced with an empty string.
        if (loadingPopupView != null)
            loadingPopupView.setTitle(TextUtils.isEmpty(title) ? "" : title);
        showLoading();
    }

    protected void showLoading() {
        // Showing and dismissing check the popup state, so repeated calls are harmless.
        if (loadingPopupView != null && loadingPopupView.isDismiss())
            loadingPopupView.show();
    }

    protected void dismissLoading() {
        if (loadingPopupView != null && loadingPopupView.isShow())
            loadingPopupView.dismiss();
    }

    protected void errLoadData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(BaseGenerateActivity.this, "数据加载错误!");
            }
        });
        // The toast is shown first, and the screen closes 100 ms later.
        generateHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    private void initObsApi() {
        // All three timeouts are 60 seconds. The scalars converter returns response bodies as
        // plain strings, which the handler parses with Gson.
        extClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).build();
        extRetrofit = new Retrofit.Builder().baseUrl(SharedObsUtils.getBaseUrl(this))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(extClient).build();
        obsAskService = extRetrofit.create(ObsAskService.class);
    }

    private void sendParams(Call call, String tag) {
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An unsuccessful response, an empty body or a missing tag goes down the same
                // fallback path as a network failure.
                if (response == null || !response.isSuccessful() || TextUtils.isEmpty(response.body())
                        || TextUtils.isEmpty(tag)) {
                    onFailure(call, null);
                    return;
                }
                msg = new Message();
                msg.obj = response.body();
                if (tag.equals(KEYDATATAG)) {
                    msg.what = KEYDATA;
                } else if (tag.equals(MKEYDATATAG)) {
                    msg.what = MKEYDATA;
                }
                // The body is handed to generateHandle, so parsing and UI updates run on the
                // handler's thread rather than the callback's.
                generateHandle.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A key-file failure falls back to the mkey backup, and a backup failure falls
                // back to local data or an error.
                if (TextUtils.isEmpty(tag)) return;
                if (tag.equals(KEYDATATAG)) {
                    loadCloudMkeyData();
                } else if (tag.equals(MKEYDATATAG)) {
                    loadCloudMkeyDataFail();
                }
            }
        });
    }

    /**
     * Bound to the looper of the thread that creates the activity, which runs its field
     * initializers.
     */
    private Handler generateHandle = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SCROLLTOP:
                    recyclerGenerates.smoothScrollToPosition(0);
                    break;
                case GENERATELOADED:
                    if (!isShare) {
                        llBottomHandle.setVisibility(View.VISIBLE);
                    } else {
                        goSaveData(SHARE_SAVE);
                    }
                    break;
                case DATASAVEING:
                    isDataSaveing = false;
                    break;
                case DISMISSLOAD:
                    dismissLoading();
                    break;
                case KEYDATA:
                    String json = msg.obj.toString();
                    OutlineDataBean dataBean = null;
                    if (!TextUtils.isEmpty(json)) {
                        dataBean = new Gson().fromJson(json, OutlineDataBean.class);
                        if (dataBean != null && !TextUtils.isEmpty(dataBean.getMark())) {
                            dataBean.setMark(NativeUtils.aesDecryptData(norsavioDoc.getKey(), dataBean.getMark()));
                        }
                    }
                    // A body that parses to null moves on to the backup copy. A decrypted result
                    // becomes the cloud copy, is stored locally when needed, and then goes through
                    // the normal display path.
                    if (dataBean == null) {
                        loadCloudMkeyData();
                    } else {
                        saveOutlineData = dataBean;
                        writeKeyData();
                        handleOutlineData();
                    }
                    break;
                case MKEYDATA:
                    json = msg.obj.toString();
                    dataBean = null;
                    if (!TextUtils.isEmpty(json)) {
                        dataBean = new Gson().fromJson(json, OutlineDataBean.class);
                        if (dataBean != null && !TextUtils.isEmpty(dataBean.getMark())) {
                            dataBean.setMark(NativeUtils.aesDecryptData(norsavioDoc.getKey(), dataBean.getMark()));
                        }
                    }
                    // Unlike the key file, a backup that parses to null ends the remote search and
                    // falls back to local data or an error.
                    if (dataBean == null) {
                        loadCloudMkeyDataFail();
                    } else {
                        saveOutlineData = dataBean;
                        writeKeyData();
                        handleOutlineData();
                    }
                    break;
            }
        }
    };
}
