/*
 * Downloads a file through the system DownloadManager into the 文库 folder on external storage and
 * acts on it when the download completes. onStartCommand reads the url and name extras, takes the
 * suffix from the url, registers a receiver for download-complete broadcasts and queues the
 * request. The receiver starts package install for .apk files, adds a patch for .apatch files,
 * reports the end through the static DownListener and stops the service. onDestroy then
 * unregisters the receiver.
 */
package cn.cytara.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import androidx.core.content.FileProvider;
import android.util.Log;

import cn.cytara.sousuilib.base.BaseApplication;
import cn.cytara.listener.DownListener;

import com.longtu.base.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class DownloadService extends Service {
    /**
     * Static, so one listener set through setDownListener serves every instance; when it is null,
     * no reports are sent.
     */
    private static DownListener listener;
    private long enqueue;
    private DownloadManager downloadManager;
    private String url;
    private String name;
    private String suffix;
    private BroadcastReceiver receiver;

    public DownloadService() {
    }

    public static void setDownListener(DownListener downlistener) {
        listener = downlistener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the system killed the service brings no intent: nothing is left to download.
        if (intent == null) return START_NOT_STICKY;
        url = intent.getStringExtra("url");
        name = intent.getStringExtra("name");
        if (!StringUtils.isEmpty(url)) {
            // The suffix keeps the dot, e.g. a url ending in app.apk gives .apk. It builds the
            // saved file name and picks the completion action.
            suffix = url.substring(url.lastIndexOf("."));
        }
        Log.e("address==>", url + "--" + name + "--" + suffix);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (suffix.equals(".apk")) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri data;
                    if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        data = FileProvider.getUriForFile(context, "com.selredex.activity.fileprovider", new File(Environment.getExternalStorageDirectory() + "/文库/" + name + suffix));
                    } else {
                        data = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/文库/" + name + suffix));
                    }
                    install.setDataAndType(data, "application/vnd.android.package-archive");
                    startActivity(install);
                }
                if (suffix.equals(".apatch")) {
                    try {
                        BaseApplication.mPatchManager.addPatch(Environment.getExternalStorageDirectory() + "/文库/" + name + suffix);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (listener != null) {
                    listener.sendDownStatus(false);
                }
                // Stopping the service leads to onDestroy, which unregisters this receiver.
                stopSelf();
            }
        };
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        startDownload();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void startDownload() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The package-archive MIME type is set on every request, whatever the suffix.
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(name);
        request.setDescription("下载中...");
        request.setShowRunningNotification(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        // From Android 10 on, setDestinationInExternalPublicDir refuses a folder that is not one of the standard ones
        // (such as 文库); the folder is made here and the file goes to the same path through its URI.
        File folder = new File(Environment.getExternalStorageDirectory() + "/文库/");
        folder.mkdirs();
        request.setDestinationUri(Uri.fromFile(new File(folder, name + suffix)));
        //加入下载队列
        enqueue = downloadManager.enqueue(request);
        // The id returned by enqueue identifies this download in DownloadManager; the listener
        // gets it together with status true.
        if (listener != null) {
            listener.sendDownId(enqueue);
            listener.sendDownStatus(true);
        }
    }

}
