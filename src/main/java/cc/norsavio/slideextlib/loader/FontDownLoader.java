/*
 * Downloads font files and moves them into a shared fonts folder. goFontDownloader takes URLs,
 * keeps the ones whose file name is not already in the fonts folder, and turns them into beans.
 * goFileDownloader then queues all beans as parallel FileDownloader tasks. When the caller gives
 * no listener, the static default listener copies each finished task tagged "FONT:" from the
 * download folder into the fonts folder and deletes the downloaded file. Both entry points set the
 * static fontBasePath from the first Context they get, and the default listener depends on it.
 */
package cc.norsavio.slideextlib.loader;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.slideextlib.bean.FileDownBean;
import cc.norsavio.slideextlib.config.FileConfig;
import cc.norsavio.utilslib.utils.FileUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class FontDownLoader {

    /**
     * Final fonts folder, set once from the first Context and then reused by every call and by the
     * static completion listener.
     */
    private static String fontBasePath;

    /**
     * Used only when the caller passes no listener; it reads fontBasePath, which goFileDownloader
     * always sets before starting the queue.
     */
    private static FileDownloadSampleListener fileDownloadSampleListener = new FileDownloadSampleListener() {
        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            try {
                if (task != null && task.getTag() != null) {
                    String tag = task.getTag().toString();
                    if (!TextUtils.isEmpty(tag)) {
                        // Tags are built as type + ":" + index, so the third font bean gets
                        // "FONT:2"; tasks of any other type are ignored here.
                        if (tag.startsWith("FONT:") && !TextUtils.isEmpty(task.getPath())) {
                            handleDownFont(task.getPath());
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    public static void goFontDownloader(List<String> data, Context context, FileDownloadListener fileDownloadListener) {
        // Downloads are written to this folder; the default listener later moves them into
        // fontBasePath.
        String basePath = context.getFilesDir().getPath() + FileConfig.FONT_DOWN_PATH;
        if (TextUtils.isEmpty(fontBasePath)) {
            // FONT lowercased plus "s/" gives a folder named "fonts/" under /assets/slide/ in the
            // app's files directory.
            fontBasePath = context.getFilesDir().getPath() + "/assets/slide/" + FileConfig.FONT.toLowerCase() + "s/";
        }
        if (data != null && data.size() > 0) {
            if (!FileUtils.isFolderExist(basePath)) {
                FileUtils.makeFolder(basePath);
            }
            int length = data.size();
            List<FileDownBean> downBeans = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                if (!TextUtils.isEmpty(data.get(i))) {
                    // index > 0 skips entries with no slash or with only a leading one; for
                    // example "x/y/z.ttf" yields "z.ttf".
                    int index = data.get(i).lastIndexOf("/");
                    if (index > 0) {
                        String strFile = data.get(i).substring(index + 1);
                        // Existence is checked in the final fonts folder, not the download folder,
                        // so a file that was downloaded but never moved is fetched again.
                        if (!FileUtils.isFileExist(fontBasePath + strFile)) {
                            FileDownBean bean = new FileDownBean();
                            bean.setType(FileConfig.FONT);
                            bean.setUrl(data.get(i));
                            bean.setBasePath(basePath);
                            bean.setFileName(strFile);
                            downBeans.add(bean);
                        }
                    }
                }
            }
            // When every font already exists or no URL is usable, no queue is started and the
            // listener is never called.
            if (downBeans.size() > 0) {
                goFileDownloader(downBeans, context, fileDownloadListener);
            }
        }
    }

    public static void goFileDownloader(List<FileDownBean> data, Context context, FileDownloadListener fileDownloadListener) {
        if (TextUtils.isEmpty(fontBasePath)) {
            fontBasePath = context.getFilesDir().getPath() + "/assets/slide/" + FileConfig.FONT.toLowerCase() + "s/";
        }
        // FileDownloader must be set up with a Context before getImpl() is used; here that happens
        // on every call.
        FileDownloader.setup(context);
        List<BaseDownloadTask> tasks = new ArrayList<>();
        // data must not be null; null elements are skipped, but i still advances, so each tag
        // keeps its bean's position in the list.
        int length = data.size();
        BaseDownloadTask task = null;
        for (int i = 0; i < length; i++) {
            if (data.get(i) != null) {
                // Accept-Encoding "identity" asks the server for an uncompressed body, so the file
                // on disk is the raw font.
                task = FileDownloader.getImpl()
                        .create(data.get(i).getUrl())
                        .addHeader("Accept-Encoding", "identity")
                        .setTag(data.get(i).getType() + ":" + i)
                        .setPath(data.get(i).getBasePath() + data.get(i).getFileName());
                tasks.add(task);
            }
        }
        // A listener from the caller replaces the default one, and then no file is moved out of
        // the download folder.
        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(fileDownloadListener == null ? fileDownloadSampleListener : fileDownloadListener);
        // Each failed task is retried automatically one time.
        queueSet.setAutoRetryTimes(1);
        // downloadTogether starts the tasks in parallel rather than one after another.
        queueSet.downloadTogether(tasks);
        queueSet.start();
    }

    /**
     * Moves the file to fontBasePath under the same name. An existing copy is deleted first, and
     * the source is deleted only if the copy succeeds, so a failed copy leaves the downloaded file
     * in place.
     */
    private static void handleDownFont(String sourcePath) {
        if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(fontBasePath)) {
            if (!FileUtils.isFolderExist(fontBasePath)) {
                FileUtils.makeFolder(fontBasePath);
            }
            int index = sourcePath.lastIndexOf("/");
            if (index > 0) {
                String strFile = sourcePath.substring(index + 1);
                String descPath = fontBasePath + strFile;
                if (FileUtils.isFileExist(descPath)) {
                    FileUtils.deleteFile(descPath);
                }
                if (FileUtils.copyFile(sourcePath, descPath)) {
                    FileUtils.deleteFile(sourcePath);
                }
            }
        }
    }
}
