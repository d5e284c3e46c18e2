// Stand-in for the PRDownloader engine bundled under this name (outside code): downloads over HttpURLConnection on
// background threads into dir/fileName (through a ".temp" file), listeners called on the main thread.
// Pausing stops the transfer; the next start downloads again from the beginning.
package com.tencent.tmes.downloader.netcore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {
    private static volatile PRDownloaderConfig config = new PRDownloaderConfig();
    private static ExecutorService executor;
    private static final AtomicInteger ids = new AtomicInteger();
    private static final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }

    public static synchronized void shutDown() {
        cancelAll();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public static void cancelAll() {
        for (DownloadRequest request : running.values()) {
            request.stop(DownloadRequest.CANCELLED);
        }
    }

    public static void pause(int downloadId) {
        DownloadRequest request = running.get(downloadId);
        if (request != null) {
            request.stop(DownloadRequest.PAUSED);
        }
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    private static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public static class DownloadRequestBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        DownloadRequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    public static class DownloadRequest {
        static final int RUNNING = 0;
        static final int PAUSED = 1;
        static final int CANCELLED = 2;

        private final String url;
        private final String dirPath;
        private final String fileName;
        private volatile int state = RUNNING;
        private OnStartOrResumeListener startListener;
        private OnCancelListener cancelListener;
        private OnPauseListener pauseListener;
        private OnProgressListener progressListener;

        DownloadRequest(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            startListener = listener;
            return this;
        }

        public DownloadRequest setOnCancelListener(OnCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public DownloadRequest setOnPauseListener(OnPauseListener listener) {
            pauseListener = listener;
            return this;
        }

        public DownloadRequest setOnProgressListener(OnProgressListener listener) {
            progressListener = listener;
            return this;
        }

        void stop(int newState) {
            state = newState;
        }

        public int start(OnDownloadListener listener) {
            // Ids here come from a running counter, so each start gets a new id; the PRDownloader
            // library instead derives the id from the URL, folder and file name, so starting the
            // same download again gives the same id.
            int id = ids.incrementAndGet();
            running.put(id, this);
            executor().execute(() -> {
                try {
                    run(listener);
                } finally {
                    running.remove(id);
                }
            });
            return id;
        }

        private void run(OnDownloadListener listener) {
            if (startListener != null) {
                main.post(startListener::onStartOrResume);
            }
            File target = new File(dirPath, fileName);
            File temp = new File(dirPath, fileName + ".temp");
            HttpURLConnection connection = null;
            try {
                target.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(config.connectTimeout);
                connection.setReadTimeout(config.readTimeout);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    Error error = new Error(code, connection.getResponseMessage());
                    main.post(() -> listener.onError(error));
                    return;
                }
                long total = connection.getContentLengthLong();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (state != RUNNING) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        if (progressListener != null) {
                            Progress progress = new Progress(done, total);
                            main.post(() -> progressListener.onProgress(progress));
                        }
                    }
                }
                if (state == PAUSED) {
                    // The partial .temp file is deleted on pause in this stub, unlike the library,
                    // which keeps it and carries on from it when the download is resumed.
                    temp.delete();
                    if (pauseListener != null) {
                        main.post(pauseListener::onPause);
                    }
                } else if (state == CANCELLED) {
                    temp.delete();
                    if (cancelListener != null) {
                        main.post(cancelListener::onCancel);
                    }
                } else if (temp.renameTo(target)) {
                    main.post(listener::onDownloadComplete);
                } else {
                    Error error = new Error(0, "rename failed: " + target);
                    main.post(() -> listener.onError(error));
                }
            } catch (Exception e) {
                temp.delete();
                Error error = new Error(0, String.valueOf(e));
                main.post(() -> listener.onError(error));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
