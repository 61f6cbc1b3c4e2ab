/*
 * Shows a local document passed as "kdocData" with its name, size and a format icon, and offers to
 * open it in another app. initDatas builds the File from the document's base path, name and
 * format. openOther later hands that File to a chooser through a FileProvider content URI, with
 * read permission granted.
 */
package com.selredex.activity.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.selredex.activity.R;
import com.telririx.bklib.utils.FileUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.doclib.data.KdocData;

import java.io.File;

/**
 * A local document that cannot be opened online (Word formats, or a file over 9.8MB): its name and size,
 * why, and opening it with another app.
 */
public class DocLimitActivity extends BaseTopTitleActivity {

    private ImageView ivIcon;
    private TextView tvDocName, tvDocSize, tvLimitDesc, tvOpenOther;
    private KdocData kdocData;
    private File file;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_doc_limit);
    }

    @Override
    public void initViews() {
        super.initViews();
        ivIcon = findViewById(R.id.ivIcon);
        tvDocName = findViewById(R.id.tvDocName);
        tvDocSize = findViewById(R.id.tvDocSize);
        tvLimitDesc = findViewById(R.id.tvLimitDesc);
        tvOpenOther = findViewById(R.id.tvOpenOther);
    }

    @Override
    public void initDatas() {
        kdocData = (KdocData) getIntent().getSerializableExtra("kdocData");
        if (kdocData == null) {
            // With no document the screen stays empty and file stays null, so the open button only
            // shows the missing-document toast.
            return;
        }
        setTitle(kdocData.getName());
        // Lower-cased only to match the icon and text; the path below keeps the format's own case.
        // Example: name "plan" with format "DOCX" gives the file "plan.DOCX" under the base path,
        // and since "docx" starts with "doc", the Word icon and text are shown.
        String format = kdocData.getFormat().toLowerCase();
        file = new File(kdocData.getBasePath() + kdocData.getName() + "." + kdocData.getFormat());
        tvDocName.setText(kdocData.getName() + "." + kdocData.getFormat());
        tvDocSize.setText(FileUtils.getFileSize(file.getPath()));
        if (format.startsWith("doc")) {
            ivIcon.setImageResource(R.mipmap.icon_docx);
            tvLimitDesc.setText("暂不支持在线打开Word文档，请使用其他应用打开");
        } else {
            // Any format not starting with "doc" is treated as too large. Formats starting with
            // ppt or xls, and exactly "pdf", get their own icons; anything else gets the unknown
            // icon.
            ivIcon.setImageResource(format.startsWith("ppt") ? R.mipmap.icon_pptx : format.startsWith("xls")
                    ? R.mipmap.icon_excel : format.equals("pdf") ? R.mipmap.icon_pdf : R.mipmap.icon_unknown);
            tvLimitDesc.setText("文档超过9.8MB，暂不支持在线打开，请使用其他应用打开");
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        super.setListener();
        tvOpenOther.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvOpenOther) {
            openOther();
        }
    }

    private void openOther() {
        // Checked again at click time, because the file may have been removed since the screen
        // opened.
        if (file == null || !file.exists()) {
            ToastUtils.show(this, "文档不存在");
            return;
        }
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(kdocData.getFormat().toLowerCase());
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        // Without this grant, the receiving app cannot read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            Jump(Intent.createChooser(intent, "选择打开方式"));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, "未找到可打开此文档的应用");
        }
    }
}
