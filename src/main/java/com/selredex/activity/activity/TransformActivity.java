/*
 * Converts a PPT, Word, Excel or PDF document into PDF or images through a remote service and
 * keeps each result as a local document. initDatas picks the accepted formats and the visible
 * buttons from either an application item type or a local document; in the first case the user
 * then picks a file through the system chooser. transform checks the user is a member, uploads the
 * file on a worker thread and saves each returned file through saveDoc. The outcome travels back
 * to the main thread through the handler, which also ends the loading title, and openResult then
 * opens the first saved result.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;

import cc.norsavio.utilslib.utils.UriUtils;

import com.lxj.xpopup.XPopup;
import com.selredex.activity.R;
import com.selredex.activity.dao.BasePath;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.Doc;
import com.selredex.activity.data.ApplyItemData;
import com.selredex.activity.view.VipTipsView;
import com.telririx.bklib.utils.FileUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.doclib.activity.KdocActivity;
import com.telririx.doclib.data.KdocData;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 格式转换：PPT、Word、Excel 转 PDF 或图片，PDF 转图片（会员）。extras kdocData（本地文档的格式转换）或
 * apply（应用页的转换项，类型 4-10，先选择文档）。转换服务做出的文件存为本地文档。
 */
public class TransformActivity extends BaseTopTitleActivity implements VipTipsView.OnVipListener {

    private static final int TRANSFORM = 2001;
    private static final int TRANSFORMFAIL = 2002;

    /**
     * The four lists hold lower-case extensions, and formats is set only to one of them or null,
     * which lets getFormatName compare by reference.
     */
    private static final List<String> PPT = Arrays.asList("ppt", "pptx");
    private static final List<String> WORD = Arrays.asList("doc", "docx");
    private static final List<String> EXCEL = Arrays.asList("xls", "xlsx");
    private static final List<String> PDF = Arrays.asList("pdf");

    private RelativeLayout rlSelect;
    private TextView tvDocName, tvToPdf, tvToPic, tvResult, tvOpen;
    private VipTipsView vipTipsView;
    private DaoManager daoManager;

    private ApplyItemData applyItemData;
    private List<String> formats;
    private String docPath, docName, docFormat;
    /**
     * Holds the files saved by the last successful conversion; openResult reads its first entry.
     */
    private List<KdocData> listResults = new ArrayList<>();

    private String vipTitle = "非会员用户提醒", vipDesc = "此项功能，会员用户独享使用", vipBuyOrUse = "购买使用", vipOpenVip = "开通会员", loginDesc = "如您已是会员，请";

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Both outcomes end the loading title started in transform.
            disMissTitleLoading();
            if (msg.what == TRANSFORM) {
                // The list can be empty when the service returns no files, and the text then
                // reports 0 files.
                listResults = (List<KdocData>) msg.obj;
                tvResult.setText("转换成功，已保存" + listResults.size() + "个文件到本地文档");
                tvResult.setVisibility(View.VISIBLE);
                tvOpen.setVisibility(View.VISIBLE);
            } else if (msg.what == TRANSFORMFAIL) {
                ToastUtils.show(TransformActivity.this, (String) msg.obj);
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_transform);
    }

    @Override
    public void initViews() {
        super.initViews();
        rlSelect = findViewById(R.id.rlSelect);
        tvDocName = findViewById(R.id.tvDocName);
        tvToPdf = findViewById(R.id.tvToPdf);
        tvToPic = findViewById(R.id.tvToPic);
        tvResult = findViewById(R.id.tvResult);
        tvOpen = findViewById(R.id.tvOpen);
        vipTipsView = new VipTipsView(this);
    }

    @Override
    public void initDatas() {
        daoManager = DaoManager.getInstance(this);
        applyItemData = (ApplyItemData) getIntent().getSerializableExtra("apply");
        KdocData kdocData = (KdocData) getIntent().getSerializableExtra("kdocData");
        if (applyItemData != null) {
            // 4 PPT转PDF, 5 PPT转图片, 6 Word转PDF, 7 Word转图片, 8 Excel转PDF, 9 Excel转图片, 10 PDF转图片
            setTitle(applyItemData.getName());
            int type = applyItemData.getType();
            // Types up to 5 mean PPT, 6-7 Word, 8-9 Excel and anything higher PDF; for type 7 the
            // list is WORD, tvToPdf is hidden because 7 is not 4, 6 or 8, and only tvToPic shows.
            formats = type <= 5 ? PPT : type <= 7 ? WORD : type <= 9 ? EXCEL : PDF;
            tvToPdf.setVisibility(type == 4 || type == 6 || type == 8 ? View.VISIBLE : View.GONE);
            // Exactly one of the two buttons shows in this mode.
            tvToPic.setVisibility(tvToPdf.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            tvDocName.setText("请选择" + getFormatName() + "文档");
        } else if (kdocData != null) {
            setTitle("格式转换");
            docName = kdocData.getName();
            // Only the comparison copy is lowered; the path and the shown name keep the stored
            // case of the format.
            docFormat = kdocData.getFormat().toLowerCase();
            docPath = kdocData.getBasePath() + kdocData.getName() + "." + kdocData.getFormat();
            tvDocName.setText(kdocData.getName() + "." + kdocData.getFormat());
            // A PDF offers only images, and a format in none of the lists hides both buttons and
            // shows the unsupported notice.
            formats = PPT.contains(docFormat) ? PPT : WORD.contains(docFormat) ? WORD
                    : EXCEL.contains(docFormat) ? EXCEL : PDF.contains(docFormat) ? PDF : null;
            tvToPdf.setVisibility(formats != null && formats != PDF ? View.VISIBLE : View.GONE);
            tvToPic.setVisibility(formats != null ? View.VISIBLE : View.GONE);
            if (formats == null) {
                tvResult.setText("此格式暂不支持转换");
                tvResult.setVisibility(View.VISIBLE);
            }
        }
    }

    private String getFormatName() {
        // Anything that is not PPT, Word or Excel, null included, is named PDF.
        return formats == PPT ? "PPT" : formats == WORD ? "Word" : formats == EXCEL ? "Excel" : "PDF";
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        super.setListener();
        tvToPdf.setOnClickListener(this);
        tvToPic.setOnClickListener(this);
        tvOpen.setOnClickListener(this);
        vipTipsView.setOnVipListener(this);
        // The chooser is only reachable in application mode, where formats is always set.
        if (applyItemData != null) {
            rlSelect.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlSelect) {
            selectDoc();
        } else if (v.getId() == R.id.tvToPdf) {
            transform("pdf");
        } else if (v.getId() == R.id.tvToPic) {
            transform("pic");
        } else if (v.getId() == R.id.tvOpen) {
            openResult();
        }
    }

    //选择系统文档
    private void selectDoc() {
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        launch(intent);
    }

    @Override
    protected void onActivityResult(ActivityResult result) {
        super.onActivityResult(result);
        if (result.getResultCode() != RESULT_OK || result.getData() == null) {
            return;
        }
        String path = UriUtils.getFileAbsolutePath(this, result.getData().getData());
        if (TextUtils.isEmpty(path) || !FileUtils.isFileExist(path)) {
            ToastUtils.show(this, "选择文件不存在");
            return;
        }
        String name = new File(path).getName();
        // The extension is the text after the last dot, lowered; a name with no dot, or whose only
        // dot comes first as in ".pdf", gives an empty string that no list contains.
        String format = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if (!formats.contains(format)) {
            ToastUtils.show(this, "请选择" + getFormatName() + "文档");
            return;
        }
        docPath = path;
        // An accepted format implies a dot after the first character, so the name before it is
        // never empty.
        docName = name.substring(0, name.lastIndexOf('.'));
        docFormat = format;
        tvDocName.setText(name);
        // A new choice hides the previous result and its open link.
        tvResult.setVisibility(View.GONE);
        tvOpen.setVisibility(View.GONE);
    }

    /**
     * Members only. Sends the document to the conversion service on a worker thread and keeps each file it
     * makes as a local document; the kept documents, or the failure message, come back through the handler.
     */
    private void transform(final String type) {
        // docPath stays empty until a file is chosen or a local document was passed in.
        if (TextUtils.isEmpty(docPath)) {
            ToastUtils.show(this, "请先选择文档");
            return;
        }
        setLoginUser();
        // Non-members get the membership popup and no request is sent.
        if (!isUserVip()) {
            goVipRecarge();
            return;
        }
        final File file = new File(docPath);
        if (!file.exists()) {
            ToastUtils.show(this, "文档不存在");
            return;
        }
        showLoadingTitle("转换中...");
        tvResult.setVisibility(View.GONE);
        tvOpen.setVisibility(View.GONE);
        // The conversion type ("pdf" or "pic"), document name and format travel as query
        // parameters, and the file itself is the raw request body.
        final HttpUrl url = HttpUrl.get(SharedUtils.getBaseUrl(this) + "office/v1/auth/doc/transform").newBuilder()
                .addQueryParameter("type", type)
                .addQueryParameter("name", docName)
                .addQueryParameter("format", docFormat)
                .build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // The message starts as the generic failure, so any path that does not reach
                // success, an exception included, reports that text.
                msg.what = TRANSFORMFAIL;
                msg.obj = "转换失败，请稍后再试";
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(file, MediaType.parse("application/octet-stream"))).build();
                // try-with-resources closes the response whatever happens inside.
                try (Response response = getClient().newCall(request).execute()) {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // A missing stateCode reads as -1 and counts as failure.
                    if (jsonObject.optInt("stateCode", -1) == 0) {
                        JSONArray files = jsonObject.getJSONArray("data");
                        List<KdocData> results = new ArrayList<>();
                        for (int i = 0; i < files.length(); i++) {
                            KdocData kdocData = saveDoc(files.getJSONObject(i));
                            // The first file that cannot be saved stops the loop; files saved
                            // before it stay stored and were already posted on the event bus.
                            if (kdocData == null) {
                                break;
                            }
                            results.add(kdocData);
                            EventBus.getDefault().post(kdocData);
                        }
                        // Success needs every returned file saved; with 3 files and a failure on
                        // the second, results holds 1 and the generic failure stays.
                        if (results.size() == files.length()) {
                            msg.what = TRANSFORM;
                            msg.obj = results;
                        }
                    } else if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                        // A failing reply with a non-empty msg replaces the generic text with the
                        // server's.
                        msg.obj = jsonObject.optString("msg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Going through the handler moves the result to the main thread, where the views
                // can be updated.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Downloads a made file into a new local document; null when it cannot be fetched or kept.
     */
    private KdocData saveDoc(JSONObject file) throws Exception {
        KdocData kdocData = new KdocData();
        // A missing name, format or url key throws, which ends the whole conversion with the
        // generic failure.
        kdocData.setName(file.getString("name"));
        kdocData.setFormat(file.getString("format"));
        // The record is created first to get its id, stored name and folder; the file is then
        // written under that folder with the record's name and format.
        Doc doc = daoManager.addDoc(kdocData, this);
        BasePath basePath = doc != null ? daoManager.findBasePath(doc.getPathId()) : null;
        // Without a record or its folder there is nowhere to write, so nothing is downloaded.
        if (basePath == null) {
            return null;
        }
        Request request = new Request.Builder().url(file.getString("url")).build();
        try (Response response = getClient().newCall(request).execute()) {
            // A non-2xx status or a failed write deletes the new record so no entry is left
            // without its file.
            if (!response.isSuccessful() || !FileUtils.writeFile(new File(basePath.getBasePath() + doc.getName() + "."
                    + doc.getFormat()), response.body().byteStream(), false)) {
                List<Long> docIds = new ArrayList<>();
                docIds.add(doc.getID());
                daoManager.delDoc(docIds);
                return null;
            }
        } catch (IOException e) {
            // A network or stream error is cleaned up the same way.
            List<Long> docIds = new ArrayList<>();
            docIds.add(doc.getID());
            daoManager.delDoc(docIds);
            return null;
        }
        // The kept copy takes the record's id and name, is marked saved, and the record is updated
        // to match.
        kdocData.setId(doc.getID());
        kdocData.setName(doc.getName());
        kdocData.setBasePath(basePath.getBasePath());
        kdocData.setSaveStatus(true);
        daoManager.updateDoc(kdocData, this);
        return kdocData;
    }

    //查看第一个转换结果：图片预览，文档在线打开
    private void openResult() {
        if (listResults.size() == 0) {
            return;
        }
        KdocData kdocData = listResults.get(0);
        // A png goes to the picture preview, any other format to KdocActivity with its full path
        // built from folder, name and format.
        if (kdocData.getFormat().equals("png")) {
            intent = new Intent(this, PicturePreviewActivity.class);
        } else {
            intent = new Intent(this, KdocActivity.class);
            intent.putExtra("filePath", kdocData.getBasePath() + kdocData.getName() + "." + kdocData.getFormat());
        }
        intent.putExtra("kdocData", kdocData);
        Jump(intent);
    }

    private void goVipRecarge() {
        // Fills the popup with the member-only texts and hides its buy button before showing it.
        vipTipsView.setUser();
        vipTipsView.setBuyVisibility(View.GONE);
        vipTipsView.setVipData(vipTitle, vipDesc, vipBuyOrUse, vipOpenVip);
        vipTipsView.setLoginDesc(loginDesc);
        new XPopup.Builder(this).asCustom(vipTipsView).show();
    }

    @Override
    public void onBuyOrUse() {

    }

    @Override
    public void onRechargeVip() {
        // The popup's open-member action leads to the recharge screen.
        Jump(RechargeVipActivity.class);
    }
}
