/*
 * Downloads one URL into a file path on a new background thread and reports back through a
 * DownloadCallback on the main thread. A Task holds the callback and a tag; start calls onStart on
 * the caller's thread, then the download runs in the background. Each outcome, whether success or
 * an HTTP or I/O failure, goes through post, which runs it on the main looper and follows it in
 * the same message with onFinish. The order seen by the callback is therefore onStart, then
 * onSuccess or onFailure, then onFinish.
 */
package com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview.download;

import android.os.Handler;
import android.os.Looper;

import com.pelnevel.android.lyyd.report.baselibrary.framework.sdk.dao.net.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fetches a URL into a file off the main thread and reports on the main thread.
 */
public class FileDownloader {
    /**
     * The handler is bound to the main looper, so results reach the main thread whatever thread
     * the download ran on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Task createTask(String url, DownloadCallback<File> callback) {
        // The url becomes the task's tag, which every callback receives back to tell tasks apart;
        // start still takes the url it downloads as a separate argument.
        return new Task(url, callback);
    }

    public class Task {
        private final Object tag;
        private final DownloadCallback<File> callback;

        Task(Object tag, DownloadCallback<File> callback) {
            this.tag = tag;
            this.callback = callback;
        }

        public void start(final String url, final String path, final Map<String, String> headers) {
            // onStart runs synchronously on the caller's thread before the worker starts, so the
            // caller can show progress before any result can arrive.
            callback.onStart(tag);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(url, path, headers);
                }
            }).start();
        }

        private void download(String url, String path, Map<String, String> headers) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Request headers must be set before getResponseCode, because that call sends the
                // request.
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                int code = connection.getResponseCode();
                // A status of 400 or above is reported with the status as the error code, so a 404
                // gives a message ending in HTTP 404; no file has been created at this point.
                if (code >= 400) {
                    fail(code, "下载失败：HTTP " + code, connection.getResponseMessage());
                    return;
                }
                final File file = new File(path);
                // try-with-resources closes both streams even when a read or write throws, and
                // does so before success is posted, so the file is complete when onSuccess sees
                // it.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the
                    // stream.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(file, tag);
                    }
                });
            } catch (IOException e) {
                // On an I/O error the file at path is deleted so no partial download remains, and
                // the failure is reported with code -1 and the exception message.
                new File(path).delete();
                fail(-1, "下载失败：" + e.getMessage(), e.toString());
            } finally {
                if (connection != null) {
                    // Runs on every path, including the early return for an HTTP error, so the
                    // connection is always released.
                    connection.disconnect();
                }
            }
        }

        private void fail(final int code, final String msg, final String detail) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(code, msg, detail, tag);
                }
            });
        }

        /**
         * onFinish runs in the same main-thread message as the result, so nothing can run between
         * them and the order stays fixed.
         */
        private void post(final Runnable result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    result.run();
                    callback.onFinish(tag);
                }
            });
        }
    }
}
