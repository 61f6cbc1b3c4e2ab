// Stand-in for the downloader com.download.library (AgentWeb's), not served by any registry: it
// downloads a URL over HTTP on a thread into the target (a file, or a folder that gets the URL's
// file name), retrying a failed try, and reports start, progress and the result to the listener on
// the main thread.
package com.download.library;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each enqueue() starts a new thread, and the context given to with() is ignored; the setters
 * noted as doing nothing keep no state, so only the target, URL, retry count and the two timeouts
 * shape a download.
 */
public class DownloadImpl {
    private static final DownloadImpl instance = new DownloadImpl();

    public static DownloadImpl getInstance() {
        return instance;
    }

    public ResourceRequest with(Context context) {
        return new ResourceRequest();
    }

    public static class ResourceRequest {
        private File target;
        private String url;
        private int retry;
        private long connectTimeOut = 10000;
        private long blockMaxTime = 60000;

        public ResourceRequest target(File target) {
            this.target = target;
            return this;
        }

        /** File names stay as given. */
        public ResourceRequest setUniquePath(boolean uniquePath) {
            return this;
        }

        /** Downloads always start here, whatever the network. */
        public ResourceRequest setForceDownload(boolean force) {
            return this;
        }

        public ResourceRequest setRetry(int retry) {
            this.retry = retry;
            return this;
        }

        /** Longest wait for the next bytes, in ms. */
        public ResourceRequest setBlockMaxTime(long blockMaxTime) {
            this.blockMaxTime = blockMaxTime;
            return this;
        }

        public ResourceRequest setConnectTimeOut(long connectTimeOut) {
            this.connectTimeOut = connectTimeOut;
            return this;
        }

        /** No overall limit here. */
        public ResourceRequest setDownloadTimeOut(long downloadTimeOut) {
            return this;
        }

        /** Each try starts from the beginning here. */
        public ResourceRequest setOpenBreakPointDownload(boolean open) {
            return this;
        }

        /** One connection per download here. */
        public ResourceRequest setParallelDownload(boolean parallel) {
            return this;
        }

        /** Progress is reported at most every 100 ms. */
        public ResourceRequest quickProgress() {
            return this;
        }

        public ResourceRequest url(String url) {
            this.url = url;
            return this;
        }

        public void enqueue(final DownloadListenerAdapter listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Extra extra = new Extra();
                    final File file = target.isDirectory() || target.getPath().endsWith("/")
                            ? new File(target, Uri.parse(url).getLastPathSegment()) : target;
                    Throwable error = null;
                    for (int i = 0; i <= retry; i++) {
                        error = download(file, extra, listener, main);
                        if (error == null) {
                            break;
                        }
                    }
                    final Throwable result = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result, Uri.fromFile(file), url, extra);
                        }
                    });
                }
            }).start();
        }

        private Throwable download(File file, final Extra extra, final DownloadListenerAdapter listener, Handler main) {
            HttpURLConnection conn = null;
            try {
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout((int) Math.min(connectTimeOut, Integer.MAX_VALUE));
                conn.setReadTimeout((int) Math.min(blockMaxTime, Integer.MAX_VALUE));
                if (conn.getResponseCode() / 100 != 2) {
                    return new IOException("HTTP " + conn.getResponseCode());
                }
                extra.contentLength = conn.getContentLengthLong();
                final String mime = conn.getContentType();
                final String disposition = conn.getHeaderField("Content-Disposition");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(url, null, disposition, mime, extra.contentLength, extra);
                    }
                });
                long start = SystemClock.elapsedRealtime();
                long last = 0;
                long done = 0;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        long now = SystemClock.elapsedRealtime();
                        if (now - last >= 100) {
                            last = now;
                            postProgress(main, listener, done, extra.contentLength, now - start);
                        }
                    }
                } finally {
                    in.close();
                    out.close();
                }
                postProgress(main, listener, done, extra.contentLength, SystemClock.elapsedRealtime() - start);
                return null;
            } catch (IOException e) {
                return e;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void postProgress(Handler main, final DownloadListenerAdapter listener, final long done, final long length, final long used) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(url, done, length, used);
                }
            });
        }
    }
}
