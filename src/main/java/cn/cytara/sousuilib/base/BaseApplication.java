/*
 * Sets up process-wide services once when the app starts: crash logging, Fresco, the file
 * downloader, a patch manager and Universal Image Loader. It then stores the screen size and files
 * folder in static fields for other code to read.
 */
package cn.cytara.sousuilib.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.alipay.euler.andfix.patch.PatchManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.debug.SystemCrashLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telririx.bklib.config.FileConfig;

public class BaseApplication extends Application {

    // the app's files folder; bklib keeps its API cache under it
    public static String AppPath;
    /**
     * Screen size in pixels, read once in onCreate and not updated later, for example after
     * rotation.
     */
    public static int height;
    public static int width;
    // cytara: DownloadService adds downloaded patches here
    public static PatchManager mPatchManager;

    @Override
    public void onCreate() {
        super.onCreate();

        SystemCrashLog.init(this,true,false,false);

        // RGB_565 stores two bytes per pixel instead of four and drops alpha; downsampling lets
        // Fresco decode large images at reduced size.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(getApplicationContext())
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .build());

        FileDownloader.setupOnApplicationOnCreate(this);
        // cytara: the patch manager, and UIL for the goods lists
        mPatchManager = new PatchManager(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        AppPath = getFilesDir().getPath();
        // Must follow the AppPath assignment; a files folder /data/x/files yields
        // /data/x/files/assets/json/.
        FileConfig.jsonCachePath = AppPath + "/assets/json/";
    }
}
