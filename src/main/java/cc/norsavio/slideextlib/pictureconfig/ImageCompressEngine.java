/*
 * Compress engine for PictureSelector built on Luban. Each source image is written to a compress
 * folder under the app's files directory with a newly generated "SLIDE" .WEBP name. Every result
 * goes to the callback as a pair of source and output path, with a null path on error. The
 * files-directory path is cached in a static field on first use and shared by all instances.
 */
package cc.norsavio.slideextlib.pictureconfig;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cc.norsavio.utilslib.utils.FileUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

public class ImageCompressEngine implements CompressFileEngine {

    /**
     * Set from the first Context that starts a compression, then reused by every later call.
     */
    private static String imageBasePath;

    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        if (TextUtils.isEmpty(imageBasePath)) {
            imageBasePath = context.getFilesDir().getPath();
        }
        String strCompressPath = imageBasePath + "/assets/slide/images/compress/";
        if (!FileUtils.isFolderExist(strCompressPath)) {
            FileUtils.makeFolder(strCompressPath);
        }
        // ignoreBy(0) sets Luban's size threshold to zero, so no image is skipped for being small.
        Luban.with(context).load(source).setTargetDir(strCompressPath)
                .ignoreBy(0)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // The new name does not come from filePath; every output gets a fresh name
                        // with the fixed .WEBP extension.
                        return KeyUtils.getFileName("SLIDE", ".WEBP");
                    }
                })
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Local image paths are always compressed; any other path is compressed
                        // unless it is a GIF, so GIFs are filtered out.
                        if (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path)) {
                            return true;
                        }
                        return !PictureMimeType.isUrlHasGif(path);
                    }
                }).setCompressListener(new OnNewCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String source, File compressFile) {
                if (call != null) {
                    call.onCallback(source, compressFile.getAbsolutePath());
                }
            }

            @Override
            public void onError(String source, Throwable e) {
                if (call != null) {
                    // A null output path tells the caller that compression failed for this source.
                    call.onCallback(source, null);
                }
            }
        }).launch();
    }
}
