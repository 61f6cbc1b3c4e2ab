package cc.norsavio.slideextlib.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import retrofit2.converter.scalars.ScalarsConverterFactory;
import cc.norsavio.dblib.config.DocConfig;
import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.dblib.dao.NorsavioDocInfo;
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
import cc.norsavio.slideextlib.bean.GenerateDataBean;
import cc.norsavio.slideextlib.bean.OutlineDataBean;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slideextlib.event.SlideSaveEventMsg;
import cc.norsavio.slideextlib.event.SlideUserEventMsg;
import cc.norsavio.slideextlib.loader.FontDownLoader;
import cc.norsavio.slideextlib.pictureconfig.GlideEngine;
import cc.norsavio.slideextlib.pictureconfig.ImageCompressEngine;
import cc.norsavio.slideextlib.pictureconfig.ImageCropEngine;
import cc.norsavio.slideextlib.pictureconfig.enums.PictureEnum;
import cc.norsavio.slideextlib.utils.DataHandleUtils;
import cc.norsavio.slideextlib.utils.NativeUtils;
import cc.norsavio.slideextlib.view.PermissionView;
import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.ImgUtils;
import cc.norsavio.utilslib.utils.KeyUtils;
import cc.norsavio.utilslib.utils.MD5Utils;
import cc.norsavio.utilslib.utils.NavigationStatusUtils;
import cc.norsavio.utilslib.utils.NetworkUtils;
import cc.norsavio.utilslib.utils.PatternUtils;
import cc.norsavio.utilslib.utils.ToastUtils;
import cc.norsavio.viewlib.view.LoadingIndicatorView;

import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.flipkart.zjsonpatch.DiffFlags;
import com.flipkart.zjsonpatch.JsonDiff;
import com.flipkart.zjsonpatch.JsonPatch;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectorConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.MeSandboxFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Editor bridge members such as loadData, goSave, updateData, createImageElement,
 * replaceImageElement, slideHandler, isLoaded and element are inherited from BaseSlideActivity,
 * and the editor callbacks onJsonData, onPPTXData, onImageData, onPDFData and onHandleAction are
 * overridden here. Subclasses supply the cloud and template steps through the abstract hooks near
 * the end. Implementing OnPermissionDeniedListener lets the picture selector report a refused
 * permission through onDenied.
 */
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements OnPermissionDeniedListener {

    /**
     * Single result listener created in initDatas and passed to every picker launch in
     * goPictureSelector; it routes each chosen file to handleImage.
     */
    private MeOnResultCallbackListener meOnResultCallbackListener;
    /**
     * Values stored in dialogType just before showDialog so that onDialogConfirm knows whether
     * confirm opens the app settings page (AUTHPERMISSION), starts loginClass (DIALOG_LOGIN_TYPE)
     * or closes the activity (NOT_NETWORK_BACK); dialogType returns to -1 when the dialog is
     * confirmed, cancelled or dismissed.
     */
    private static final int AUTHPERMISSION = 1;
    private static final int DIALOG_LOGIN_TYPE = 2;
    private static final int NOT_NETWORK_BACK = 4;
    /**
     * Explanations placed in permissionView over the screen while the system permission prompt for
     * the album or the camera is open.
     */
    private static final String albumHint = "用于读取您的设备上的照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。";
    private static final String cameraHint = "用于拍摄照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。";

    /**
     * Message codes understood by extHandler.handleMessage. Several are posted with a delay, so
     * the handler also works as a timer: DATASAVEING releases the save gate later, DOWNINGBASE64
     * re-polls pending image downloads and TESTINGTEMPLATEPAGEDATA re-checks template readiness.
     */
    private static final int TESTINGLOEDED = 40000;
    private static final int LOEDED = 40001;
    private static final int JSONHANDLEDATA = 40002;
    private static final int DATASAVEING = 40003;
    private static final int DISMISSLOAD = 40004;
    private static final int SAVESUCCESS = 40005;
    private static final int DOWNINGBASE64 = 40006;
    private static final int MKEYDATA = 40007;
    /**
     * Tag given to sendParams so that a successful response becomes an MKEYDATA message and a
     * failed one falls back to getCloudPosData.
     */
    private static final String MKEYDATATAG = "MKEYDATA";
    private static final int TESTINGTEMPLATEPAGEDATA = 40008;
    private static final int LOEDSLIDED = 40009;

    /**
     * Save kinds stored in saveType and savePPTXType. ACTIVE_SAVE, BACK_SAVE and SHARE_SAVE are
     * user-visible: in cloud mode they need a network, they show the loading popup, report
     * failures and persist a detected change. BACKSTAGE_SAVE is started when the app goes to the
     * background. DEFAULT_SAVE means no save is in progress, so an onJsonData call with it is
     * handled as a plain change notification.
     */
    protected static final int ACTIVE_SAVE = 1;
    private static final int DEFAULT_SAVE = 0;
    private static final int BACKSTAGE_SAVE = 2;
    private static final int SHARE_SAVE = 3;
    protected static final int BACK_SAVE = 4;

    /**
     * Shared generator that spreads the polling delays of template page generation:
     * sendTestingTemplatePageData waits 100 to 199 ms and generatePage 400 to 599 ms.
     */
    protected static final Random random = new Random();

    /**
     * Document row and its info row, loaded by docId in initDatas; the document key names every
     * cache file and cloud object of this document and is the key passed to NativeUtils for
     * encrypting and decrypting its cloud data.
     */
    protected NorsavioDoc norsavioDoc;
    protected NorsavioDocInfo norsavioDocInfo;

    /**
     * Outline document of type 7 whose cached markdown feeds setGenerateDatas; non-null only when
     * an outlineId extra was given and found.
     */
    private NorsavioDoc norsavioOutline;
    private long docId;
    private long outlineId;
    protected int templateId;

    /**
     * True when the activity was opened to produce a shareable pptx: the editor starts in preview,
     * LOEDED starts SHARE_SAVE once downloads finish, a finished save opens the share dialog and a
     * failed save closes the activity.
     */
    private Boolean isShare = false;
    private LoadingPopupView loadingPopupView;
    private LoadingIndicatorView loadingIndicatorView;
    private ObjectMapper mapper;
    /**
     * State that the next diff is computed against: the last version known to be stored, which in
     * cloud mode means one with a positive append position.
     */
    private SlideDataBean saveSlideData;
    /**
     * Snapshot handed to the editor at load time: whichever candidate had the newest timestamp.
     */
    private SlideDataBean newSlideData;
    /**
     * Latest editor JSON after normalisation, timestamped in seconds by onJsonData; it becomes
     * saveSlideData once a save succeeds.
     */
    private SlideDataBean timelySlideData;
    /**
     * Snapshot with the furthest known storage state, taken from the saved JSON file, an mkey
     * snapshot or replayed cloud entries; its pos and prev fields track offsets in the cloud diff
     * file.
     */
    private SlideDataBean maxSlideData;
    /**
     * Copy of saveSlideData taken when the document opened and not changed afterwards.
     */
    private SlideDataBean initSlideData;
    /**
     * Pages planned from the outline by setGenerateDatas, in display order; generatePage walks
     * them with templatePageIndex.
     */
    protected List<SlideOutlineBean> listSlideOutlines;
    /**
     * Template page JSON keyed by the getK() and getMk() values of the outline items; the
     * readiness checks in extHandler and generatePage look for those keys here.
     */
    protected Map<String, String> mapSlideOutlines;
    /**
     * Parsed form of saveSlideData's JSON, kept between diffs and cleared by saveHandleSuccess
     * when the baseline changes.
     */
    private JsonNode saveNode;
    /**
     * Raw JSON most recently loaded into or received from the editor; getImgSrcs scans it to
     * collect image data for the pptx export.
     */
    private String timelyJsonData;
    protected Intent intent;
    /**
     * Multiple-permission launcher registered in onCreate; its callback opens the album only when
     * every requested permission is granted.
     */
    private ActivityResultLauncher permissionLauncher;

    protected int dialogType = -1;
    private Class loginClass;
    /**
     * Message object reused by sendParams for each successful response.
     */
    private Message msg;

    /**
     * Folders under the app's private files directory, created by initFilePath: saved exports
     * (pptx, pdf, images), saved JSON files, compressed slide images, image base64 text, cached
     * network images with their temporary download folder, and encrypted base64 images as fetched
     * from the cloud.
     */
    private String basePath;
    private String pptxSavePath;
    private String pdfSavePath;
    private String imageSavePath;
    private String jsonSavePath;
    private String imageSlideBasePath;
    private String imageBase64BasePath;
    private String imageNetworkBasePath;
    private String imageTempNetworkBasePath;

    private String imageAesBase64BasePath;
    /**
     * Element id to data URI for every image whose bytes are known; addImgBase64 keeps the first
     * value stored for an id, and the pptx export reads these values.
     */
    private Map<String, String> mapImgBase64s;
    /**
     * Element id to the original src, an http URL or data URI, of images that arrived with an
     * external source; getHandleJsonData writes these back so saved JSON keeps the original
     * source.
     */
    private Map<String, String> mapImgNetworks;
    /**
     * Upload state per image key: false while uploading, true once stored in the cloud.
     */
    private Map<String, Boolean> mapUpImgBase64s;
    /**
     * Download state per .BASE64 id: false while its encrypted copy is being fetched or decrypted,
     * true once done or replaced by the placeholder PNG. getDowningCount counts the false entries;
     * a concurrent map is used because worker threads and download callbacks write to it.
     */
    private Map<String, Boolean> mapDownImgBase64s = new ConcurrentHashMap<>();
    /**
     * MD5 of a network image URL to every element id waiting on that download, so one download
     * serves all elements that share the URL.
     */
    private Map<String, List<String>> mapImgNetworkIds;
    /**
     * The .BASE64 ids referenced by the latest editor JSON (listImgTimelyIds) and by the saved
     * JSON (listImgSaveIds); testingImgs keeps any image found in either list.
     */
    private List<String> listImgTimelyIds;
    private List<String> listImgSaveIds;
    /**
     * Overlay that explains why a permission is requested; shown just before a request and hidden
     * by hidePermissionView.
     */
    private PermissionView permissionView;

    /**
     * Crop options; goPictureSelector sets their aspect ratio for each launch and reapplies them
     * to cropEngine.
     */
    private UCrop.Options options;
    private UriToFileTransformEngine uriToFileTransformEngine;
    private CompressFileEngine compressFileEngine;
    private ImageCropEngine cropEngine;
    private PictureSelectorStyle selectorStyle;
    private ImageEngine imageEngine;
    /**
     * Highest version number seen among the loaded snapshots; saves write version + 1 into the
     * diff entry and the saved JSON file.
     */
    protected long version = 0;
    private ShareDocView shareDocView;

    private String unionID;
    /**
     * Cloud mode: saves append encrypted diffs to the cloud file and picked images are uploaded.
     * initDatas forces it on when the document has a cloudId; subclasses can set it through
     * setCloud.
     */
    private boolean isCloud = true;
    private boolean isVipUse = false;
    /**
     * Cleared by onDenied so the delayed camera explanation in goPictureSelector does not appear
     * after the request was already refused.
     */
    private Boolean isAuthPermission = true;
    /**
     * isJsonData opens a 20 ms window in onJsonData, isDataSaveing blocks a new goSaveData until
     * DATASAVEING clears it, and isChangeJsonData says the editor content differs from the saved
     * baseline.
     */
    private Boolean isJsonData = false;
    private Boolean isDataSaveing = false;
    private Boolean isChangeJsonData = false;

    /**
     * Set while the JSON half of a save runs; SAVESUCCESS completes the save only when both this
     * and isSaveingDoc are false.
     */
    private Boolean isSaveingJson = false;

    /**
     * isSaveingDoc is set while the pptx export is pending; isSaveBack and isSaveShare remember
     * that a completed save must leave the editor or open the share dialog.
     */
    private Boolean isSaveingDoc = false;
    private Boolean isSaveBack = false;
    private Boolean isSaveShare = false;
    private int saveType = DEFAULT_SAVE;
    private int savePPTXType = DEFAULT_SAVE;

    /**
     * Index into listSlideOutlines of the page being generated.
     */
    private int templatePageIndex = 0;
    /**
     * Title shown in the permission overlay; switched between the camera and album texts before
     * each request.
     */
    private String permissionTitle = "相机权限」使用说明";
    /**
     * Handler bound to the looper of the thread that constructs the activity, which is the main
     * thread, so worker threads post here to touch views and editor state.
     */
    @SuppressLint("HandlerLeak")
    private Handler extHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Posted by nextGeneratePage after the last template page; the inherited
                // loadedData runs once generation has finished.
                case TESTINGLOEDED:
                    loadedData();
                    break;
                // Posted 100 ms after the editor reports the "loaded" action; isLoaded unlocks
                // goSaveData, onJsonData and onPPTXData.
                case LOEDED:
                    isLoaded = true;
                    if (!isShare) {
                        // A freshly generated template document hides the indicator, leaves
                        // preview 100 ms later and asks the editor for its JSON through goSave;
                        // saveType is DEFAULT_SAVE here, so onJsonData stores a draft and flags
                        // the change.
                        if (templateId > 0 && outlineId > 0 && norsavioOutline != null) {
                            hideLoadingIndicator();
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setPreview(false);
                                }
                            }, 100);
                            goSave("json", null);
                        } else {
                            dismissLoading();
                        }
                    } else {
                        // In share mode the save waits until every image download has finished,
                        // re-polling every 50 ms.
                        sendEmptyMessageDelayed(DOWNINGBASE64, 30);
                    }
                    break;
                case JSONHANDLEDATA:
                    isJsonData = false;
                    break;
                case DATASAVEING:
                    isDataSaveing = false;
                    break;
                case DISMISSLOAD:
                    dismissLoading();
                    break;
                case SAVESUCCESS:
                    // Both the JSON and the pptx halves send SAVESUCCESS; only a message that
                    // arrives after both flags are false completes the save.
                    if (!isSaveingDoc && !isSaveingJson) {
                        saveDataSuccess();
                    }
                    break;
                case DOWNINGBASE64:
                    // wait until pending image downloads are done before saving for sharing
                    if (getDowningCount() > 0) {
                        sendEmptyMessageDelayed(DOWNINGBASE64, 50);
                    } else {
                        goSaveData(SHARE_SAVE);
                    }

                    break;
                case MKEYDATA:
                    // msg.obj is the raw snapshot text fetched by getCloudMkeyData; only its
                    // jsonData field is encrypted with the document key, so it is decrypted after
                    // Gson parsing.
                    String json = msg.obj.toString();
                    if (!TextUtils.isEmpty(json)) {
                        SlideDataBean dataBean = new Gson().fromJson(json, SlideDataBean.class);
                        if (dataBean != null && !TextUtils.isEmpty(dataBean.getJsonData())) {
                            dataBean.setJsonData(NativeUtils.aesDecryptData(norsavioDoc.getKey(), dataBean.getJsonData()));
                        }
                        if (dataBean != null) {
                            maxSlideData = dataBean;
                        }
                    }
                    // Runs even for an empty body, so the cloud diff file is always read after the
                    // snapshot attempt, starting from maxSlideData's position.
                    getCloudPosData();
                    break;
                case TESTINGTEMPLATEPAGEDATA:
                    // Proceeds only when the page template (getK) is present and the master
                    // template (getMk) is either unset or present; otherwise this message is
                    // dropped and a later one repeats the check.
                    if (mapSlideOutlines.containsKey(listSlideOutlines.get(templatePageIndex).getK())) {
                        if (TextUtils.isEmpty(listSlideOutlines.get(templatePageIndex).getMk()) || (!TextUtils.isEmpty(listSlideOutlines.get(templatePageIndex).getMk()) && mapSlideOutlines.containsKey(listSlideOutlines.get(templatePageIndex).getMk()))) {
                            // generatePage can queue one check per key for the same page; removing
                            // the rest keeps generatePageData from running twice for one index.
                            removeMessages(TESTINGTEMPLATEPAGEDATA);
                            generatePageData(templatePageIndex);
                            nextGeneratePage();
                        }
                    }
                    break;
                case LOEDSLIDED: {
                    // isLoadSlided is inherited state, set 10 ms after the editor reports the
                    // "loadslided" action.
                    isLoadSlided = true;
                    break;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity-result launcher must be registered while the activity is being created,
        // before it is started, which is why it is done here rather than when the album opens.
        registerForPermission();
    }


    @Override
    protected void initViews() {
        super.initViews();
        // The permission overlay is added to the inherited container once and only toggled
        // afterwards.
        permissionView = new PermissionView(this);
        rlContainer.addView(permissionView);
        permissionView.setVisibility(View.GONE);
        // Spinner popup that back and outside taps cannot close; showLoading and dismissLoading
        // toggle it and showLoading(String) changes its title.
        loadingPopupView = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("加载中...", LoadingPopupView.Style.Spinner);
        shareDocView = new ShareDocView(this);
    }

    /**
     * Builds the pulse indicator used instead of the spinner while a template document is
     * generated; its size limits come from this library's dimension resources.
     */
    private void initIndicatorView(){
        loadingIndicatorView = new LoadingIndicatorView(this);
        loadingIndicatorView.setIndicatorColor(ContextCompat.getColor(this, R.color.white));
        loadingIndicatorView.setIndicator("BallPulseIndicator");
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) getResources().getDimension(cc.norsavio.slideextlib.R.dimen.max_width), (int) getResources().getDimension(cc.norsavio.slideextlib.R.dimen.max_height));
        loadingIndicatorView.setLayoutParams(layoutParams);
        loadingIndicatorView.setMinimumHeight((int) getResources().getDimension(cc.norsavio.slideextlib.R.dimen.min_height));
        loadingIndicatorView.setMinimumWidth((int) getResources().getDimension(cc.norsavio.slideextlib.R.dimen.min_width));
    }

    protected void setUnionID(String unionID) {
        // The old unionID is read before assignment, so the login event is posted only on the
        // change from no user to a user, and only once a document is loaded.
        if (TextUtils.isEmpty(this.unionID) && norsavioDoc != null) {
            sendUserLogin();
        }
        this.unionID = unionID;
        // Re-checks ownership with the new user; a mismatch closes the activity.
        testUserDoc();
    }

    private void sendUserLogin() {
        SlideUserEventMsg eventMsg = new SlideUserEventMsg();
        eventMsg.setType(SlideUserEventMsg.Type.LOGIN);
        EventBus.getDefault().post(eventMsg);
    }

    private void testUserDoc() {
        // Only documents owned by a positive userId are checked, and only once a unionID is known;
        // a missing local user row or one with another unionID shows a toast and finishes.
        if (norsavioDoc != null && !TextUtils.isEmpty(unionID) && norsavioDoc.getUserId() != null && norsavioDoc.getUserId() > 0) {
            NorsavioUser norsavioUser = DaoManager.getInstance(this).findUser(norsavioDoc.getUserId());
            if (norsavioUser == null || !norsavioUser.getUnionID().equals(unionID)) {
                ToastUtils.show(this, "无权操作！");
                finish();
            }
        }
    }

    protected void setCloud(boolean useCloud) {
        isCloud = useCloud;
    }

    protected boolean isCloud() {
        return isCloud;
    }

    protected void setVipUse(boolean vipUse) {
        isVipUse = vipUse;
    }

    protected void setLoginClass(Class loginClass) {
        this.loginClass = loginClass;
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Extras select the mode: docId names the document, outlineId with templateId starts
        // generation from an outline, and isShare starts a save for sharing.
        docId = getIntent().getLongExtra("docId", 0);
        outlineId = getIntent().getLongExtra("outlineId", 0);
        templateId = getIntent().getIntExtra("templateId", 0);
        isShare = getIntent().getBooleanExtra("isShare", false);

        norsavioDoc = DaoManager.getInstance(this).findDoc(docId);
        norsavioDocInfo = DaoManager.getInstance(this).findDocInfo(docId);
        // The document must exist with its info row, have a key and be of type 3; otherwise the
        // activity shows an error and finishes.
        if (norsavioDoc == null || norsavioDocInfo == null || TextUtils.isEmpty(norsavioDoc.getKey()) || norsavioDoc.getType() != 3) {
            errLoadData();
            return;
        }

        testUserDoc();

        // A document already linked to the cloud is handled in cloud mode regardless of any
        // earlier setCloud call.
        if (norsavioDoc.getCloudId() != null && norsavioDoc.getCloudId() > 0) {
            isCloud = true;
        }

        if (outlineId > 0) {
            // An outline id that resolves to a document of another type deletes the new document;
            // an id that is not found leaves norsavioOutline null and disables generation.
            norsavioOutline = DaoManager.getInstance(this).findDoc(outlineId);
            if (norsavioOutline != null && norsavioOutline.getType() != 7) {
                errTemplateLoadData();
                return;
            }
        }
        // Preview mode is used both for share exports and for template generation.
        if (isShare || (templateId > 0 && outlineId > 0 && norsavioOutline != null)) {
            setPreview(true);
        }

        if (templateId > 0 && outlineId > 0 && norsavioOutline != null) {
            // The info row must name the same template and outline as the extras; a mismatch
            // deletes the document through errTemplateLoadData.
            if (norsavioDocInfo.getTemplateId() == null || norsavioDocInfo.getTemplateId() != templateId || norsavioDocInfo.getOutlineId() == null || norsavioDocInfo.getOutlineId() != outlineId) {
                errTemplateLoadData();
                return;
            }
            initIndicatorView();
            setLoadingView(loadingIndicatorView, cc.norsavio.slideextlib.R.drawable.loading_generate_bg, getString(cc.norsavio.slideextlib.R.string.loading_generate), R.color.white);
            showLoadingIndicator();
        } else {
            showLoading();
        }


        // Picker engines and style are built once and reused by every goPictureSelector launch.
        selectorStyle = PictureSelectorConfig.getPictureSelectorStyle(this);

        imageEngine = GlideEngine.createGlideEngine();
        compressFileEngine = new ImageCompressEngine();
        uriToFileTransformEngine = new MeSandboxFileEngine();
        meOnResultCallbackListener = new MeOnResultCallbackListener();

        options = cc.norsavio.slideextlib.pictureconfig.PictureSelectorConfig.getUCropOptions(this, selectorStyle);

        cropEngine = new ImageCropEngine();
        cropEngine.setOptions(options);
        mapper = new ObjectMapper();

        // Must run before FileDownloader.getImpl() is used by the image and font downloads.
        FileDownloader.setup(this);

        // The folders must exist before initJsonData and the image handlers read or write them.
        initFilePath();
        initObsApi();
        // Loading reads files, decrypts data and may start network requests, so it runs off the
        // main thread; the editor is reached later through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (templateId > 0 && outlineId > 0 && norsavioOutline != null) {
                    // A generated document counts as changed so that its content gets stored after
                    // loading.
                    isChangeJsonData = true;
                    getTemplatePageLits();
                } else {
                    initJsonData();
                }
            }
        }).start();
    }

    private void initFilePath() {
        basePath = getFilesDir().getPath();
        pptxSavePath = basePath + "/assets/slide/save/pptx/";
        pdfSavePath = basePath + "/assets/slide/save/pdf/";
        imageSavePath = basePath + "/assets/slide/save/images/";
        jsonSavePath = basePath + "/assets/slide/save/json/";
        imageSlideBasePath = basePath + "/assets/slide/images/compress/";
        imageBase64BasePath = basePath + "/assets/slide/images/base64/";
        imageNetworkBasePath = basePath + "/assets/slide/images/network/";
        imageTempNetworkBasePath = basePath + "/assets/slide/images/network/temp/";

        imageAesBase64BasePath = basePath + "/assets/slide/images/base64/aes/";

        if (!FileUtils.isFolderExist(pptxSavePath)) {
            FileUtils.makeFolder(pptxSavePath);
        }
        if (!FileUtils.isFolderExist(pdfSavePath)) {
            FileUtils.makeFolder(pdfSavePath);
        }
        if (!FileUtils.isFolderExist(imageSavePath)) {
            FileUtils.makeFolder(imageSavePath);
        }
        if (!FileUtils.isFolderExist(jsonSavePath)) {
            FileUtils.makeFolder(jsonSavePath);
        }

        if (!FileUtils.isFolderExist(imageSlideBasePath)) {
            FileUtils.makeFolder(imageSlideBasePath);
        }
        if (!FileUtils.isFolderExist(imageBase64BasePath)) {
            FileUtils.makeFolder(imageBase64BasePath);
        }
        if (!FileUtils.isFolderExist(imageNetworkBasePath)) {
            FileUtils.makeFolder(imageNetworkBasePath);
        }
        if (!FileUtils.isFolderExist(imageTempNetworkBasePath)) {
            FileUtils.makeFolder(imageTempNetworkBasePath);
        }

        if (!FileUtils.isFolderExist(imageAesBase64BasePath)) {
            FileUtils.makeFolder(imageAesBase64BasePath);
        }
    }

    private void initJsonData() {
        // Three local candidates: the disk cache holds the draft that onJsonData writes on every
        // change, <key>.JSON holds the last save, and <mkey>.JSON holds a snapshot whose jsonData
        // is encrypted with the document key.
        String diskLruJson = DiskLruCacheUtils.read(this, norsavioDoc.getKey());
        String saveJsonDataPath = jsonSavePath + norsavioDoc.getKey() + ".JSON";

        SlideDataBean diskLruData = null;
        SlideDataBean saveJsonData = null;

        if (!TextUtils.isEmpty(diskLruJson)) {
            diskLruData = new Gson().fromJson(diskLruJson, SlideDataBean.class);
        }
        if (FileUtils.isFileExist(saveJsonDataPath)) {
            String jsonData = FileUtils.readFile(saveJsonDataPath, "UTF-8").toString();
            if (!TextUtils.isEmpty(jsonData)) {
                saveJsonData = new Gson().fromJson(jsonData, SlideDataBean.class);
            }
        }

        SlideDataBean mkeyData = null;
        if (!TextUtils.isEmpty(norsavioDoc.getMkey())) {
            String mkeyDataPath = jsonSavePath + norsavioDoc.getMkey() + ".JSON";
            if (FileUtils.isFileExist(mkeyDataPath)) {
                String mkeyJsonData = FileUtils.readFile(mkeyDataPath, "UTF-8").toString();
                if (!TextUtils.isEmpty(mkeyJsonData)) {
                    mkeyData = new Gson().fromJson(mkeyJsonData, SlideDataBean.class);
                    if (mkeyData != null && !TextUtils.isEmpty(mkeyData.getJsonData())) {
                        mkeyData.setJsonData(NativeUtils.aesDecryptData(norsavioDoc.getKey(), mkeyData.getJsonData()));
                    }
                }
            }
        }

        // newSlideData ends as the candidate with the newest timestamp; for example draft 100,
        // save 120 and snapshot 110 selects the save, and a tie keeps the earlier candidate.
        if (diskLruData != null) {
            newSlideData = diskLruData;
        }
        // The saved file sets the starting version and is the first choice for maxSlideData.
        if (saveJsonData != null) {
            version = saveJsonData.getVer();
            maxSlideData = saveJsonData;
            if (newSlideData == null || saveJsonData.getTimeStamp() > newSlideData.getTimeStamp()) {
                newSlideData = saveJsonData;
            }
        }
        // The snapshot raises the version when higher; it replaces maxSlideData in cloud mode when
        // its pos is further along the diff file or the saved file has no pos, and outside cloud
        // mode when it is newer.
        if (mkeyData != null) {
            if (mkeyData.getVer() > version) {
                version = mkeyData.getVer();
            }
            if (newSlideData == null || mkeyData.getTimeStamp() > newSlideData.getTimeStamp()) {
                newSlideData = mkeyData;
            }
            if (maxSlideData == null) {
                maxSlideData = mkeyData;
            } else {
                if (isCloud) {
                    if (maxSlideData.getPos() == null || (mkeyData.getPos() != null && mkeyData.getPos() > maxSlideData.getPos())) {
                        maxSlideData = mkeyData;
                    }
                } else {
                    if (mkeyData.getTimeStamp() > maxSlideData.getTimeStamp()) {
                        maxSlideData = mkeyData;
                    }
                }
            }


        }
        // Documents never linked to the cloud load from local data only.
        if (norsavioDoc.getCloudId() == null || norsavioDoc.getCloudId() <= 0) {
            initLocalJsonData();
            return;
        }
        // In cloud mode the subclass hook getCloudDocInfo runs before loading; otherwise it runs
        // only when no local candidate exists.
        if (isCloud) {
            getCloudDocInfo();
            return;
        }
        if (newSlideData == null) {
            getCloudDocInfo();
        } else {
            initLocalJsonData();
        }
    }

    protected void testingDocPos(long pos, String mkey) {
        // Picks how to catch up with the cloud given its pos and snapshot name mkey. In cloud mode
        // the snapshot is fetched when no local pos is known or the local pos is behind pos;
        // otherwise only the tail after the local pos is read. Example: local 500, cloud 800 and
        // an mkey fetch the snapshot, while local 800 reads the tail. Outside cloud mode any mkey
        // is fetched first. Without an mkey the diff file is read directly.
        if (isCloud) {
            if (maxSlideData == null || maxSlideData.getPos() == null) {
                if (!TextUtils.isEmpty(mkey)) {
                    getCloudMkeyData(mkey);
                } else {
                    getCloudPosData();
                }
            } else {
                if (!TextUtils.isEmpty(mkey) && maxSlideData.getPos() < pos) {
                    getCloudMkeyData(mkey);
                } else {
                    getCloudPosData();
                }
            }
        } else {
            if (!TextUtils.isEmpty(mkey)) {
                getCloudMkeyData(mkey);
            } else {
                getCloudPosData();
            }
        }
    }

    private void getCloudMkeyData(String mkey) {
        if (TextUtils.isEmpty(mkey)) {
            return;
        }
        // The backup base URL from the storage token replaces the built-in default when present;
        // the snapshot lives at data.mkey/<unionID>/<mkey>.JSON.
        HuaweiTokenBean huaweiTokenBean = HuaweiObsUtils.getToken(BaseExtSlideActivity.this, "data", false, false);
        String baseUrl = "http://backup-store.example/";
        if (huaweiTokenBean != null && huaweiTokenBean.getBackups() != null && !TextUtils.isEmpty(huaweiTokenBean.getBackups().getBaseUrl())) {
            baseUrl = huaweiTokenBean.getBackups().getBaseUrl();
        }
        String fileUrl = baseUrl + "data.mkey/" + unionID + "/" + mkey + ".JSON";

        // The response comes back through sendParams as an MKEYDATA message; on failure
        // getCloudPosData reads the diff file instead.
        Call call = obsAskService.getFile(fileUrl, new HashMap<>());
        sendParams(call, MKEYDATATAG);
    }


    private void getCloudPosData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread because fetching the storage token may block; without a
                // token the load fails.
                AliOssStsTokenBean aliOssStsTokenBean = DataHandleUtils.getAliOssStsToken(BaseExtSlideActivity.this, "data");
                if (aliOssStsTokenBean == null) {
                    errLoadData();
                    return;
                }
                // The cloud diff file holds encrypted entries appended one after another and
                // separated by commas.
                String filePath = "data.diff/" + unionID + "/" + norsavioDoc.getKey() + ".DIFF";
                // Starting one byte before the known position returns the last byte already held,
                // which tells whether anything was appended: a one-character body means nothing
                // new, and a body with its comma at index 1 means new entries follow. Example:
                // known position 120 requests from 119.
                long position = 0;
                if (maxSlideData != null && maxSlideData.getPos() != null) {
                    position = maxSlideData.getPos();
                }
                long finalPosition = position;
                // download only the part of the diff file after the known position
                AliOssUtils.downRange(BaseExtSlideActivity.this, "data", aliOssStsTokenBean, filePath, position > 0 ? position - 1 : 0, -1, new OSSResultHandleCallback() {
                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        // isHandle stays false for an empty body, an unexpected shape or a read
                        // error, and any of those ends the load with errLoadData.
                        boolean isHandle = false;
                        if (result != null) {
                            try {
                                GetObjectResult getObjectResult = (GetObjectResult) result;
                                if (getObjectResult != null && getObjectResult.getObjectContent() != null) {
                                    InputStream inputStream = getObjectResult.getObjectContent();
                                    byte[] buffer = new byte[2048];
                                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                    int len;
                                    while ((len = inputStream.read(buffer)) != -1) {
                                        outputStream.write(buffer, 0, len);
                                    }
                                    inputStream.close();
                                    byte[] fileData = outputStream.toByteArray();
                                    // The whole range is buffered in memory and decoded with the
                                    // platform default charset.
                                    String dataStrings = new String(fileData);
                                    if (!TextUtils.isEmpty(dataStrings)) {
                                        // Without a known position the body is the whole file and
                                        // is replayed from its first entry.
                                        if (finalPosition == 0) {
                                            isHandle = true;
                                            handleCloudPosData(dataStrings);
                                        } else {
                                            // Only the repeated byte came back, so the local copy
                                            // is current; it is persisted and loaded.
                                            if (dataStrings.length() == 1) {
                                                isHandle = true;
                                                updateMkeyData();
                                                initLocalJsonData();
                                            } else {
                                                if (dataStrings.indexOf(",") == 1) {
                                                    isHandle = true;
                                                    handleCloudPosData(dataStrings);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                                isHandle = false;
                            }
                        }
                        if (!isHandle) {
                            errLoadData();
                        }
                    }

                    @Override
                    public void onFailure(int code, OSSRequest request, Exception e) {
                        // 403 shows a network dialog whose confirm closes the activity; 504 on a
                        // first full read falls back to local data, while 504 on a tail read and
                        // every other code end the load.
                        if (code == 403) {
                            errNotNetworkLoadData();
                        } else if (code == 504) {
                            if (finalPosition == 0) {
                                initLocalJsonData();
                            } else {
                                errLoadData();
                            }
                        } else {
                            errLoadData();
                        }
                    }
                });
            }
        }).start();
    }

    private void handleCloudPosData(String jsonData) {
        // Replays downloaded entries onto maxSlideData; for a tail read the first two characters,
        // the repeated byte and the comma before the new entries, are dropped first.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        long position = 0;
        if (maxSlideData != null && maxSlideData.getPos() != null) {
            position = maxSlideData.getPos();
        }
        if (position > 0) {
            jsonData = jsonData.substring(2);
        }
        if (TextUtils.isEmpty(jsonData)) {
            errLoadData();
            return;
        }

        // getPatchs decrypts the entries and gives each its end offset; getMakePatchs keeps only
        // the chain of entries that leads to the last one.
        List<Map<String, Object>> listPatchs = getPatchs(jsonData);
        listPatchs = getMakePatchs(listPatchs);

        if (listPatchs == null || listPatchs.size() == 0) {
            errLoadData();
            return;
        }

        // Gson reads numbers as doubles, hence the Double.valueOf(...).longValue() conversions.
        // The first kept entry must point back to the known position, which is 0 for a full read.
        long prev = Double.valueOf(listPatchs.get(0).get("p").toString()).longValue();

        if (position == 0 && prev != position) {
            errLoadData();
            return;
        }
        // A tail whose chain does not start at the local position cannot be applied, so the local
        // state is discarded and the whole file is read again from offset 0.
        if (position > 0 && prev != position) {
            maxSlideData = null;
            getCloudPosData();
            return;
        }

        try {
            if (maxSlideData == null) {
                maxSlideData = new SlideDataBean();
            }
            // Position, previous position, version and timestamp all come from the last entry of
            // the chain.
            maxSlideData.setPos(Double.valueOf(listPatchs.get(listPatchs.size() - 1).get("pos").toString()).longValue());
            maxSlideData.setPrev(Double.valueOf(listPatchs.get(listPatchs.size() - 1).get("p").toString()).longValue());
            maxSlideData.setVer(Double.valueOf(listPatchs.get(listPatchs.size() - 1).get("v").toString()).longValue());
            maxSlideData.setTimeStamp(Double.valueOf(listPatchs.get(listPatchs.size() - 1).get("t").toString()).longValue());

            JsonNode patchNode = null;
            // On a full read the first entry's d holds the whole slide array rather than a patch;
            // it must be a JSON array with at least one item carrying id or elements, and it
            // becomes the base for the remaining entries.
            if (position == 0) {
                if (!listPatchs.get(0).containsKey("d")) {
                    errLoadData();
                    return;
                }
                String docJsonData = listPatchs.get(0).get("d").toString();
                patchNode = mapper.readTree(docJsonData);

                if (patchNode == null) {
                    errLoadData();
                    return;
                }
                if (!patchNode.isArray()) {
                    errLoadData();
                    return;
                }
                boolean isData = false;
                for (JsonNode jsonNode : patchNode) {
                    if (jsonNode.has("id") || jsonNode.has("elements")) {
                        isData = true;
                        break;
                    }
                }
                if (!isData) {
                    errLoadData();
                    return;
                }
                listPatchs.remove(0);
            } else {
                // On a tail read the base is the JSON already held in maxSlideData.
                patchNode = mapper.readTree(maxSlideData.getJsonData());
            }

            if (listPatchs.size() > 0) {
                for (Map<String, Object> map : listPatchs) {
                    if (map == null) {
                        continue;
                    }
                    if (!map.containsKey("d")) {
                        continue;
                    }
                    // Each later entry's d is a JSON Patch document applied in chain order;
                    // entries without d are skipped.
                    patchNode = JsonPatch.apply(mapper.readTree(map.get("d").toString()), patchNode);
                }
            }
            // The result is stored in the <key>.JSON file and on the document row before loading
            // continues.
            maxSlideData.setJsonData(patchNode.toString());
            updateMkeyData();
            initLocalJsonData();
        } catch (JsonProcessingException e) {
            errLoadData();
        }
    }

    // splits the encrypted diff file into patches and records the end position of each
    private List<Map<String, Object>> getPatchs(String jsonData) {
        // Offsets start from the known position so that each recorded pos is an absolute offset in
        // the cloud file.
        List<Map<String, Object>> listPatchs = new ArrayList<>();
        long position = 0;
        if (maxSlideData != null && maxSlideData.getPos() != null) {
            position = maxSlideData.getPos();
        }
        String[] patchs = jsonData.split(",");
        if (patchs != null && patchs.length > 0) {
            for (String patch : patchs) {
                if (!TextUtils.isEmpty(patch)) {
                    // Each entry advances the offset by its length plus one for the comma before
                    // it, except the very first entry of the file. Example from offset 0 with
                    // "AAA,BB": 0+3 = 3, then 3+2+1 = 6. From offset 120 with tail "CC": 120+2+1 =
                    // 123.
                    long len = patch.length();
                    Map<String, Object> map = null;
                    try {
                        String dataJson = NativeUtils.aesDecryptData(norsavioDoc.getKey(), patch);
                        map = new Gson().fromJson(dataJson, Map.class);
                    } catch (Exception ignored) {

                    }
                    // The offset advances even when decryption or parsing fails, so later entries
                    // keep correct positions; the failed entry is left out of the list.
                    position += len + (position > 0 ? 1 : 0);
                    if (map != null) {
                        map.put("pos", position);
                        listPatchs.add(map);
                    }
                }
            }
        }
        return listPatchs;
    }

    // follows the chain of "p" (previous position) links backwards from the last patch
    private List<Map<String, Object>> getMakePatchs(List<Map<String, Object>> listPatchs) {
        List<Map<String, Object>> listMakePatchs = new ArrayList<>();
        if (listPatchs == null || listPatchs.size() == 0) {
            return listMakePatchs;
        }
        // The chain is built backwards from the last entry: the nearest earlier entry whose pos
        // equals the current entry's p is prepended and becomes current. Example: A(pos 3, p 0),
        // B(pos 6, p 3), C(pos 9, p 3) gives [A, C], since nothing on the path back from C points
        // to B.
        int maxIndex = listPatchs.size() - 1;
        listMakePatchs.add(listPatchs.get(maxIndex));
        for (int i = maxIndex; i >= 0; i--) {
            Map<String, Object> map = listPatchs.get(i);
            if (map == null) {
                continue;
            }
            if (!map.containsKey("p")) {
                continue;
            }
            long prev = Double.valueOf(map.get("p").toString()).longValue();
            boolean isExit = false;
            for (int j = i - 1; j >= 0; j--) {
                Map<String, Object> map2 = listPatchs.get(j);
                if (map2 == null) {
                    continue;
                }
                if (!map2.containsKey("pos")) {
                    continue;
                }
                long pos = Double.valueOf(map2.get("pos").toString()).longValue();
                if (pos == prev) {
                    listMakePatchs.add(0, map2);
                    // Setting i to j + 1 lets the loop's decrement continue from the matched
                    // entry.
                    i = j + 1;
                    isExit = true;
                    break;
                }
            }
            // Without a predecessor in the list the chain ends; handleCloudPosData then checks its
            // first entry against the known position.
            if (!isExit) {
                return listMakePatchs;
            }
        }
        return listMakePatchs;
    }

    /**
     * Stores the replayed state as the local save file, replacing any older file, and records its
     * prev and pos on the document row.
     */
    private void updateMkeyData() {
        if (maxSlideData == null) {
            return;
        }
        String saveJsonDataPath = jsonSavePath + norsavioDoc.getKey() + ".JSON";
        if (FileUtils.isFileExist(saveJsonDataPath)) {
            FileUtils.deleteFile(saveJsonDataPath);
        }
        FileUtils.writeFile(saveJsonDataPath, new Gson().toJson(maxSlideData), false);
        DaoManager.getInstance(this).updateDocPosition(docId, maxSlideData.getPrev(), maxSlideData.getPos());
    }

    private void initLocalJsonData() {
        // In cloud mode only a state with a positive append position counts as stored, so only
        // then does it become the diff baseline; outside cloud mode maxSlideData always does.
        if (maxSlideData != null) {
            if (isCloud) {
                if (maxSlideData.getPos() != null && maxSlideData.getPos() > 0) {
                    saveSlideData = copySlideData(maxSlideData);
                }
            } else {
                saveSlideData = copySlideData(maxSlideData);
            }

            // A newer stored state wins over the draft, and the row's local status is set to
            // false.
            if (newSlideData == null || maxSlideData.getTimeStamp() > newSlideData.getTimeStamp()) {
                newSlideData = maxSlideData;
                DaoManager.getInstance(this).updateLocalSatus(docId, false);
            }
        }
        // A row whose saved status is false still has unsaved changes, so the next save must write
        // them.
        if (!norsavioDoc.getStatus()) {
            isChangeJsonData = true;
        }
        if (saveSlideData != null) {
            if (!TextUtils.isEmpty(saveSlideData.getJsonData())) {
                // The baseline is normalised with getHandleJsonData, as onJsonData does with
                // editor output, so diffs compare JSON of the same shape.
                saveSlideData.setJsonData(getHandleJsonData(saveSlideData.getJsonData(), false));
            }
            initSlideData = copySlideData(saveSlideData);
        }
        if (newSlideData != null && !TextUtils.isEmpty(newSlideData.getJsonData())) {
            // The editor copy gets displayable image sources from getInitJsonData.
            newSlideData.setJsonData(getInitJsonData(newSlideData.getJsonData()));
        }
        loadJsonData();
    }

    /**
     * Field-by-field copy, so later setJsonData calls on the copy do not change the source object;
     * returns null for null.
     */
    private SlideDataBean copySlideData(SlideDataBean slideDataBean) {
        if (slideDataBean == null) {
            return null;
        }
        SlideDataBean newSlideDataBean = new SlideDataBean();
        newSlideDataBean.setJsonData(slideDataBean.getJsonData());
        newSlideDataBean.setTimeStamp(slideDataBean.getTimeStamp());
        newSlideDataBean.setVer(slideDataBean.getVer());
        newSlideDataBean.setPrev(slideDataBean.getPrev());
        newSlideDataBean.setPos(slideDataBean.getPos());
        return newSlideDataBean;
    }

    /**
     * Copies the list so that clearing listImgTimelyIds in getHandleJsonData later does not change
     * the saved ids.
     */
    private List copyList(List<String> listData) {
        if (listData == null) {
            return null;
        }
        List list = new ArrayList();
        for (int i = 0, size = listData.size(); i < size; i++) {
            list.add(listData.get(i));
        }
        return list;
    }

    /**
     * Turns stored slide JSON into JSON the editor can show by rewriting the src of image elements
     * and removing images that cannot be shown; other elements and pages pass through unchanged,
     * and any JSON error returns an empty string.
     */
    private String getInitJsonData(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return "";
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            StringBuilder jsonBuilder = new StringBuilder();
            jsonBuilder.append("[");
            if (jsonArray.length() > 0) {
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject itemJson = jsonArray.getJSONObject(i);
                    if (itemJson != null && itemJson.has("elements")) {
                        JSONArray elementArray = itemJson.getJSONArray("elements");
                        if (elementArray != null && elementArray.length() > 0) {
                            for (int j = 0, length = elementArray.length(); j < length; j++) {
                                JSONObject eleItemJson = elementArray.getJSONObject(j);
                                if (eleItemJson == null) {
                                    continue;
                                }
                                if (!eleItemJson.has("type")) {
                                    continue;
                                }
                                if (TextUtils.isEmpty(eleItemJson.getString("type"))) {
                                    continue;
                                }
                                if (!eleItemJson.getString("type").equals("image")) {
                                    continue;
                                }
                                String id = "";
                                String src = "";
                                if (eleItemJson.has("id")) {
                                    id = eleItemJson.getString("id");
                                }
                                if (eleItemJson.has("src")) {
                                    src = eleItemJson.getString("src");
                                }
                                boolean isRemove = false;
                                // A .BASE64 id refers to a stored image: one still showing the
                                // loading placeholder is dropped, the rest point at the local
                                // compressed file or, while that file is being fetched, at the
                                // exit placeholder image until updateImageData swaps it.
                                if (!TextUtils.isEmpty(id)) {
                                    if (id.endsWith(".BASE64")) {
                                        if (!TextUtils.isEmpty(src) && src.equals("http://static.example/icon/loading_transparent.png")) {
                                            isRemove = true;
                                        } else {
                                            String resultSrc = handleSaveSlideImg(id);
                                            if (!TextUtils.isEmpty(resultSrc)) {
                                                if (resultSrc.equals(id)) {
                                                    resultSrc = "http://static.example/icon/loading_exit_transparent.png";
                                                }
                                                eleItemJson.put("src", resultSrc);
                                            }
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(src)) {
                                            // Inline data URIs are written to a cache file and
                                            // shown from there, with the original kept in
                                            // mapImgNetworks; malformed ones are removed.
                                            if (src.toLowerCase().trim().startsWith("data:image/")) {
                                                String resultSrc = handleSaveImgBase64(id, src);
                                                if (!TextUtils.isEmpty(resultSrc)) {
                                                    addImgNetworks(id, src);
                                                    eleItemJson.put("src", resultSrc);
                                                } else {
                                                    isRemove = true;
                                                }
                                            } else {
                                                // http and https images show the cached copy when it
                                                // exists; otherwise a download starts and the exit
                                                // placeholder is shown meanwhile. The original URL
                                                // is remembered either way.
                                                if (src.toLowerCase().trim().startsWith("http://") || src.toLowerCase().trim().startsWith("https://")) {
                                                    String resultSrc = handleSaveNetworkImg(id, src);
                                                    if (!TextUtils.isEmpty(resultSrc)) {
                                                        addImgNetworks(id, src);
                                                        if (resultSrc.equals(src)) {
                                                            resultSrc = "http://static.example/icon/loading_exit_transparent.png";
                                                        }
                                                        eleItemJson.put("src", resultSrc);
                                                    }
                                                } else {
                                                    // Paths inside the app folder stay only while the
                                                    // file exists; blob: and any other source are
                                                    // removed.
                                                    if (src.trim().startsWith(basePath)) {
                                                        if (!FileUtils.isFileExist(src)) {
                                                            isRemove = true;
                                                        }
                                                    } else {
                                                        if (src.toLowerCase().trim().startsWith("blob:")) {
                                                            isRemove = true;
                                                        } else {
                                                            isRemove = true;
                                                        }
                                                    }
                                                }


                                            }
                                        } else {
                                            isRemove = true;
                                        }
                                    }
                                } else {
                                    isRemove = true;
                                }
                                // Removing shifts the later elements down, so the index and bound
                                // step back to visit the element that moved into this slot.
                                if (isRemove) {
                                    elementArray.remove(j);
                                    j--;
                                    length--;
                                }

                            }
                        }
                    }
                    jsonBuilder.append(itemJson.toString());
                    if (i < size - 1) {
                        jsonBuilder.append(",");
                    }
                }
            }
            jsonBuilder.append("]");
            return jsonBuilder.toString();
        } catch (JSONException ignored) {

        }
        return "";
    }

    private String handleSaveSlideImg(String base64ImgName) {
        // Resolves a .BASE64 id to a local image path, trying in order the compressed file
        // (creating its base64 text if missing), the stored base64 text decoded into that file,
        // then the encrypted cloud copy. Returns the path when it is available now, or the id
        // itself to tell getInitJsonData that a fetch is pending.
        if (TextUtils.isEmpty(base64ImgName)) {
            return base64ImgName;
        }
        String imgKey = base64ImgName.replace(".BASE64", "");
        String imgPath = imageSlideBasePath + imgKey;
        String imgBase64 = getImgBase64(imgKey);
        if (!TextUtils.isEmpty(imgBase64)) {
            addImgBase64(base64ImgName, imgBase64);
        }
        if (FileUtils.isFileExist(imgPath)) {
            if (TextUtils.isEmpty(imgBase64)) {
                imgToBase64(imgPath, imgKey);
            }
            return imgPath;
        }

        if (!TextUtils.isEmpty(imgBase64)) {
            try {
                String[] base64s = imgBase64.split(",");
                // Index 1 is the payload after the data URI head; a malformed string throws and
                // falls through to the cloud copy.
                byte[] buf = Base64.decode(base64s[1], Base64.DEFAULT);
                FileOutputStream fos = new FileOutputStream(new File(imgPath));
                fos.write(buf);
                fos.close();
                return imgPath;
            } catch (Exception e) {
            }
        }


        String aesImgBase64Path = imageAesBase64BasePath + base64ImgName;
        // Marked pending before the fetch starts, so getDowningCount delays saves until it
        // completes.
        addDownImgBase64(base64ImgName, false);
        if (FileUtils.isFileExist(aesImgBase64Path)) {
            // A previously downloaded encrypted copy is decrypted locally instead of being
            // downloaded again.
            handleImgBase64(aesImgBase64Path, base64ImgName);
        } else {
            goDownBase64Img(base64ImgName);
        }

        return base64ImgName;
    }

    private void goDownBase64Img(String base64ImgName) {
        // Fetches the encrypted base64 file of one image into imageAesBase64BasePath; the task tag
        // carries the id back to imgBase64DownloadListener.
        if (TextUtils.isEmpty(base64ImgName)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean aliOssStsTokenBean = DataHandleUtils.getAliOssStsToken(BaseExtSlideActivity.this, "img.base64");
                // Without a storage token the image gets a fixed inline PNG and is marked
                // finished, so saves do not wait for it.
                if (aliOssStsTokenBean == null) {
                    addImgBase64(base64ImgName, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    addDownImgBase64(base64ImgName, true);
                    return;
                }
                String imageUrl = aliOssStsTokenBean.getBaseUrl() + "img.base64/" + unionID + "/" + norsavioDoc.getKey() + "/" + base64ImgName;
                String filePath = imageAesBase64BasePath + base64ImgName;
                // Accept-Encoding identity asks the server to send the bytes without content
                // compression.
                FileDownloader.getImpl().create(imageUrl).addHeader("Accept-Encoding", "identity").setPath(filePath).setTag(base64ImgName).setListener(imgBase64DownloadListener).start();
            }
        }).start();
    }


    /**
     * Success decrypts the downloaded file and an error stores the fixed placeholder PNG; both
     * paths mark the id finished.
     */
    private FileDownloadSampleListener imgBase64DownloadListener = new FileDownloadSampleListener() {
        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            handleDownImgBase64(task, false);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            handleDownImgBase64(task, true);
        }
    };

    private void handleDownImgBase64(BaseDownloadTask task, Boolean isError) {
        if (task == null || task.getTag() == null) {
            return;
        }
        try {
            String base64ImgName = task.getTag().toString();
            String aesImgBase64Path = task.getPath();
            if (!TextUtils.isEmpty(base64ImgName)) {
                if (!isError) {
                    handleImgBase64(aesImgBase64Path, base64ImgName);
                } else {
                    addImgBase64(base64ImgName, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                }
                addDownImgBase64(base64ImgName, true);
            }
        } catch (Exception e) {
        }
    }

    private void handleImgBase64(String aesImgBase64Path, String base64ImgName) {
        // The file holds the data URI head in clear text followed by the payload encrypted with
        // the document key. On a worker thread the plain data URI is rebuilt, stored in the map
        // and the base64 folder, the decoded image is written to imageSlideBasePath and the editor
        // element is pointed at it.
        if (TextUtils.isEmpty(aesImgBase64Path) || !FileUtils.isFileExist(aesImgBase64Path) || TextUtils.isEmpty(base64ImgName)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imgBase64 = FileUtils.readFile(aesImgBase64Path, "UTF-8").toString();
                int index = imgBase64.indexOf(",");
                if (index > -1) {
                    String base64Str = imgBase64.substring(0, index + 1);
                    String aesStr = imgBase64.substring(index + 1);
                    if (!TextUtils.isEmpty(aesStr)) {
                        String base64Data = NativeUtils.aesDecryptData(norsavioDoc.getKey(), aesStr);
                        if (!TextUtils.isEmpty(base64Data)) {
                            addImgBase64(base64ImgName, base64Str + base64Data);

                            String cachePath = imageSlideBasePath + base64ImgName.replace(".BASE64", "");
                            FileUtils.writeFile(imageBase64BasePath + base64ImgName, base64Str + base64Data, false);
                            try {

                                byte[] buf = Base64.decode(base64Data, Base64.DEFAULT);
                                FileOutputStream fos = new FileOutputStream(new File(cachePath));
                                fos.write(buf);
                                fos.close();

                                updateImageData(base64ImgName, cachePath);
                            } catch (Exception e) {
                            }
                        } else {
                            // A payload that cannot be decrypted leaves the placeholder PNG
                            // instead.
                            addImgBase64(base64ImgName, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                        }
                    }
                }
                // Marks the id finished whether or not decryption succeeded.
                addDownImgBase64(base64ImgName, true);
            }
        }).start();
    }

    private String handleSaveNetworkImg(String base64ImgName, String base64Img) {
        // Looks up the cached copy of a network image by the MD5 of its URL plus the suffix from
        // ImgUtils.getImgPrefix. Returns the cached path when it exists, or the URL itself after
        // starting a download, to signal that the image is not local yet.
        if (TextUtils.isEmpty(base64Img)) {
            return base64Img;
        }
        String cachePath;
        String cacheFileName = MD5Utils.stringToMD5(base64Img);
        String fileHouZhui = ImgUtils.getImgPrefix(base64Img);
        cachePath = imageNetworkBasePath + cacheFileName + fileHouZhui;

        if (FileUtils.isFileExist(cachePath)) {

            // Stored base64 text for the cached file is reused when present; otherwise it is
            // generated from the file and registered under the element id.
            String imgBase64 = getImgBase64(cacheFileName);
            if (!TextUtils.isEmpty(imgBase64)) {
                addImgBase64(base64ImgName, imgBase64);
            } else {
                imgToBase64(cachePath, cacheFileName, base64ImgName);
            }
            return cachePath;
        }
        goDownNetworkImg(base64ImgName, base64Img);
        return base64Img;
    }

    private void goDownNetworkImg(String base64ImgName, String base64Img) {
        String tempCacheFileName;
        String cacheFileName;
        String tempCachePath;

        if (TextUtils.isEmpty(base64Img)) {
            return;
        }
        cacheFileName = MD5Utils.stringToMD5(base64Img);
        String tempFileHouZhui = ImgUtils.getImgPrefix(base64Img);
        tempCacheFileName = cacheFileName + tempFileHouZhui;
        tempCachePath = imageTempNetworkBasePath + tempCacheFileName;
        // Only the first element id for a URL starts a download; later ids are added to
        // mapImgNetworkIds and updated when that download completes.
        boolean isDown = false;
        if (mapImgNetworkIds == null || !mapImgNetworkIds.containsKey(cacheFileName)) {
            isDown = true;
        }
        addImgNetworkId(cacheFileName, base64ImgName);
        if (isDown) {
            // The file downloads into the temporary folder and is moved to the cache path only
            // after completion.
            FileDownloader.getImpl().create(base64Img).addHeader("Accept-Encoding", "identity").setPath(tempCachePath).setTag(base64ImgName).setListener(imgDownloadListener).start();
        }
    }

    private FileDownloadSampleListener imgDownloadListener = new FileDownloadSampleListener() {
        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            handleDownNetworkImg(task, false);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            handleDownNetworkImg(task, true);
        }
    };

    private void handleDownNetworkImg(BaseDownloadTask task, Boolean isError) {
        // On success the file moves to the cache path unless one is already there, its base64 is
        // produced under the tag's id, and every element waiting on this URL is repointed and
        // given the same base64. On error only the tag's id gets the placeholder PNG.
        if (task == null || task.getTag() == null) {
            return;
        }
        try {
            String base64ImgName = task.getTag().toString();
            String base64Img = task.getUrl();
            String tempCachePath = task.getPath();

            String cacheFileName;
            if (!TextUtils.isEmpty(base64ImgName)) {
                if (!isError) {
                    cacheFileName = MD5Utils.stringToMD5(base64Img);
                    String fileHouZhui = ImgUtils.getImgPrefix(task.getUrl());
                    String cachePath = imageNetworkBasePath + cacheFileName + fileHouZhui;
                    if (!FileUtils.isFileExist(cachePath)) {
                        FileUtils.moveFile(tempCachePath, cachePath);
                    }
                    imgToBase64(cachePath, cacheFileName, base64ImgName);
                    List<String> listImgNetworkIds = mapImgNetworkIds.get(cacheFileName);
                    if (listImgNetworkIds != null && listImgNetworkIds.size() > 0) {
                        String imgBase64 = mapImgBase64s.get(base64ImgName);
                        for (String id : listImgNetworkIds) {
                            updateImageData(id, cachePath);
                            addImgBase64(id, imgBase64);
                        }
                    }
                } else {
                    addImgBase64(base64ImgName, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                }
            }
        } catch (Exception e) {
        }
    }

    private String handleSaveImgBase64(String base64ImgName, String base64Img) {
        // Registers an inline data URI under the element id and stores it as a file; returns the
        // file path, the normalised data URI when writing fails, or null or empty when it is
        // malformed.
        String aesImgBase64 = getNormalImgBase64(base64Img);
        if (TextUtils.isEmpty(aesImgBase64)) {
            return aesImgBase64;
        }
        addImgBase64(base64ImgName, aesImgBase64);

        String cachePath = goSaveImgBase64(aesImgBase64);
        if (!TextUtils.isEmpty(cachePath)) {
            return cachePath;
        }
        return aesImgBase64;
    }

    private String goSaveImgBase64(String imgBase64) {
        // Caches an inline image under the MD5 of the data URI: the text goes to the base64 folder
        // and the decoded bytes to the network image folder, with a suffix from
        // ImgUtils.getImgBase64Prefix. An existing file is reused, so identical images share one
        // file.
        if (TextUtils.isEmpty(imgBase64)) {
            return null;
        }

        String cacheFileName = MD5Utils.stringToMD5(imgBase64);
        String fileHouZhui = ImgUtils.getImgBase64Prefix(imgBase64);
        String cachePath = imageNetworkBasePath + cacheFileName + fileHouZhui;
        if (FileUtils.isFileExist(cachePath)) {
            return cachePath;
        }
        FileUtils.writeFile(imageBase64BasePath + cacheFileName + ".BASE64", imgBase64, false);
        try {
            String[] base64s = imgBase64.split(",");
            byte[] buf = Base64.decode(base64s[1], Base64.DEFAULT);
            FileOutputStream fos = new FileOutputStream(new File(cachePath));
            fos.write(buf);
            fos.close();
            return cachePath;
        } catch (Exception ignored) {
        }
        return null;
    }

    private String getNormalImgBase64(String base64Img) {
        // Normalises an image data string: a bare payload or one with an empty head gets a JPEG
        // data URI head, a head and payload pair is kept, and anything with more than one comma
        // yields null. Example: ",AAAA" becomes "data:image/jpeg;base64,AAAA".
        if (TextUtils.isEmpty(base64Img)) {
            return base64Img;
        }
        String newBase64Img = base64Img;
        String[] base64Imgs = base64Img.split(",");
        if (base64Imgs.length == 1) {
            newBase64Img = "data:image/jpeg;base64," + base64Img;
        } else {
            if (base64Imgs.length == 2) {
                if (TextUtils.isEmpty(base64Imgs[0])) {
                    newBase64Img = "data:image/jpeg;base64," + base64Imgs[1];
                }
            } else {
                newBase64Img = null;
            }
        }
        return newBase64Img;
    }

    private void loadJsonData() {
        // The editor call runs on the main thread; with no snapshot only the title is passed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> param = new HashMap<>();
                param.put("title", norsavioDoc.getName());
                if (newSlideData != null) {
                    param.put("data", newSlideData.getJsonData());
                    timelyJsonData = newSlideData.getJsonData();
                }
                loadData("json", param);
            }
        });
    }

    private void updateImageData(String id, String imgPath) {
        // Points an editor image element at a local file; callers run on worker threads, so the
        // update is posted to extHandler and runs 50 ms later on the main thread.
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("key", "src");
        param.put("data", imgPath);
        extHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateData("image", param);
            }
        }, 50);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // ProcessLifecycleOwner reports onStop when the whole app goes to the background, not when
        // this activity alone stops; the observer is removed in onDestroy.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    protected void goFontDownloader(List<String> listFont) {
        // Downloads report to fileDownloadSampleListener, which installs only tasks whose tag
        // starts with FONT:.
        FontDownLoader.goFontDownloader(listFont, this, fileDownloadSampleListener);
    }

    private FileDownloadSampleListener fileDownloadSampleListener = new FileDownloadSampleListener() {
        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            if (task == null || task.getTag() == null) {
                return;
            }
            try {
                String key = task.getTag().toString();
                if (!TextUtils.isEmpty(key) && key.startsWith("FONT:") && !TextUtils.isEmpty(task.getPath())) {
                    handleDownFont(task.getPath());
                }
            } catch (Exception e) {

            }
        }
    };

    private void handleDownFont(String fontPath) {
        // Moves a downloaded font into the inherited fontBasePath, replacing a file of the same
        // name; a path without a folder part is ignored.
        if (TextUtils.isEmpty(fontPath)) {
            return;
        }
        if (!FileUtils.isFolderExist(fontBasePath)) {
            FileUtils.makeFolder(fontBasePath);
        }
        int index = fontPath.lastIndexOf("/");
        if (index <= 0) {
            return;
        }
        String fontName = fontPath.substring(index + 1);
        String fontDocPath = fontBasePath + fontName;
        if (FileUtils.isFileExist(fontDocPath)) {
            FileUtils.deleteFile(fontDocPath);
        }
        // The download is deleted and fonts reloaded only when the copy succeeded.
        if (FileUtils.copyFile(fontPath, fontDocPath)) {
            FileUtils.deleteFile(fontPath);
            loadLocalFonts();
        }
    }


    @Override
    public void selectImageAlbum() {
        // In cloud mode picked images are uploaded under the user's id, so the album needs a
        // logged-in user; the dialog's confirm starts loginClass.
        if (isCloud && TextUtils.isEmpty(unionID)) {
            dialogType = DIALOG_LOGIN_TYPE;
            showDialog("登录提醒", "您未登录，请登录使用相册", "取消", "去登录", Color.parseColor("#282828"), false);
            return;
        }
        // With both storage permissions already granted the picker opens at once; otherwise the
        // overlay explains the request and the launcher callback opens the picker when all are
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            goPictureSelector(PictureEnum.ALBUM);
            return;
        }
        if (permissionLauncher != null) {
            NavigationStatusUtils.setNavigationStatusColor(this, "#70000000");
            permissionTitle = "相册权限」使用说明";
            permissionView.setPermissionContent(permissionTitle, albumHint);
            permissionView.setVisibility(View.VISIBLE);
            permissionLauncher.launch(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }

    @Override
    public void selectImageCamera() {
        if (isCloud && TextUtils.isEmpty(unionID)) {
            dialogType = DIALOG_LOGIN_TYPE;
            showDialog("登录提醒", "您未登录，请登录使用拍照", "取消", "去登录", Color.parseColor("#282828"), false);
            return;
        }
        // No permission check here: the picker requests the camera permission itself and reports a
        // refusal through onDenied.
        goPictureSelector(PictureEnum.CAMERA);
    }


    @Override
    public void onHandleAction(String actionText) {
        if (TextUtils.isEmpty(actionText)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (actionText.equals("preview")) {
                    goSaveData(BACK_SAVE);
                } else if (actionText.equals("back")) {
                    if (!isChangeJsonData && norsavioDoc.getLocalStatus()) {
                        finish();
                    } else {
                        goSaveData(BACK_SAVE);
                    }
                } else if (actionText.equals("loaded")) {
                    // The 100 ms delay lets the editor settle before LOEDED marks the document
                    // loaded.
                    extHandler.sendEmptyMessageDelayed(LOEDED, 100);
                } else if (actionText.equals("loadslided")) {
                    extHandler.sendEmptyMessageDelayed(LOEDSLIDED, 10);
                } else if (actionText.equals("more")) {
                }
            }
        });
    }

    protected void goSaveData(int type) {
        // Starts a save of the given kind: the editor is asked for its JSON at once and, when
        // needed, for a pptx export after a delay. Nothing happens before the editor has loaded.
        if (!isLoaded) {
            return;
        }
        // A cloud-mode document not yet created in the cloud is created instead of saved: without
        // a user the login dialog appears, its cancel button labelled so that a BACK_SAVE can
        // abandon the document; template documents without an order and without VIP use go to
        // goApplyTemplate, others to goCreateCloudDoc. Nothing is saved by this call.
        if (isCloud() && (type == BACK_SAVE || type == ACTIVE_SAVE || type == SHARE_SAVE)) {
            if (!NetworkUtils.isNetworkState(this)) {
                showDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true);
                return;
            }
            if (norsavioDoc.getCloudId() == null || norsavioDoc.getCloudId() == 0) {
                if (TextUtils.isEmpty(unionID)) {
                    dialogType = DIALOG_LOGIN_TYPE;
                    showDialog("登录提醒", "您未登录，请登录进行保存", type == BACK_SAVE ? "放弃" : "取消", "去登录", Color.parseColor("#282828"), false);
                } else {
                    if (!isVipUse && norsavioDocInfo.getTemplateId() != null && norsavioDocInfo.getTemplateId() > 0 && (norsavioDocInfo.getOrderId() == null || norsavioDocInfo.getOrderId() == 0)) {
                        goApplyTemplate(type);
                    } else {
                        goCreateCloudDoc(type);
                    }
                }
                return;
            }
        }
        // One save at a time; DATASAVEING clears the gate after success, failure or the 3 s
        // fallback.
        if (isDataSaveing) {
            return;
        }
        isDataSaveing = true;
        if (type == BACK_SAVE || type == ACTIVE_SAVE || type == SHARE_SAVE) {
            if (loadingPopupView != null && loadingPopupView.isDismiss()) {
                showLoading("保存中...");
            }
        }

        savePPTXType = DEFAULT_SAVE;
        isSaveingDoc = false;
        isSaveBack = false;
        isSaveShare = false;

        // count sets the pptx export delay at 50 ms per pending download; 3 pending downloads wait
        // 150 ms.
        int count = getDowningCount();
        saveType = type;

        String pptxPath = pptxSavePath + norsavioDoc.getName() + ".pptx";
        // The pptx counts as stale when the content changed, the row's local status is false or
        // the file is missing.
        if (isChangeJsonData || !norsavioDoc.getLocalStatus() || !FileUtils.isFileExist(pptxPath)) {
            if (norsavioDoc.getLocalStatus()) {
                DaoManager.getInstance(BaseExtSlideActivity.this).updateLocalSatus(docId, false);
            }
            isSaveingDoc = true;
        }

        // give pending image downloads time to finish before exporting the pptx
        extHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isChangeJsonData || !norsavioDoc.getLocalStatus()) {
                    // mapData gives the exporter image data it cannot read from the sources: both
                    // placeholder URLs map to the fixed PNG, and each image id from getImgSrcs
                    // maps to its data URI or, failing that, to its original source.
                    Map<String, String> mapData = new HashMap<>();

                    mapData.put("http://static.example/icon/loading_transparent.png", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    mapData.put("http://static.example/icon/loading_exit_transparent.png", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    if (!TextUtils.isEmpty(timelyJsonData)) {
                        List<String> listImgSrcs = getImgSrcs();
                        if (listImgSrcs.size() > 0) {
                            for (String base64ImgName : listImgSrcs) {
                                if (!TextUtils.isEmpty(base64ImgName)) {
                                    if (mapImgBase64s != null && mapImgBase64s.containsKey(base64ImgName)) {
                                        mapData.put(base64ImgName, mapImgBase64s.get(base64ImgName));
                                    } else if (mapImgNetworks != null && mapImgNetworks.containsKey(base64ImgName)) {
                                        mapData.put(base64ImgName, mapImgNetworks.get(base64ImgName));
                                    }
                                }
                            }
                        }
                    }

                    savePPTXType = type;
                    isSaveingDoc = true;
                    goSave("pptx", mapData);
                }
            }
        }, count * 50);

        // The JSON half starts immediately; its result reaches onJsonData with saveType already
        // set.
        isSaveingJson = true;
        goSave("json", null);
        // Fallback release of the save gate in case neither callback clears it first.
        extHandler.sendEmptyMessageDelayed(DATASAVEING, 3000);
    }

    private int getDowningCount() {
        // Counts images whose encrypted copy is still being fetched or decrypted.
        int count = 0;
        if (mapDownImgBase64s != null) {
            Collection<Boolean> collection = mapDownImgBase64s.values();
            for (boolean isDown : collection) {
                if (!isDown) {
                    count++;
                }
            }
        }
        return count;
    }

    private List<String> getImgSrcs() {
        // Lists, without duplicates, the ids of image elements in timelyJsonData whose src is a
        // path or URL; inline data URIs, blob: sources and the loading placeholder are skipped. A
        // JSON error returns what was collected so far.
        List<String> listImgSrc = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(timelyJsonData);
            if (jsonArray.length() > 0) {
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject itemJson = jsonArray.getJSONObject(i);
                    if (itemJson != null && itemJson.has("elements")) {
                        JSONArray elementArray = itemJson.getJSONArray("elements");
                        if (elementArray != null && elementArray.length() > 0) {
                            for (int j = 0, length = elementArray.length(); j < length; j++) {
                                JSONObject eleItemJson = elementArray.getJSONObject(j);
                                if (eleItemJson != null && eleItemJson.has("type") && eleItemJson.getString("type").equals("image")) {
                                    String id = "";
                                    String src = "";
                                    if (eleItemJson.has("id")) {
                                        id = eleItemJson.getString("id");
                                    }
                                    if (eleItemJson.has("src")) {
                                        src = eleItemJson.getString("src");
                                    }
                                    if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(id)) {
                                        if (!src.toLowerCase().trim().startsWith("data:image/") && !src.toLowerCase().trim().startsWith("blob:")) {
                                            if (!src.equals("http://static.example/icon/loading_transparent.png") && !listImgSrc.contains(id)) {
                                                listImgSrc.add(id);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        } catch (JSONException ignored) {

        }
        return listImgSrc;
    }

    @Override
    public void onPPTXData(String base64Data) {
        // Receives the exported pptx as base64; a body shorter than 5 characters counts as a
        // failed export, reported only for user-visible saves.
        if (!isLoaded) {
            return;
        }
        if (TextUtils.isEmpty(base64Data) || base64Data.length() < 5) {
            if (savePPTXType == BACK_SAVE || savePPTXType == ACTIVE_SAVE || savePPTXType == SHARE_SAVE) {
                saveDataFail();
            }
            savePPTXType = DEFAULT_SAVE;
            extHandler.sendEmptyMessageDelayed(DATASAVEING, 50);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Written on a worker thread to <name>.pptx, replacing the previous export;
                    // success sets the row's local status to true.
                    byte[] buf = Base64.decode(base64Data, Base64.DEFAULT);
                    String pptxPath = pptxSavePath + norsavioDoc.getName() + ".pptx";
                    FileOutputStream fos = new FileOutputStream(new File(pptxPath));
                    fos.write(buf);
                    fos.close();
                    DaoManager.getInstance(BaseExtSlideActivity.this).updateLocalSatus(docId, true);
                    // isSaveingDoc is cleared before SAVESUCCESS is sent, so that message can
                    // complete the save once the JSON half is done too.
                    isSaveingDoc = false;
                    if (savePPTXType == BACK_SAVE || savePPTXType == ACTIVE_SAVE || savePPTXType == SHARE_SAVE) {
                        extHandler.sendEmptyMessageDelayed(SAVESUCCESS, 50);
                    }
                } catch (Exception e) {
                    if (savePPTXType == BACK_SAVE || savePPTXType == ACTIVE_SAVE || savePPTXType == SHARE_SAVE) {
                        saveDataFail();
                    }
                    extHandler.sendEmptyMessageDelayed(DATASAVEING, 50);
                }
                savePPTXType = DEFAULT_SAVE;
            }
        }).start();
    }

    @Override
    public void onJsonData(String jsonData) {
        // Receives the editor JSON, either for a save or as a change notification; short or empty
        // JSON fails the current save.
        if (!isLoaded) {
            return;
        }
        if (TextUtils.isEmpty(jsonData) || jsonData.length() < 5) {
            if (saveType == BACK_SAVE || saveType == ACTIVE_SAVE || saveType == SHARE_SAVE) {
                saveDataFail();
            }
            saveType = DEFAULT_SAVE;
            extHandler.sendEmptyMessageDelayed(DATASAVEING, 50);
            return;
        }
        // Change notifications that arrive while the 20 ms window of a previous call is open are
        // dropped.
        if (isJsonData && saveType == DEFAULT_SAVE) {
            return;
        }
        timelyJsonData = jsonData;
        isJsonData = true;
        // The save kind is captured before the thread starts because saveType is reset when that
        // thread ends.
        int jsonSaveType = saveType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(norsavioDoc.getKey())) {
                    // The normalised JSON is written to the disk cache on every call, and
                    // initJsonData reads it back as the draft; timestamps are in seconds.
                    String saveJsonData = getHandleJsonData(jsonData, true);
                    if (!TextUtils.isEmpty(saveJsonData)) {
                        timelySlideData = new SlideDataBean();
                        timelySlideData.setJsonData(saveJsonData);
                        timelySlideData.setTimeStamp(System.currentTimeMillis() / 1000);
                        DiskLruCacheUtils.write(BaseExtSlideActivity.this, norsavioDoc.getKey(), new Gson().toJson(timelySlideData));
                        // Save kinds compute and store the diff; a plain change notification only
                        // decides whether something changed.
                        if (jsonSaveType == BACK_SAVE || jsonSaveType == ACTIVE_SAVE || jsonSaveType == SHARE_SAVE || jsonSaveType == BACKSTAGE_SAVE) {
                            testingImgs();
                            handleJsonData();
                        } else {
                            testingJsonData();
                        }
                    }
                }

                if (jsonSaveType != DEFAULT_SAVE) {
                    saveType = DEFAULT_SAVE;
                }
            }
        }).start();
        // Closes the 20 ms window that drops rapid change notifications.
        extHandler.sendEmptyMessageDelayed(JSONHANDLEDATA, 20);

    }

    private String getHandleJsonData(String jsonData, Boolean isTemp) {
        // Reverses getInitJsonData to get the stored form: .BASE64 images lose their src, local
        // compressed files turn into .BASE64 ids, other images get their original source back, and
        // images with no id, no src or the loading placeholder are removed. The .BASE64 ids found
        // go into listImgTimelyIds for editor JSON (isTemp true) or listImgSaveIds for the
        // baseline. A JSON error returns an empty string.
        if (TextUtils.isEmpty(jsonData)) {
            return jsonData;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            StringBuilder jsonBuilder = new StringBuilder();
            jsonBuilder.append("[");


            if (isTemp) {
                if (listImgTimelyIds == null) {
                    listImgTimelyIds = new ArrayList<>();
                } else {
                    listImgTimelyIds.clear();
                }
            } else {
                if (listImgSaveIds == null) {
                    listImgSaveIds = new ArrayList<>();
                } else {
                    listImgSaveIds.clear();
                }
            }

            if (jsonArray.length() > 0) {
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject itemJson = jsonArray.getJSONObject(i);
                    if (itemJson != null && itemJson.has("elements")) {
                        JSONArray elementArray = itemJson.getJSONArray("elements");
                        if (elementArray != null && elementArray.length() > 0) {
                            for (int j = 0, length = elementArray.length(); j < length; j++) {
                                JSONObject eleItemJson = elementArray.getJSONObject(j);
                                if (eleItemJson.has("type") && eleItemJson.getString("type").equals("image")) {
                                    String id = "";
                                    String src = "";
                                    if (eleItemJson.has("id")) {
                                        id = eleItemJson.getString("id");
                                    }
                                    if (eleItemJson.has("src")) {
                                        src = eleItemJson.getString("src");
                                    }
                                    if (!TextUtils.isEmpty(id)) {
                                        if (id.endsWith(".BASE64")) {
                                            if (TextUtils.isEmpty(src)) {
                                                if (isTemp) {
                                                    if (!listImgTimelyIds.contains(id)) {
                                                        listImgTimelyIds.add(id);
                                                    }
                                                } else {
                                                    if (!listImgSaveIds.contains(id)) {
                                                        listImgSaveIds.add(id);
                                                    }
                                                }
                                            } else if (!src.equals("http://static.example/icon/loading_transparent.png")) {
                                                eleItemJson.remove("src");
                                                if (isTemp) {
                                                    if (!listImgTimelyIds.contains(id)) {
                                                        listImgTimelyIds.add(id);
                                                    }
                                                } else {
                                                    if (!listImgSaveIds.contains(id)) {
                                                        listImgSaveIds.add(id);
                                                    }
                                                }
                                            } else {
                                                elementArray.remove(j);
                                                j--;
                                                length--;
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(src)) {
                                                if (src.startsWith(imageSlideBasePath)) {
                                                    // Example: src <imageSlideBasePath>abc.WEBP becomes
                                                    // id abc.WEBP.BASE64 with no src, the same name
                                                    // uploadImage stores in the cloud.
                                                    String imgKey = src.replace(imageSlideBasePath, "") + ".BASE64";
                                                    eleItemJson.remove("src");
                                                    eleItemJson.put("id", imgKey);
                                                    if (isTemp) {
                                                        if (!listImgTimelyIds.contains(imgKey)) {
                                                            listImgTimelyIds.add(imgKey);
                                                        }
                                                    } else {
                                                        if (!listImgSaveIds.contains(imgKey)) {
                                                            listImgSaveIds.add(imgKey);
                                                        }
                                                    }

                                                } else {
                                                    // Original sources are looked up in mapImgNetworks
                                                    // before mapImgBase64s; an image found in neither
                                                    // keeps its current src.
                                                    if (mapImgNetworks != null && mapImgNetworks.containsKey(id)) {
                                                        eleItemJson.put("src", mapImgNetworks.get(id));
                                                    } else if (mapImgBase64s != null && mapImgBase64s.containsKey(id)) {
                                                        eleItemJson.put("src", mapImgBase64s.get(id));
                                                    }
                                                }
                                            } else {
                                                elementArray.remove(j);
                                                j--;
                                                length--;
                                            }
                                        }
                                    } else {
                                        elementArray.remove(j);
                                        j--;
                                        length--;
                                    }
                                }
                            }
                        } else {
                            // A page whose elements array is empty loses the key entirely.
                            itemJson.remove("elements");
                        }
                    }
                    jsonBuilder.append(itemJson.toString());
                    if (i < size - 1) {
                        jsonBuilder.append(",");
                    }
                }
            }
            jsonBuilder.append("]");
            return jsonBuilder.toString();
        } catch (JSONException ignored) {

        }
        return "";
    }

    // records image ids that are no longer referenced so they can be cleaned up later
    private void testingImgs() {
        // Candidates are the .BASE64 ids held in mapImgBase64s plus ids still downloading, minus
        // any id referenced by the current or the saved JSON.
        if ((mapImgBase64s == null || mapImgBase64s.keySet().size() == 0) && (mapDownImgBase64s == null || mapDownImgBase64s.keySet().size() == 0)) {
            return;
        }
        List<String> listImgDelIds = new ArrayList<>();

        if (mapImgBase64s != null && mapImgBase64s.keySet().size() > 0) {
            for (String base64ImgName : mapImgBase64s.keySet()) {
                if (TextUtils.isEmpty(base64ImgName) || !base64ImgName.endsWith(".BASE64")) {
                    continue;
                }
                if (listImgTimelyIds != null && listImgTimelyIds.contains(base64ImgName)) {
                    continue;
                }
                if (listImgSaveIds != null && listImgSaveIds.contains(base64ImgName)) {
                    continue;
                }
                listImgDelIds.add(base64ImgName);
            }
        }
        if (mapDownImgBase64s != null && mapDownImgBase64s.keySet().size() > 0) {
            for (String base64ImgName : mapDownImgBase64s.keySet()) {
                if (TextUtils.isEmpty(base64ImgName) || !base64ImgName.endsWith(".BASE64")) {
                    continue;
                }
                boolean isDown = mapDownImgBase64s.get(base64ImgName);
                if (isDown == false) {
                    if (listImgTimelyIds != null && listImgTimelyIds.contains(base64ImgName)) {
                        continue;
                    }
                    if (listImgSaveIds != null && listImgSaveIds.contains(base64ImgName)) {
                        continue;
                    }
                    listImgDelIds.add(base64ImgName);
                }
            }
        }
        Map<String, Object> handleMap = new HashMap<>();

        // The result overwrites a single disk-cache entry under back_handle_key, holding this
        // document's key and the id list.
        handleMap.put("key", norsavioDoc.getKey());
        handleMap.put("img_del_ids_key", listImgDelIds);

        DiskLruCacheUtils.write(this, "back_handle_key", new Gson().toJson(handleMap));
    }

    private void handleJsonData() {
        String updateJsonData = "";

        // Decides what to store: the full normalised JSON when no baseline exists, otherwise the
        // JSON Patch from saveNode to the new JSON. Example: deleting the second slide yields one
        // remove operation at path /1.
        if (saveSlideData == null || TextUtils.isEmpty(saveSlideData.getJsonData())) {
            updateJsonData = timelySlideData.getJsonData();
        } else {
            try {
                if (saveNode == null) {
                    saveNode = mapper.readTree(saveSlideData.getJsonData());
                }
                JsonNode source = saveNode;
                JsonNode target = mapper.readTree(timelySlideData.getJsonData());
                JsonNode differenceNode = JsonDiff.asJson(source, target, DiffFlags.dontNormalizeOpIntoMoveAndCopy().clone());
                if (differenceNode != null && differenceNode.size() > 0) {
                    for (JsonNode itemNode : differenceNode) {
                        if (itemNode != null && itemNode.has("op")) {
                            String oper = itemNode.get("op").asText();
                            // A remove operation needs only its path to be applied, so the removed
                            // value is dropped to keep the entry small.
                            if (!TextUtils.isEmpty(oper) && oper.toLowerCase().equals("remove") && itemNode.has("value")) {
                                ((ObjectNode) itemNode).remove("value");
                            }
                        }
                    }
                    updateJsonData = differenceNode.toString();
                }
            } catch (JsonProcessingException e) {
            }
        }
        // No difference: the row is marked saved and the change flag cleared; BACK_SAVE sends
        // message 30002 to the inherited slideHandler, and SAVESUCCESS completes the save once the
        // pptx half is done.
        if (TextUtils.isEmpty(updateJsonData)) {
            DaoManager.getInstance(BaseExtSlideActivity.this).updateDocStatus(docId, true);
            isChangeJsonData = false;
            if (saveType == BACK_SAVE) {
                isSaveBack = true;
                boolean isPPTXChange = false;
                if (initSlideData == null || TextUtils.isEmpty(initSlideData.getJsonData())) {
                    isPPTXChange = true;
                } else {
                    try {
                        JsonNode source = mapper.readTree(initSlideData.getJsonData());
                        JsonNode target = mapper.readTree(timelySlideData.getJsonData());
                        JsonNode differenceNode = JsonDiff.asJson(source, target, DiffFlags.dontNormalizeOpIntoMoveAndCopy().clone());
                        if (differenceNode != null && differenceNode.size() > 0) {
                            isPPTXChange = true;
                        }
                    } catch (JsonProcessingException e) {
                    }
                }
                slideHandler.sendEmptyMessageDelayed(30002, 50);
            }
            if (saveType == SHARE_SAVE) {
                isSaveShare = true;
            }
            isSaveingJson = false;
            extHandler.sendEmptyMessageDelayed(SAVESUCCESS, 50);
            return;
        }

        // A difference marks the row unsaved; only user-visible saves go on to persist it, so
        // after a BACKSTAGE_SAVE the change lives only in the disk-cache draft.
        DaoManager.getInstance(BaseExtSlideActivity.this).updateDocStatus(docId, false);

        if (saveType == BACK_SAVE || saveType == ACTIVE_SAVE || saveType == SHARE_SAVE) {
            if (saveType == BACK_SAVE) {
                isSaveBack = true;
            }
            if (saveType == SHARE_SAVE) {
                isSaveShare = true;
            }
            if (!isCloud) {
                handleNoCloudSaveJsonData();
            } else {
                handleCloudSaveJsonData(updateJsonData);
            }
        }
    }

    private void handleCloudSaveJsonData(String differenceData) {
        // Cloud save: a storage token is needed, then the current end of the diff file is read and
        // the entry appended there.
        if (TextUtils.isEmpty(differenceData)) {
            return;
        }
        if (TextUtils.isEmpty(differenceData)) {
            return;
        }
        AliOssStsTokenBean aliOssStsTokenBean = DataHandleUtils.getAliOssStsToken(this, "data");
        if (aliOssStsTokenBean == null) {
            saveDataFail();
            return;
        }
        getCloudDataInfo(aliOssStsTokenBean, differenceData);
    }

    private void getCloudDataInfo(AliOssStsTokenBean aliOssStsTokenBean, String differenceData) {
        if (aliOssStsTokenBean == null || TextUtils.isEmpty(differenceData)) {
            return;
        }

        // A HEAD request on the diff file gives x-oss-next-append-position, the offset the append
        // must start at; a response without that header fails the save.
        AliOssUtils.getFileInfo(this, "data", aliOssStsTokenBean, "data.diff/" + unionID + "/" + norsavioDoc.getKey() + ".DIFF", new OSSResultHandleCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                boolean isHandle = false;
                if (result != null) {
                    HeadObjectResult headObjectResult = (HeadObjectResult) result;
                    if (headObjectResult != null && headObjectResult.getMetadata() != null && headObjectResult.getMetadata().getRawMetadata() != null && headObjectResult.getMetadata().getRawMetadata().containsKey("x-oss-next-append-position")) {
                        long rawMetadata = Long.valueOf(headObjectResult.getMetadata().getRawMetadata().get("x-oss-next-append-position").toString()).longValue();
                        isHandle = true;
                        appendUploadCloudData(aliOssStsTokenBean, differenceData, rawMetadata);
                    }
                }
                if (!isHandle) {
                    saveDataFail();
                }
            }

            @Override
            public void onFailure(int code, OSSRequest request, Exception e) {
                // 504 appends the entry at offset 0 with no leading comma; 403 also shows the
                // network dialog, and every code other than 504 fails the save.
                if (code == 504) {
                    appendUploadCloudData(aliOssStsTokenBean, differenceData, 0);
                } else {
                    if (code == 403) {
                        showDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true);
                    }
                    saveDataFail();
                }
            }
        });
    }

    private void appendUploadCloudData(AliOssStsTokenBean aliOssStsTokenBean, String differenceData, long rawMetadata) {
        if (aliOssStsTokenBean == null || TextUtils.isEmpty(differenceData)) {
            return;
        }
        // Entry fields: d is the patch or full JSON, p the append position of the baseline it
        // applies to, t the timestamp in seconds, v the next version. handleCloudPosData reads
        // them back to chain entries.
        Map<String, Object> param = new HashMap<>();
        param.put("d", differenceData);
        param.put("p", saveSlideData == null || saveSlideData.getPos() == null ? 0L : saveSlideData.getPos().longValue());
        param.put("t", timelySlideData.getTimeStamp());
        param.put("v", version + 1);

        String filePath = "data.diff/" + unionID + "/" + norsavioDoc.getKey() + ".DIFF";
        String jsonString = new Gson().toJson(param);
        jsonString = NativeUtils.aesEncryptData(norsavioDoc.getKey(), jsonString);
        // Entries after the first are preceded by a comma, which is why getPatchs adds one to the
        // offset of every entry but the first. Example: the file ends at 120 and the encrypted
        // entry has 40 characters, so ",<entry>" is appended at 120 and the file ends at 161.
        jsonString = (rawMetadata > 0 ? "," : "") + jsonString;

        AliOssUtils.appendUpload(this, "data", aliOssStsTokenBean, filePath, jsonString.getBytes(StandardCharsets.UTF_8), rawMetadata, new OSSResultHandleCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                AppendObjectResult appendObjectResult = (AppendObjectResult) result;
                if (appendObjectResult != null) {
                    appendUploadCloudDataSuccess(appendObjectResult.getNextPosition());
                } else {
                    saveDataFail();
                }
            }

            @Override
            public void onFailure(int code, OSSRequest request, Exception e) {
                if (code == 403) {
                    showDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true);
                }
                saveDataFail();
            }
        });
    }

    private void appendUploadCloudDataSuccess(long nextPosition) {
        // The new end of file becomes the state's pos and the baseline's pos its prev, both
        // recorded on the row before the local save file is written.
        if (timelySlideData == null) {
            return;
        }
        long position = 0;
        if (saveSlideData != null && saveSlideData.getPos() != null) {
            position = saveSlideData.getPos();
        }
        timelySlideData.setPos(nextPosition);
        timelySlideData.setPrev(position);
        DaoManager.getInstance(BaseExtSlideActivity.this).updateDocPosition(docId, position, nextPosition);
        handleNoCloudSaveJsonData();
    }

    private void handleNoCloudSaveJsonData() {
        // Writes the new state with version + 1 to <key>.JSON, replacing the old file, makes it
        // the baseline, posts the change event and lets SAVESUCCESS complete the save.
        if (timelySlideData == null) {
            return;
        }
        String saveJsonDataPath = jsonSavePath + norsavioDoc.getKey() + ".JSON";
        if (FileUtils.isFileExist(saveJsonDataPath)) {
            FileUtils.deleteFile(saveJsonDataPath);
        }
        timelySlideData.setVer(version + 1);
        FileUtils.writeFile(saveJsonDataPath, new Gson().toJson(timelySlideData), false);
        saveHandleSuccess();
        sendJsonDataMsg(SlideSaveEventMsg.Type.CHANGE);
        isSaveingJson = false;
        extHandler.sendEmptyMessageDelayed(SAVESUCCESS, 150);
    }

    private void saveHandleSuccess() {
        // The new state becomes the diff baseline; saveNode is dropped so the next diff parses it
        // again, and the saved image ids follow the current ones before unreferenced images are
        // recorded.
        DaoManager.getInstance(BaseExtSlideActivity.this).updateDocStatus(docId, true);
        isChangeJsonData = false;
        saveNode = null;
        saveSlideData = copySlideData(timelySlideData);
        listImgSaveIds = copyList(listImgTimelyIds);
        testingImgs();
    }

    private void sendJsonDataMsg(SlideSaveEventMsg.Type type) {
        // Posted on EventBus with the document key, mode, version and positions of the saved
        // state.
        SlideSaveEventMsg eventMsg = new SlideSaveEventMsg();
        eventMsg.setKey(norsavioDoc.getKey());
        eventMsg.setType(type);
        eventMsg.setCloud(isCloud);
        eventMsg.setVersion(timelySlideData.getVer());
        eventMsg.setPrev(timelySlideData.getPrev());
        eventMsg.setPos(timelySlideData.getPos());
        EventBus.getDefault().post(eventMsg);
    }

    private void testingJsonData() {
        // Only ever sets isChangeJsonData; a save clears it. A parse error leaves it unchanged.
        if (saveSlideData == null || TextUtils.isEmpty(saveSlideData.getJsonData())) {
            isChangeJsonData = true;
        } else {
            try {
                if (saveNode == null) {
                    saveNode = mapper.readTree(saveSlideData.getJsonData());
                }
                JsonNode source = saveNode;
                JsonNode target = mapper.readTree(timelySlideData.getJsonData());
                JsonNode differenceNode = JsonDiff.asJson(source, target, DiffFlags.dontNormalizeOpIntoMoveAndCopy().clone());
                if (differenceNode != null && differenceNode.size() > 0) {
                    isChangeJsonData = true;
                }
            } catch (JsonProcessingException e) {
            }
        }
    }


    private void saveDataSuccess() {
        // Releases the save gate after 150 ms and the popup after 50 ms. A back save then sends
        // 30002 to slideHandler when the inherited isSlideEditor is set, otherwise finishes; a
        // share save opens the share dialog only when the activity was opened for sharing.
        extHandler.sendEmptyMessageDelayed(DATASAVEING, 150);
        extHandler.sendEmptyMessageDelayed(DISMISSLOAD, 50);

        if (isSaveBack) {
            if (isSlideEditor) {
                slideHandler.sendEmptyMessageDelayed(30002, 50);
            } else {
                finish();
            }
            isSaveBack = false;
        }

        if (isSaveShare) {
            if (isShare) {
                shareDialog();
            }
            isSaveShare = false;
        }
    }

    private void shareDialog() {
        // Called while isSaveShare is still true; the dialog offers the exported pptx file 150 ms
        // later.
        if (!isSaveShare) {
            return;
        }
        extHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareDocView.setFilePath(pptxSavePath + norsavioDoc.getName() + ".pptx");
                XPopup.Builder builder = new XPopup.Builder(BaseExtSlideActivity.this);
                builder.dismissOnBackPressed(true).dismissOnTouchOutside(true).asCustom(shareDocView).show();
            }
        }, 150);
    }

    protected void saveDataFail() {
        // Clears the pending back and share actions and releases the gate and popup; then a toast
        // is shown, or in share mode the activity ends with an error.
        isSaveShare = isSaveBack = false;
        extHandler.sendEmptyMessageDelayed(DATASAVEING, 50);
        extHandler.sendEmptyMessageDelayed(DISMISSLOAD, 50);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShare) {
                    ToastUtils.show(BaseExtSlideActivity.this, getString(cc.norsavio.slideextlib.R.string.save_data_fail));
                } else {
                    errLoadData();
                }
            }
        });
    }

    @Override
    public void onImageData(String base64ImageData) {
        // Writes an exported image as <name><suffix> in imageSavePath; a data URI head is stripped
        // before decoding, and the suffix comes from ImgUtils.getImgBase64Prefix.
        if (TextUtils.isEmpty(base64ImageData)) {
            return;
        }
        String[] base64ImageDatas = base64ImageData.split(",");
        String fileHouZhui = ImgUtils.getImgBase64Prefix(base64ImageData);
        String newBase64ImageData = base64ImageData;
        if (base64ImageDatas != null && base64ImageDatas.length == 2 && !TextUtils.isEmpty(base64ImageDatas[0])) {
            newBase64ImageData = base64ImageDatas[1];
        }

        String finalNewBase64ImageData = newBase64ImageData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buf = Base64.decode(finalNewBase64ImageData, Base64.DEFAULT);
                    String imgPath = imageSavePath + norsavioDoc.getName() + fileHouZhui;
                    FileOutputStream fos = new FileOutputStream(new File(imgPath));
                    fos.write(buf);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onPDFData(String base64Data) {
        // Writes the exported PDF bytes to a fixed file name in pdfSavePath on a worker thread.
        if (TextUtils.isEmpty(base64Data)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buf = Base64.decode(base64Data, Base64.DEFAULT);
                    String pdfPath = pdfSavePath + "test.pdf";
                    FileOutputStream fos = new FileOutputStream(new File(pdfPath));
                    fos.write(buf);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private void goPictureSelector(PictureEnum pictureEnum) {
        // Opens the camera or the album with the shared engines; nothing opens without a user id.
        if (TextUtils.isEmpty(unionID)) {
            return;
        }
        // When an image is being replaced the crop is locked to the element's width-to-height
        // ratio; otherwise -1, -1 is passed as the ratio.
        if (isReplaceImage && element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("image") && element.getWidth() > 0 && element.getHeight() > 0) {
            options.withAspectRatio(element.getWidth(), element.getHeight());
        } else {
            options.withAspectRatio(-1, -1);
        }
        cropEngine.setOptions(options);
        if (pictureEnum == PictureEnum.CAMERA) {
            permissionView.setVisibility(View.GONE);
            isAuthPermission = true;
            // The explanation appears 280 ms later only if the camera permission is still missing
            // and no refusal has cleared isAuthPermission meanwhile.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                slideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAuthPermission) {
                            NavigationStatusUtils.setNavigationStatusColor(BaseExtSlideActivity.this, "#70000000");
                            permissionTitle = "相机权限」使用说明";
                            permissionView.setPermissionContent(permissionTitle, cameraHint);
                            permissionView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 280);
            }
            PictureSelector.create(this)
                    .openCamera(SelectMimeType.ofImage())
                    .setCropEngine(cropEngine)
                    .setCompressEngine(compressFileEngine)
                    .setSandboxFileEngine(uriToFileTransformEngine)
                    .setPermissionDeniedListener(this)
                    .forResult(meOnResultCallbackListener);
        } else {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setSelectorUIStyle(selectorStyle)
                    .setCropEngine(cropEngine)
                    .setImageEngine(imageEngine)
                    .setCompressEngine(compressFileEngine)
                    .setSandboxFileEngine(uriToFileTransformEngine)
                    .isPageSyncAlbumCount(true)
                    .setSelectionMode(1)
                    .isDisplayTimeAxis(true)
                    .isPageStrategy(true)
                    .isDisplayCamera(true)
                    .setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP())
                    .isFastSlidingSelect(true)
                    .isPreviewFullScreenMode(true)
                    .isPreviewZoomEffect(true)
                    .isPreviewImage(true)
                    .isDirectReturnSingle(true)
                    .isGif(false)
                    .forResult(meOnResultCallbackListener);
        }
    }

    @Override
    public void onDenied(Fragment fragment, String[] permissionArray, int requestCode, OnCallbackListener<Boolean> call) {
        // The label names the camera or recording permission when either is among the refused
        // ones, otherwise the album; confirm then opens the app's settings page.
        List permissionNames = Arrays.asList(permissionArray);
        String permissionMsg = "相册权限";
        if (permissionNames != null && permissionNames.size() > 0) {
            if (permissionNames.contains(PermissionConfig.CAMERA[0])) {
                permissionMsg = "相机权限";
            } else if (permissionNames.contains(Manifest.permission.RECORD_AUDIO)) {
                permissionMsg = "录音权限";
            }
        }
        isAuthPermission = false;
        hidePermissionView();
        dialogType = AUTHPERMISSION;
        showDialog("授权提醒", "授权失败，请授予" + permissionMsg, "取消", "去授权", Color.parseColor("#282828"), false);
    }

    /**
     * Receives picker results; both results and cancellation hide the permission overlay.
     */
    private class MeOnResultCallbackListener implements OnResultCallbackListener<LocalMedia> {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            hidePermissionView();
            if (result != null && result.size() > 0) {
                for (LocalMedia media : result) {
                    // Prefers the compressed file, then the sandbox copy, then the original path.
                    String imgPath = media != null ? !TextUtils.isEmpty(media.getCompressPath()) ? media.getCompressPath() : !TextUtils.isEmpty(media.getSandboxPath()) ? media.getSandboxPath() : !TextUtils.isEmpty(media.getPath()) ? media.getPath() : "" : "";
                    if (!TextUtils.isEmpty(imgPath)) {
                        handleImage(imgPath);
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            hidePermissionView();
        }
    }

    private void hidePermissionView() {
        NavigationStatusUtils.setNavigationStatusColor(BaseExtSlideActivity.this, "#FFFFFF");
        permissionView.setVisibility(View.GONE);
    }

    private void handleImage(String picPath) {
        // Adds or replaces an image element from a picked file. Files already in
        // imageSlideBasePath keep their name; others are compressed into a new WEBP file there,
        // and a failed compression reports failure.
        if (TextUtils.isEmpty(picPath)) {
            return;
        }
        int index = picPath.lastIndexOf(imageSlideBasePath);
        String cacheFileName;
        if (index > -1) {
            cacheFileName = picPath.substring(index + imageSlideBasePath.length());
        } else {
            cacheFileName = KeyUtils.getFileName("SLIDE", ".WEBP");
            String cachePath = imageSlideBasePath + cacheFileName;
            if (FileUtils.isFileExist(cachePath)) {
                FileUtils.deleteFile(cachePath);
            }

            if (!ImgUtils.compress(picPath, cachePath)) {
                uploadImageFail();
                return;
            }
            picPath = cachePath;
        }
        // Replacing in cloud mode shows the loading placeholder until the upload finishes; adding
        // shows the compressed file at once, and outside cloud mode the element is repointed at
        // that same file 800 ms later.
        if (isReplaceImage && element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("image") && element.getWidth() > 0 && element.getHeight() > 0) {
            replaceImageElement(cacheFileName + ".BASE64", isCloud ? "http://static.example/icon/loading_transparent.png" : picPath);
        } else {
            createImageElement(cacheFileName + ".BASE64", picPath);
            if (!isCloud) {
                replaceImageElement(cacheFileName, 800);
            }
        }

        // The base64 is registered before uploadImage, which needs both the map entry and the
        // file.
        imgToBase64(picPath, cacheFileName);
        if (isCloud) {
            uploadImage(cacheFileName);
        }
    }

    private void imgToBase64(String imgPath, String cacheFileName) {
        // Stores the image's data URI under <name>.BASE64, both in the map and as a text file.
        if (TextUtils.isEmpty(imgPath) || TextUtils.isEmpty(cacheFileName)) {
            return;
        }
        String cachePath = imageBase64BasePath + cacheFileName + ".BASE64";
        String base64uri = ImgUtils.imageToBase64(imgPath);
        if (!TextUtils.isEmpty(base64uri)) {
            addImgBase64(cacheFileName + ".BASE64", base64uri);
            FileUtils.writeFile(cachePath, base64uri, false);
        }
    }

    private void imgToBase64(String imgPath, String cacheFileName, String base64ImgName) {
        // Like the overload above, but the map key is the element id while the file is named after
        // the cache file.
        if (TextUtils.isEmpty(imgPath) || TextUtils.isEmpty(cacheFileName) || TextUtils.isEmpty(base64ImgName)) {
            return;
        }
        String cachePath = imageBase64BasePath + cacheFileName + ".BASE64";
        String base64uri = ImgUtils.imageToBase64(imgPath);
        if (!TextUtils.isEmpty(base64uri)) {
            addImgBase64(base64ImgName, base64uri);
            FileUtils.writeFile(cachePath, base64uri, false);
        }
    }

    private String getImgBase64(String cacheFileName) {
        // Reads the stored base64 text for a cache file name, or null when none exists.
        if (TextUtils.isEmpty(cacheFileName)) {
            return null;
        }

        String cachePath = imageBase64BasePath + cacheFileName + ".BASE64";
        if (!FileUtils.isFileExist(cachePath)) {
            return null;
        }

        return FileUtils.readFile(cachePath, "UTF-8").toString();
    }


    private void addImgBase64(String imgKey, String imgBase64) {
        // The first value stored for a key is kept; later calls with another value change nothing.
        if (TextUtils.isEmpty(imgKey) || TextUtils.isEmpty(imgBase64)) {
            return;
        }
        if (mapImgBase64s == null) {
            mapImgBase64s = new HashMap<>();
        }
        if (!mapImgBase64s.containsKey(imgKey)) {
            mapImgBase64s.put(imgKey, imgBase64);
        }
    }

    private void addImgNetworkId(String cacheFileName, String base64ImgName) {
        if (TextUtils.isEmpty(cacheFileName) || TextUtils.isEmpty(base64ImgName)) {
            return;
        }
        if (mapImgNetworkIds == null) {
            mapImgNetworkIds = new HashMap<>();
        }
        if (!mapImgNetworkIds.containsKey(cacheFileName)) {
            List<String> listTemp = new ArrayList<>();
            listTemp.add(base64ImgName);
            mapImgNetworkIds.put(cacheFileName, listTemp);
        } else {
            List<String> listTemp = mapImgNetworkIds.get(cacheFileName);
            if (!listTemp.contains(base64ImgName)) {
                listTemp.add(base64ImgName);
            }
        }
    }

    private void addImgNetworks(String base64ImgName, String base64ImgUrl) {
        if (TextUtils.isEmpty(base64ImgName) || TextUtils.isEmpty(base64ImgUrl)) {
            return;
        }
        if (mapImgNetworks == null) {
            mapImgNetworks = new HashMap<>();
        }
        if (!mapImgNetworks.containsKey(base64ImgName)) {
            mapImgNetworks.put(base64ImgName, base64ImgUrl);
        }
    }

    protected void uploadImage(String imgKey) {
        // Uploads the base64 of a compressed slide image; the map entry and the base64 file must
        // both exist, otherwise the user is told the image failed.
        if (TextUtils.isEmpty(imgKey)) {
            return;
        }
        String cachePath = imageBase64BasePath + imgKey + ".BASE64";
        if (mapImgBase64s == null || !mapImgBase64s.containsKey(imgKey + ".BASE64") || TextUtils.isEmpty(mapImgBase64s.get(imgKey + ".BASE64")) || !FileUtils.isFileExist(cachePath)) {
            uploadImageFail();
            return;
        }

        String imgBase64 = mapImgBase64s.get(imgKey + ".BASE64");

        // keep the data-uri prefix in clear text and encrypt only the payload
        int index = imgBase64.indexOf(",");
        if (index > -1) {
            String imgBase64Str = imgBase64.substring(0, index + 1);
            String base64Data = imgBase64.substring(index + 1);
            if (!TextUtils.isEmpty(base64Data)) {
                base64Data = NativeUtils.aesEncryptData(norsavioDoc.getKey(), base64Data);
                uploadImageBase64(imgKey, imgBase64Str + base64Data);
            }
        }

    }

    private void uploadImageBase64(String imgKey, String imgBase64) {
        // The token is fetched on a worker thread; the upload is marked pending before it starts.
        if (TextUtils.isEmpty(imgKey) || TextUtils.isEmpty(imgBase64)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean aliOssStsTokenBean = DataHandleUtils.getAliOssStsToken(BaseExtSlideActivity.this, "img.base64");
                if (aliOssStsTokenBean == null) {
                    uploadImageFail();
                    return;
                }
                addUpImgBase64(imgKey, false);
                goUploadImageBase64(imgKey, imgBase64, aliOssStsTokenBean);
            }
        }).start();


    }

    private void goUploadImageBase64(String imgKey, String imgBase64, AliOssStsTokenBean aliOssStsTokenBean) {
        if (TextUtils.isEmpty(imgKey) || TextUtils.isEmpty(imgBase64) || aliOssStsTokenBean == null) {
            return;
        }

        // The object key img.base64/<unionID>/<key>/<imgKey>.BASE64 is the same path
        // goDownBase64Img reads.
        AliOssUtils.upload(this, "img.base64", aliOssStsTokenBean, "img.base64/" + unionID + "/" + norsavioDoc.getKey() + "/" + imgKey + ".BASE64", imgBase64.getBytes(StandardCharsets.UTF_8), new OSSResultHandleCallback() {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                super.onSuccess(request, result);
                if (request != null) {
                    uploadImageBase64Success((PutObjectRequest) request);
                }
            }

            @Override
            public void onFailure(int code, OSSRequest request, Exception e) {
                super.onFailure(code, request, e);
                // 403 shows the network dialog and 404 or 405 a damaged-file toast; other codes
                // show the add or replace failure.
                if (code == 403 || code == 404 || code == 405) {
                    showErr(code);
                } else {
                    uploadImageFail();
                }
            }
        });
    }

    private void uploadImageBase64Success(PutObjectRequest por) {
        // The image key is recovered from the request's object key, the upload marked done and the
        // element repointed at its local file 100 ms later.
        if (por != null && !TextUtils.isEmpty(por.getObjectKey())) {
            String imgKey = getImgKeyByObjectKey(por.getObjectKey());
            addUpImgBase64(imgKey, true);
            replaceImageElement(imgKey, 100);
        }
    }

    private void addUpImgBase64(String imgKey, Boolean isUp) {
        if (TextUtils.isEmpty(imgKey)) {
            return;
        }
        if (mapUpImgBase64s == null) {
            mapUpImgBase64s = new HashMap<>();
        }
        if (!mapUpImgBase64s.containsKey(imgKey) || (mapUpImgBase64s.get(imgKey) != isUp)) {
            mapUpImgBase64s.put(imgKey, isUp);
        }
    }

    private void addDownImgBase64(String imgKey, Boolean isDown) {
        if (TextUtils.isEmpty(imgKey)) {
            return;
        }
        if (mapDownImgBase64s == null) {
            mapDownImgBase64s = new HashMap<>();
        }
        if (!mapDownImgBase64s.containsKey(imgKey) || (mapDownImgBase64s.get(imgKey) != isDown)) {
            mapDownImgBase64s.put(imgKey, isDown);
        }
    }

    private String getImgKeyByObjectKey(String objectKey) {
        // Example: img.base64/u1/k1/abc.WEBP.BASE64 gives abc.WEBP.
        if (TextUtils.isEmpty(objectKey)) {
            return objectKey;
        }

        return objectKey.replace("img.base64/" + unionID + "/" + norsavioDoc.getKey() + "/", "").replace(".BASE64", "");
    }

    private void uploadImageFail() {
        // The message depends on whether an image element was being replaced or added.
        if (isReplaceImage && element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("image") && element.getWidth() > 0 && element.getHeight() > 0) {
            ToastUtils.show(BaseExtSlideActivity.this, getString(cc.norsavio.slideextlib.R.string.image_replace_fail));
        } else {
            ToastUtils.show(BaseExtSlideActivity.this, getString(cc.norsavio.slideextlib.R.string.image_add_fail));
        }
    }

    private void replaceImageElement(String imgKey, long delayMillis) {
        // Points element <imgKey>.BASE64 at its local compressed file after the given delay, on
        // the main thread.
        extHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                replaceImageElement(imgKey + ".BASE64", imageSlideBasePath + imgKey);
            }
        }, delayMillis);
    }

    protected void showLoading(String loadingMsg) {
        // An empty or null message clears the title.
        if (loadingPopupView != null) {
            if (TextUtils.isEmpty(loadingMsg)) {
                loadingMsg = "";
            }
            loadingPopupView.setTitle(loadingMsg);
        }
        showLoading();
    }

    protected void showLoading() {
        if (loadingPopupView != null) {
            if (loadingPopupView.isDismiss()) {
                loadingPopupView.show();
            }
        }
    }

    protected void dismissLoading() {
        if (loadingPopupView != null) {
            if (loadingPopupView.isShow()) {
                loadingPopupView.dismiss();
            }
        }
    }

    private void errNotNetworkLoadData() {
        // Dialog with only a confirm button; confirm finishes the activity through
        // NOT_NETWORK_BACK.
        dialogType = NOT_NETWORK_BACK;
        extHandler.sendEmptyMessageDelayed(DISMISSLOAD, 50);
        showDialog("网络提示", "请检查您的网络是否畅通", "", "返回", Color.parseColor("#282828"), true);
    }

    protected void errLoadData() {
        // Callable from worker threads: the toast runs on the main thread and the activity
        // finishes 100 ms later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(BaseExtSlideActivity.this, "数据加载错误!");
            }
        });
        extHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    private void showErr(int code) {
        if (code == 404 || code == 405) {
            ToastUtils.show(BaseExtSlideActivity.this, getString(cc.norsavio.slideextlib.R.string.file_damage_not));
        } else if (code == 403) {
            showDialog("网络提示", "请检查您的网络是否畅通", "", "确定", Color.parseColor("#282828"), true);
        }
    }

    protected void showDialog(String title, String content, String cancelText, String confirmText, int confirmColor, boolean onlyShowConfirm) {
        // Builds the confirm dialog on the main thread. The primary colour is a global XPopup
        // setting, so it is set for this dialog and reset both on dismiss and 800 ms later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(confirmColor);
                new XPopup.Builder(BaseExtSlideActivity.this).setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        dialogType = -1;
                        XPopup.setPrimaryColor(Color.parseColor("#282828"));
                    }
                }).asConfirm(title, content, cancelText, confirmText,
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                onDialogConfirm();
                                dialogType = -1;
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                onDialogCancel(cancelText);
                                dialogType = -1;
                            }
                        }, onlyShowConfirm).show();
            }
        });
        extHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

    protected void onDialogConfirm() {
        // The settings intent opens this app's details page so that a refused permission can be
        // granted there.
        if (dialogType == AUTHPERMISSION) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } else if (dialogType == DIALOG_LOGIN_TYPE) {
            if (loginClass != null) {
                intent = new Intent(this, loginClass);
                startActivity(intent);
            }
        } else if (dialogType == NOT_NETWORK_BACK) {
            finish();
        }
    }

    protected void onDialogCancel(String cancelText) {
        // Only the login dialog shown for a back save has this cancel label, so only that cancel
        // abandons the document.
        if (dialogType == DIALOG_LOGIN_TYPE && cancelText.equals("放弃")) {
            giveUpSlide();
        }
    }

    protected void giveUpSlide() {
        // Marks the row unsaved, moves it to the recycle folder, calls the subclass removal hook
        // and closes.
        DaoManager.getInstance(BaseExtSlideActivity.this).updateDocStatus(docId, false);
        DaoManager.getInstance(BaseExtSlideActivity.this).updateDocFolderId(docId, DocConfig.RECYCLEFOLDER);
        goRemoveDoc();
        finish();
    }

    /**
     * Subclass hooks: getCloudDocInfo runs during loading of cloud documents, getTemplatePageLits
     * starts template generation and getTemplatePageData is asked for a missing template page,
     * goApplyTemplate and goCreateCloudDoc run before the first save of a document not yet in the
     * cloud, and goRemoveDoc runs when a document is abandoned or its template load fails.
     */
    protected abstract void getCloudDocInfo();

    protected abstract void getTemplatePageLits();

    protected abstract void getTemplatePageData(String key);

    protected abstract void goApplyTemplate(int type);

    protected abstract void goCreateCloudDoc(int type);

    protected abstract void goRemoveDoc();

    private DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);
            // Going to the background saves only after loading and only when there is something to
            // write: a content change or a row whose local status is false.
            if (isLoaded && (isChangeJsonData || !norsavioDoc.getLocalStatus())) {
                goSaveData(BACKSTAGE_SAVE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);
    }

    protected void errTemplateLoadData() {
        // Failed generation removes the new document through the subclass hook and from the
        // database, then closes.
        extHandler.sendEmptyMessageDelayed(DISMISSLOAD, 50);
        goRemoveDoc();
        DaoManager.getInstance(BaseExtSlideActivity.this).deleteDoc(docId);
        errLoadData();
    }

    // builds the slide outline from the markdown outline text
    protected void setGenerateDatas() {
        // The outline's markdown comes from the disk cache under the outline key; a missing entry
        // or empty mark deletes the document.
        String jsonData = DiskLruCacheUtils.read(this, norsavioOutline.getKey());
        if (TextUtils.isEmpty(jsonData)) {
            errTemplateLoadData();
            return;
        }
        OutlineDataBean outlineDataBean = new Gson().fromJson(jsonData, OutlineDataBean.class);
        if (outlineDataBean == null || TextUtils.isEmpty(outlineDataBean.getMark())) {
            errTemplateLoadData();
            return;
        }
        String outlineMark = outlineDataBean.getMark();
        List<GenerateDataBean> listGenerateBeans = new ArrayList<>();
        // Splits the markdown into non-empty lines: each line is appended to the last item and a
        // new empty item is opened after any non-empty one, so blank lines vanish. Example: "#
        // T\n\n## A\n- k: v" gives "# T", "## A" and, from the tail, "- k: v".
        int index = outlineMark.indexOf("\n", 0);
        GenerateDataBean item;
        int start = 0;
        while (index > -1) {
            String markData = outlineMark.substring(start, index);
            if (listGenerateBeans.size() == 0) {
                item = new GenerateDataBean();
                item.setMark(markData);
                listGenerateBeans.add(item);
            } else {
                item = listGenerateBeans.get(listGenerateBeans.size() - 1);
                item.setMark(item.getMark() + markData);
            }
            if (!TextUtils.isEmpty(item.getMark())) {
                item = new GenerateDataBean();
                item.setMark("");
                listGenerateBeans.add(item);
            }
            start = index + 1;
            index = outlineMark.indexOf("\n", start);
        }

        String endOutlineMark = outlineMark.substring(start);
        if (!TextUtils.isEmpty(endOutlineMark)) {
            if (listGenerateBeans.size() == 0) {
                item = new GenerateDataBean();
                item.setMark(endOutlineMark);
                listGenerateBeans.add(item);
            } else {
                item = listGenerateBeans.get(listGenerateBeans.size() - 1);
                item.setMark(item.getMark() + endOutlineMark);
            }
        }

        int size = listGenerateBeans.size();
        if (size == 0) {
            errTemplateLoadData();
            return;
        }

        listSlideOutlines = new ArrayList<>();
        int keyIndex = 0;

        SlideOutlineBean outlineBean = null;
        // outlineItem (type 2) collects the "## " titles under keys "1", "2" and so on for the
        // contents page; outlineItem2 (type 5) takes the "# " title for the closing page.
        SlideOutlineBean outlineItem = new SlideOutlineBean();
        outlineItem.setType(2);
        SlideOutlineBean outlineItem2 = new SlideOutlineBean();
        outlineItem2.setType(5);
        for (int i = 0; i < size; i++) {
            String mark = listGenerateBeans.get(i).getMark();
            if (TextUtils.isEmpty(mark)) {
                continue;
            }
            // Headings start a new page item; other lines add to the last item, creating one if
            // none exists yet.
            if (mark.startsWith("# ") || mark.startsWith("## ") || mark.startsWith("### ")) {
                outlineBean = new SlideOutlineBean();
                listSlideOutlines.add(outlineBean);
            } else {
                if (listSlideOutlines.size() == 0) {
                    outlineBean = new SlideOutlineBean();
                    listSlideOutlines.add(outlineBean);
                } else {
                    outlineBean = listSlideOutlines.get(listSlideOutlines.size() - 1);
                }
            }
            // "# " makes the title page (type 1), renames the document with at most 35 characters
            // of the title and records where the contents page goes.
            if (mark.startsWith("# ")) {
                outlineBean.setType(1);
                String title = mark.substring(2).trim();
                outlineBean.setTitle(title);
                outlineItem2.setTitle(title);
                if (!TextUtils.isEmpty(title)) {
                    DaoManager.getInstance(BaseExtSlideActivity.this).renameDoc(norsavioDoc.getId(), title.length() > 35 ? title.substring(0, 35) : title);
                }
                keyIndex = listSlideOutlines.size();
            } else if (mark.startsWith("## ")) {
                outlineBean.setType(3);
                String title = mark.replace("## ", "").trim();
                outlineBean.setTitle(title);
                if (outlineItem.getElements() == null) {
                    outlineItem.setElements(new LinkedHashMap<>());
                }
                outlineItem.getElements().put(String.valueOf((outlineItem.getElements().size() + 1)), title);
            } else if (mark.startsWith("### ")) {
                outlineBean.setType(4);
                String title = mark.replace("### ", "").trim();
                outlineBean.setTitle(title);
            } else if (mark.startsWith("- ")) {
                String content = mark.substring(2);
                if (content.indexOf("**:") > -1 || content.indexOf("**：") > -1 || content.indexOf(":") > 0 || content.indexOf("：") > 0) {
                    String[] contents = null;
                    if (content.indexOf("**:") > -1 || content.indexOf("**：") > -1) {
                        contents = content.split(content.indexOf("**:") > -1 ? "\\*\\*:" : "\\*\\*：");
                    } else {
                        int splitIndex = content.indexOf(":");
                        if (splitIndex <= 0) {
                            splitIndex = content.indexOf("：");
                        }
                        contents = new String[2];
                        contents[0] = content.substring(0, splitIndex);
                        contents[1] = content.substring(splitIndex + 1);
                    }
                    if (contents != null && contents.length > 0) {
                        String key, value = "";
                        if (!TextUtils.isEmpty(contents[0])) {
                            key = contents[0].replace("*", "").trim();
                        } else {
                            key = "";
                        }

                        // A value is kept only when the split gave exactly two parts.
                        if (contents.length == 2) {
                            value = contents[1].trim();
                        }
                        if (outlineBean.getElements() == null) {
                            outlineBean.setElements(new LinkedHashMap<>());
                        }
                        outlineBean.getElements().put(key, value);
                    }
                }
            }
        }
        // The contents item (type 2) goes after the title item, or first when there is none, and a closing item (type 5,
        // carrying the "# " title) ends the list.
        listSlideOutlines.add(keyIndex, outlineItem);
        listSlideOutlines.add(outlineItem2);
    }

    protected void sendTestingTemplatePageData() {
        extHandler.sendEmptyMessageDelayed(TESTINGTEMPLATEPAGEDATA, random.nextInt(100) + 100);
    }

    protected void generatePage() {
        // Starts work on the page at templatePageIndex: pages without a template key are skipped,
        // a key already cached queues a readiness check and a missing one is requested from
        // getTemplatePageData; the master key, when set, is handled the same way.
        if (mapSlideOutlines == null) {
            mapSlideOutlines = new HashMap<>();
        }

        SlideOutlineBean slideOutlineBean = listSlideOutlines.get(templatePageIndex);
        if (TextUtils.isEmpty(slideOutlineBean.getK())) {
            nextGeneratePage();
            return;
        }

        if (mapSlideOutlines.containsKey(slideOutlineBean.getK())) {
            extHandler.sendEmptyMessageDelayed(TESTINGTEMPLATEPAGEDATA, random.nextInt(200) + 400);
        } else {
            getTemplatePageData(slideOutlineBean.getK());
        }

        if (!TextUtils.isEmpty(slideOutlineBean.getMk())) {
            if (mapSlideOutlines.containsKey(slideOutlineBean.getMk())) {
                extHandler.sendEmptyMessageDelayed(TESTINGTEMPLATEPAGEDATA, random.nextInt(200) + 400);
            } else {
                getTemplatePageData(slideOutlineBean.getMk());
            }
        }
    }

    private void nextGeneratePage() {
        // After the last page TESTINGLOEDED hands over to loadedData.
        templatePageIndex++;
        if (templatePageIndex < listSlideOutlines.size()) {
            generatePage();
        } else {
            extHandler.sendEmptyMessageDelayed(TESTINGLOEDED, 100);
        }
    }

    // merges the master and placeholder page templates and fills them with outline content
    protected void generatePageData(int index) {
        // Builds one page from its template: the master (getMk) supplies the background and the
        // first elements, followed by the page template's own elements.
        SlideOutlineBean slideOutlineBean = listSlideOutlines.get(index);
        String phSlideData = mapSlideOutlines.get(slideOutlineBean.getK());
        try {
            JSONObject phSlideJson = new JSONObject(phSlideData);
            String id = "";
            if (phSlideJson.has("id")) {
                id = phSlideJson.getString("id");
            }

            JSONArray phElementArray = null;
            JSONArray elementArray = new JSONArray();
            String elementData;
            if (phSlideJson.has("elements")) {
                elementData = phSlideJson.getString("elements");
                if (!TextUtils.isEmpty(elementData)) {
                    phElementArray = new JSONArray(elementData);
                }
            }

            if (!TextUtils.isEmpty(slideOutlineBean.getMk())) {
                String mainData = mapSlideOutlines.get(slideOutlineBean.getMk());
                if (!TextUtils.isEmpty(mainData)) {
                    JSONObject mainSlideJson = new JSONObject(mainData);
                    if (mainSlideJson.has("background")) {
                        phSlideJson.put("background", mainSlideJson.getJSONObject("background"));
                    }
                    if (mainSlideJson.has("elements")) {
                        String mainElementData = mainSlideJson.getString("elements");
                        if (!TextUtils.isEmpty(mainElementData)) {
                            JSONArray mainElementArray = new JSONArray(mainElementData);
                            if (mainElementArray.length() > 0) {
                                for (int j = 0, length = mainElementArray.length(); j < length; j++) {
                                    elementArray.put(mainElementArray.get(j));
                                }
                            }
                        }
                    }
                }
            }

            if (phElementArray != null && phElementArray.length() > 0) {
                for (int j = 0, length = phElementArray.length(); j < length; j++) {
                    elementArray.put(phElementArray.get(j));
                }
            }

            if (elementArray.length() > 0) {
                JSONObject sjs3Json = null;
                JSONObject sjs7Json = null;
                for (int j = 0, length = elementArray.length(); j < length; j++) {
                    JSONObject json = elementArray.getJSONObject(j);
                    if (json == null || !json.has("type") || !json.has("id")) {
                        continue;
                    }

                    String type = json.getString("type");
                    if (TextUtils.isEmpty(type)) {
                        continue;
                    }
                    // Only text and shape elements with an id are filled; others keep their
                    // template content.
                    if (!(type.toLowerCase().equals("text") || type.toLowerCase().equals("shape"))) {
                        continue;
                    }


                    String jsonId = json.getString("id").trim();
                    // Ids not starting with # are content slots: N## takes the item's value under
                    // key N (the contents page uses keys 1 to n), N-* takes the Nth key and @N-*
                    // the Nth value in insertion order; a slot with too few entries keeps its
                    // template text. On pages whose template id starts with LP- the N## text loses
                    // its leading numbers.
                    if (!jsonId.startsWith("###") && !jsonId.startsWith("##") && !jsonId.startsWith("#")) {

                        if (jsonId.startsWith("1##")) {
                            if (slideOutlineBean.getElements() != null) {
                                if (slideOutlineBean.getElements().size() >= 1 && slideOutlineBean.getElements().containsKey("1")) {
                                    String contentStr = slideOutlineBean.getElements().get("1");
                                    if (id.startsWith("LP-")) {
                                        contentStr = PatternUtils.removeLeadingNumbers(contentStr, true);
                                    }
                                    setElementContent(json, contentStr);
                                }
                            }
                        } else if (jsonId.startsWith("2##")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 2 && slideOutlineBean.getElements().containsKey("2")) {
                                String contentStr = slideOutlineBean.getElements().get("2");
                                if (id.startsWith("LP-")) {
                                    contentStr = PatternUtils.removeLeadingNumbers(contentStr, true);
                                }
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("3##")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 3 && slideOutlineBean.getElements().containsKey("3")) {
                                String contentStr = slideOutlineBean.getElements().get("3");
                                if (id.startsWith("LP-")) {
                                    contentStr = PatternUtils.removeLeadingNumbers(contentStr, true);
                                }
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("4##")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 4 && slideOutlineBean.getElements().containsKey("4")) {
                                String contentStr = slideOutlineBean.getElements().get("4");
                                if (id.startsWith("LP-")) {
                                    contentStr = PatternUtils.removeLeadingNumbers(contentStr, true);
                                }
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("5##")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 5 && slideOutlineBean.getElements().containsKey("5")) {
                                String contentStr = slideOutlineBean.getElements().get("5");
                                if (id.startsWith("LP-")) {
                                    contentStr = PatternUtils.removeLeadingNumbers(contentStr, true);
                                }
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("6##")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 6 && slideOutlineBean.getElements().containsKey("6")) {
                                String contentStr = slideOutlineBean.getElements().get("6");
                                if (id.startsWith("LP-")) {
                                    contentStr = PatternUtils.removeLeadingNumbers(contentStr, true);
                                }
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("7##")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 7 && slideOutlineBean.getElements().containsKey("7")) {
                                String contentStr = slideOutlineBean.getElements().get("7");
                                if (id.startsWith("LP-")) {
                                    contentStr = PatternUtils.removeLeadingNumbers(contentStr, true);
                                }
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("8##")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 8 && slideOutlineBean.getElements().containsKey("8")) {
                                String contentStr = slideOutlineBean.getElements().get("8");
                                if (id.startsWith("LP-")) {
                                    contentStr = PatternUtils.removeLeadingNumbers(contentStr, true);
                                }
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("9##")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 9 && slideOutlineBean.getElements().containsKey("9")) {
                                String contentStr = slideOutlineBean.getElements().get("9");
                                if (id.startsWith("LP-")) {
                                    contentStr = PatternUtils.removeLeadingNumbers(contentStr, true);
                                }
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("1-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 1) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String contentStr = listMapKeys.get(0);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("2-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 2) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String contentStr = listMapKeys.get(1);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("3-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 3) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String contentStr = listMapKeys.get(2);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("4-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 4) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String contentStr = listMapKeys.get(3);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("5-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 5) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String contentStr = listMapKeys.get(4);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("6-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 6) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String contentStr = listMapKeys.get(5);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("7-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 7) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String contentStr = listMapKeys.get(6);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("8-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 8) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String contentStr = listMapKeys.get(7);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("9-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 9) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String contentStr = listMapKeys.get(8);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("@1-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 1) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String key = listMapKeys.get(0);
                                String contentStr = slideOutlineBean.getElements().get(key);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("@2-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 2) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String key = listMapKeys.get(1);
                                String contentStr = slideOutlineBean.getElements().get(key);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("@3-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 3) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String key = listMapKeys.get(2);
                                String contentStr = slideOutlineBean.getElements().get(key);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("@4-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 4) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String key = listMapKeys.get(3);
                                String contentStr = slideOutlineBean.getElements().get(key);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("@5-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 5) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String key = listMapKeys.get(4);
                                String contentStr = slideOutlineBean.getElements().get(key);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("@6-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 6) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String key = listMapKeys.get(5);
                                String contentStr = slideOutlineBean.getElements().get(key);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("@7-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 7) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String key = listMapKeys.get(6);
                                String contentStr = slideOutlineBean.getElements().get(key);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("@8-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 8) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String key = listMapKeys.get(7);
                                String contentStr = slideOutlineBean.getElements().get(key);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("@9-*")) {
                            if (slideOutlineBean.getElements() != null && slideOutlineBean.getElements().size() >= 9) {
                                Set<String> mapKeys = slideOutlineBean.getElements().keySet();
                                List<String> listMapKeys = new ArrayList<>(mapKeys);
                                String key = listMapKeys.get(8);
                                String contentStr = slideOutlineBean.getElements().get(key);
                                setElementContent(json, contentStr);
                            }
                        } else if (jsonId.startsWith("@@")) {
                        }

                    } else {
                        // Ids starting with # mark the page number (###- or ##-) or the title; the
                        // last matching element of each kind is used.
                        if (jsonId.startsWith("###-") || jsonId.startsWith("##-")) {
                            sjs3Json = json;
                        }else{
                            sjs7Json = json;
                        }
                    }
                    // Each element id gets the page index and element position appended so it is
                    // unique across pages; for example 1## at position 5 on page 2 becomes 1##25.
                    json.put("id", jsonId + index + j);
                }

                // Without a page number slot the title goes in unchanged; with one, the number
                // from getPageNumber is set and the title loses its leading numbers.
                if (sjs3Json != null || sjs7Json != null) {
                    if (!TextUtils.isEmpty(slideOutlineBean.getTitle())) {
                        if (sjs3Json == null) {
                            setElementContent(sjs7Json, slideOutlineBean.getTitle());
                        } else {
                            String pageNumber = getPageNumber(index);
                            if (!TextUtils.isEmpty(pageNumber)) {
                                setElementContent(sjs3Json, pageNumber);
                            }

                            if (sjs7Json != null) {
                                setElementContent(sjs7Json, PatternUtils.removeLeadingNumbers(slideOutlineBean.getTitle(), true));
                            }
                        }
                    }


                }
            }
            // The page is loaded as a one-page array through loadSlideData; a JSON error deletes
            // the document.
            phSlideJson.put("id", id + index);
            phSlideJson.put("elements", elementArray);
            String phSlideDatas = "[" + phSlideJson.toString() + "]";
            loadSlideData(phSlideDatas);
        } catch (JSONException e) {
            errTemplateLoadData();
            return;
        }
    }

    // replaces the text of the first leaf html node and drops the other leaf nodes
    private void setElementContent(JSONObject elementJson, String contentStr) {
        // Text elements keep their HTML in content, other types in text.content; when that field
        // is missing the plain string is stored.
        try {
            String content = "";
            JSONObject childrenJson = null;
            if (elementJson.getString("type").equals("text")) {
                if (elementJson.has("content")) {
                    content = elementJson.getString("content");
                } else {
                    elementJson.put("content", contentStr);
                    return;
                }
            } else {
                if (elementJson.has("text")) {
                    childrenJson = elementJson.getJSONObject("text");
                    if (childrenJson != null && childrenJson.has("content")) {
                        content = childrenJson.getString("content");
                    } else {
                        if (childrenJson == null) {
                            childrenJson = new JSONObject();
                        }
                        childrenJson.put("content", contentStr);
                        elementJson.put("text", childrenJson);
                        return;
                    }
                } else {
                    childrenJson = new JSONObject();
                    childrenJson.put("content", contentStr);
                    elementJson.put("text", childrenJson);
                    return;
                }
            }
            if (!TextUtils.isEmpty(content)) {

                // Entities and line breaks are simplified before parsing, and the stored result
                // keeps this simplified form.
                String lHtml = content
                        .replaceAll("&nbsp;", " ")
                        .replaceAll("&ensp;", " ")
                        .replaceAll("&emsp;", " ")
                        .replaceAll("&thinsp;", " ")
                        .replaceAll("<br/>", "\n")
                        .replaceAll("<br>", "\n")
                        .replaceAll("<hr/>", "")
                        .replaceAll("<hr>", "");

                Document document = Jsoup.parse(lHtml);
                document.outputSettings().escapeMode(Entities.EscapeMode.xhtml);
                document.outputSettings().prettyPrint(false);
                // Edits are made on the string: the inner HTML of the first leaf's parent is
                // replaced by the same HTML after setting the new text, and the parents of the
                // other leaves are emptied. Example: <p><span>Old</span></p><p><span>X</span></p>
                // with New gives <p><span>New</span></p><p></p>.
                List<Element> elements = new ArrayList<>();
                Element body = document.body();

                if (body != null) {
                    getChildrenElements(body, elements);
                    if (elements.size() > 0) {
                        for (int i = 0, size = elements.size(); i < size; i++) {
                            if (i == 0) {
                                String oldElement = elements.get(i).parent().html();
                                elements.get(i).text(contentStr);
                                String newElement = elements.get(i).parent().html();
                                lHtml = lHtml.replace(oldElement, newElement);
                            } else {
                                lHtml = lHtml.replace(elements.get(i).parent().html(), "");
                            }
                        }
                        if (elementJson.getString("type").equals("text")) {
                            elementJson.put("content", lHtml);
                        } else {
                            if (childrenJson != null) {
                                childrenJson.put("content", lHtml);
                            }
                        }

                    } else {
                        // With no leaf elements the plain string replaces the content.
                        if (elementJson.getString("type").equals("text")) {
                            elementJson.put("content", contentStr);
                        } else {
                            if (childrenJson != null) {
                                childrenJson.put("content", contentStr);
                            }
                        }
                    }
                } else {
                    if (elementJson.getString("type").equals("text")) {
                        elementJson.put("content", contentStr);
                    } else {
                        if (childrenJson != null) {
                            childrenJson.put("content", contentStr);
                        }
                    }
                }
            } else {
                // An empty text content is replaced by the plain string; an empty shape content is
                // left as it is.
                if (elementJson.getString("type").equals("text")) {
                    elementJson.put("content", contentStr);
                }
            }
        } catch (JSONException ignored) {

        }
    }

    private void getChildrenElements(Element element, List<Element> elements) {
        // Collects, depth first, every descendant whose whole text equals its inner HTML, which
        // holds for elements without child tags or escaped characters.
        Elements childrenElements = element.children();
        for (Element childrenElement : childrenElements) {
            String wholeText = childrenElement.wholeText();
            String html = childrenElement.html();
            if (wholeText.equals(html)) {
                elements.add(childrenElement);
            }
            getChildrenElements(childrenElement, elements);
        }
    }

    private String getPageNumber(int index) {
        // Numbers sections and subsections up to index: a section increments its count and
        // restarts the subsection count. Example: types 1, 2, 3, 4, 4 at index 4 give 02, and a
        // further section at index 5 gives 02 as well. Other page types get an empty string.
        int size = listSlideOutlines.size();
        int oneGrade = 0;
        int secondGrade = 0;
        for (int i = 0; i < size; i++) {
            if (listSlideOutlines.get(i).getType() == 3) {
                oneGrade++;
                secondGrade = 0;
            } else if (listSlideOutlines.get(i).getType() == 4) {
                secondGrade++;
            }
            if (i == index) {
                break;
            }
        }
        if (listSlideOutlines.get(index).getType() == 3) {
            return "0" + oneGrade;
        } else if (listSlideOutlines.get(index).getType() == 4) {
            return "0" + secondGrade;
        }
        return "";
    }

    private void loadSlideData(String data) {
        // Template pages pass through getInitJsonData and are loaded in slide mode on the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> param = new HashMap<>();
                param.put("title", norsavioDoc.getName());
                param.put("data", getInitJsonData(data));
                loadData("slide", param);
            }
        });
    }

    private OkHttpClient extClient;
    private Retrofit extRetrofit;
    private ObsAskService obsAskService;

    private void initObsApi() {
        // The scalars converter returns response bodies as plain strings; the base URL is read
        // from SharedObsUtils, and getFile is given full URLs.
        extClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        extRetrofit = new Retrofit.Builder()
                .baseUrl(SharedObsUtils.getBaseUrl(this))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(extClient)
                .build();
        obsAskService = extRetrofit.create(ObsAskService.class);
    }

    private void sendParams(Call call, String tag) {
        // An unsuccessful or empty response is handled as a failure: a failed MKEYDATA request
        // falls back to reading the diff file, and a failure without a tag ends the load.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, @androidx.annotation.NonNull Response<String> response) {
                if (response == null || !response.isSuccessful() || TextUtils.isEmpty(response.body()) || TextUtils.isEmpty(tag)) {
                    onFailure(call, null);
                    return;
                }
                msg = new Message();
                msg.obj = response.body();
                if (tag.equals(MKEYDATATAG)) {
                    msg.what = MKEYDATA;
                }
                extHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!TextUtils.isEmpty(tag)) {
                    if (tag.equals(MKEYDATATAG)) {
                        getCloudPosData();
                    }
                } else {
                    errLoadData();
                }
            }

        });
    }

    private void registerForPermission() {
        // Every requested permission must be granted for the album to open; any refusal shows the
        // dialog that leads to the app settings. The overlay is hidden either way.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                boolean isAllGranted = true;
                try {
                    if (result != null) {
                        Iterator<String> key = result.keySet().iterator();
                        while (key.hasNext()) {
                            if (!result.get(key.next())) {
                                isAllGranted = false;
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                if (isAllGranted) {
                    goPictureSelector(PictureEnum.ALBUM);
                } else {
                    dialogType = AUTHPERMISSION;
                    showDialog("授权提醒", "授权失败，请授予相册权限", "取消", "去授权", Color.parseColor("#282828"), false);
                }
                hidePermissionView();
            }
        });
    }
}
