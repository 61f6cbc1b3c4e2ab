/*
 * Shows a locally stored image in a zoomable PhotoView. The KdocData extra supplies the title and
 * the file path. Nothing loads when the extra is missing or the file does not exist.
 */
package com.selredex.activity.activity;

import android.view.View;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.photoview.PhotoView;
import com.selredex.activity.R;
import com.telririx.bklib.utils.FileUtils;
import com.telririx.doclib.data.KdocData;

import java.io.File;

public class PicturePreviewActivity extends BaseTopTitleActivity {

    private PhotoView previewImage;
    private KdocData kdocData;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_picture_preview);
    }

    @Override
    public void initViews() {
        super.initViews();
        previewImage = findViewById(R.id.previewImage);
    }

    @Override
    public void initDatas() {
        kdocData = (KdocData) getIntent().getSerializableExtra("kdocData");
        if (kdocData != null) {
            setTitle(kdocData.getName());
            // For example, base "/docs/", name "a" and format "png" give "/docs/a.png"; the base
            // path must end with its separator.
            String path = kdocData.getBasePath() + kdocData.getName() + "." + kdocData.getFormat();
            if (FileUtils.isFileExist(path)) {
                // A failure while loading the file leaves the preview empty.
                try {
                    File file = new File(path);
                    Glide.with(this).load(file).into(previewImage);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void onClick(View v) {

    }

}
