// Stand-in for uCrop's UCrop (com.yalantis.ucrop, not served in the form the app calls): there is no
// crop screen. start() copies the source image to the destination and hands it to the fragment as the
// crop result, under the extra key the picker reads ("com.yalantis.ucrop.OutputUri"), on the main
// thread as a finished crop screen would.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UCrop {
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    public static final int RESULT_ERROR = 96;

    private final Uri sourceUri;
    private final Uri destinationUri;
    private Options options;
    private UCropImageEngine imageEngine;

    private UCrop(Uri sourceUri, Uri destinationUri) {
        this.sourceUri = sourceUri;
        this.destinationUri = destinationUri;
    }

    /**
     * dataSource: the paths of every picked image; the crop covers sourceUri alone.
     */
    public static UCrop of(Uri sourceUri, Uri destinationUri, ArrayList<String> dataSource) {
        return new UCrop(sourceUri, destinationUri);
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    public void setImageEngine(UCropImageEngine imageEngine) {
        this.imageEngine = imageEngine;
    }

    public void start(Activity activity, final Fragment fragment, final int requestCode) {
        final Intent data = new Intent();
        int resultCode;
        File destination = new File(destinationUri.getPath());
        destination.getParentFile().mkdirs();
        try (InputStream in = activity.getContentResolver().openInputStream(sourceUri);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            data.putExtra(EXTRA_OUTPUT_URI, destinationUri);
            resultCode = Activity.RESULT_OK;
        } catch (IOException e) {
            data.putExtra(EXTRA_ERROR, e);
            resultCode = RESULT_ERROR;
        }
        final int finalResultCode = resultCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(requestCode, finalResultCode, data);
            }
        });
    }

    public static class Options {
        private float aspectRatioX;
        private float aspectRatioY;

        /**
         * The crop frame's ratio; the stand-in keeps the whole image.
         */
        public void withAspectRatio(float x, float y) {
            this.aspectRatioX = x;
            this.aspectRatioY = y;
        }
    }
}
