/*
 * Wraps the system DownloadManager to download one URL into a file and report back through a
 * Callback. start() registers a ContentObserver on the download content URI and enqueues the
 * request. Each change notification then makes DownloadChangeObserver look up the status by
 * downloadId, report progress while the download runs, and unregister itself on success or
 * failure. The observing flag is shared by start() and unregisterObserver() under the instance
 * lock, so a second start() cannot enqueue while a download is tracked. Before Android Q the
 * destination is the given path; from Q on it is the public Downloads directory.
 */
package com.github.lorsavan.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.UUID;

/**
 * 文件下载
 *
 */
public class FileDownloadHelper {
    public static final String MIME_OCTET_STREAM = "application/octet-stream";
    public static final String MIME_APK = "application/vnd.android.package-archive";

    private final Context context;
    private final String title, description;
    private final String url;
    private final String mimeType;
    /**
     * Null when no path was given, or when the Builder ran on Android Q or later; start() and the
     * observer then fall back to the generated fileName.
     */
    private File destinationFile;
    private DownloadManagerPro downloadManagerPro;
    /**
     * -1 means nothing is enqueued yet; the observer ignores notifications while the field holds
     * this value.
     */
    private long downloadId = -1;
    private ContentObserver observer;
    /**
     * Starts at 0, which is not any DownloadManager status code, so the first status the observer
     * reads is always reported.
     */
    private int lastStatus;
    private Callback callback;
    private DownloadManager downloadManager;
    private boolean observing;
    /**
     * Set once the download succeeds; cancel() then keeps the finished download instead of
     * removing it.
     */
    private boolean completed;
    /**
     * Random name generated by each start() and used when destinationFile is null; cancel() clears
     * it.
     */
    private String fileName;

    /**
     * Stops observing first so no callback fires for the removal, then drops the download from
     * DownloadManager unless it already completed.
     */
    public void cancel() {
        unregisterObserver();
        if (!completed) {
            downloadManager.remove(downloadId);
        }
        fileName = null;
    }

    /**
     * DownloadChangeObserver calls these on the main thread; on success, onComplete follows
     * onStatusChanged.
     */
    public interface Callback {
        /**
         * 下载状态变化
         *
         * @param status 下载状态
         */
        void onStatusChanged(int status);

        /**
         * 下载进度
         *
         * @param total   下载文件总大小
         * @param current 当前下载文件大小
         */
        void onProgress(int total, int current);

        /**
         * 当下载完成
         *
         * @param file 当前下载文件
         */
        void onComplete(@NonNull File file);
    }

    @Deprecated
    public FileDownloadHelper(@NonNull Context context, String mimeType, @NonNull String url,
                              String title, @NonNull String filePath) {
        this(context, mimeType, url, title, "", filePath);
        init();
    }

    @Deprecated
    public FileDownloadHelper(@NonNull Context context, String mimeType, @NonNull String url,
                              String title, String description, @NonNull String filePath) {
        this.context = context.getApplicationContext();
        this.mimeType = mimeType;
        this.url = url;
        this.title = title;
        this.description = description;
        this.destinationFile = new File(filePath);
        init();
    }

    /**
     * On Android Q and later the builder's file path is ignored, leaving destinationFile null so
     * the generated name is used instead.
     */
    private FileDownloadHelper(Builder builder) {
        context = builder.context.getApplicationContext();
        title = builder.title;
        description = builder.description;
        url = builder.url;
        mimeType = builder.mimeType;
        if (builder.filePath != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            this.destinationFile = new File(builder.filePath);
        }
        init();
    }

    /**
     * Every constructor calls this; it must run before start(), which needs the observer and the
     * DownloadManager.
     */
    private void init() {
        observer = new DownloadChangeObserver();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadManager);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Synchronized like start(), so the observer callback and cancel() change observing under the
     * same lock.
     */
    private synchronized void unregisterObserver() {
        context.getContentResolver().unregisterContentObserver(observer);
        observing = false;
    }

    public synchronized void start() {
        // A download is already tracked; returning keeps one observer and one enqueued request per
        // helper.
        if (observing) {
            return;
        }
        observing = true;
        // Reset before registering, so notifications that arrive before enqueue() returns are
        // ignored by the observer.
        downloadId = -1;
        completed = false;
        // Passing true also delivers notifications for URIs below DownloadManagerPro.CONTENT_URI.
        context.getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, observer);
        // Before Q, a file left at the path is deleted before the new download; if there is none,
        // the parent directories are created so the path can be written.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && destinationFile != null) {
            if (destinationFile.exists()) {
                destinationFile.delete();
            } else {
                destinationFile.getParentFile().mkdirs();
            }
        }
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresDeviceIdle(false);
            request.setRequiresCharging(false);
        }
        if (!TextUtils.isEmpty(title)) {
            request.setTitle(title);
        }
        if (!TextUtils.isEmpty(description)) {
            request.setDescription(description);
        }
        // A UUID with its hyphens stripped, i.e. 32 hex characters, giving a fresh name on each
        // start().
        fileName = UUID.randomUUID().toString().replaceAll("-", "");
        // When no path was given, the file goes into the app's external cache directory under the
        // generated name.
        final Uri fileUri = Uri.fromFile(destinationFile != null ? destinationFile :
                new File(context.getExternalCacheDir(), fileName));
        request.setDestinationUri(fileUri);
        // From Q on, the public-directory call replaces the URI set above and keeps only its last
        // path segment; for example, a path ending in a.apk becomes Downloads/a.apk.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
        } else {
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileUri.getLastPathSegment());
        }
        if (!TextUtils.isEmpty(mimeType)) {
            request.setMimeType(mimeType);
        }
        // The notification shows while the download runs and stays after it finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The observer looks up the download by this id; until this line runs, the field stays -1.
        downloadId = downloadManager.enqueue(request);
    }

    public static class Builder {
        private Context context;
        private String filePath;
        private String description;
        private String url;
        private String mimeType;
        private String title;

        /**
         * @param url     下载的 URL。
         * @param context 用于创建请求的上下文。
         */
        public Builder(@NonNull Context context, @NonNull String url) {
            this.context = context;
            this.url = url;
        }

        public FileDownloadHelper build() {
            return new FileDownloadHelper(this);
        }

        /**
         * 设置此下载将显示的介绍性文本。
         *
         * @param description 介绍下载内容的文本。
         * @return 此对象供使用。
         * @see DownloadManager.Request#setDescription(CharSequence)
         */
        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * 设置要下载的文件将具有的 MIME 内容类型。 如果未设置，则媒体类型将由服务器确定。
         *
         * @param mimeType MIME 内容类型。
         * @return 此对象供使用。
         * @see DownloadManager.Request#setMimeType(String)
         */
        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Its Handler is built on the main looper, so every Callback method runs on the main thread.
     */
    private class DownloadChangeObserver extends ContentObserver {
        DownloadChangeObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            if (downloadId == -1) return;

            int status = downloadManagerPro.getStatusById(downloadId);
            // A -1 from the lookup is handled as STATUS_FAILED, which also stops observing.
            if (status == -1) status = DownloadManager.STATUS_FAILED;
            switch (status) {
                case DownloadManager.STATUS_RUNNING:
                    if (callback != null) {
                        // progress[0] is passed as the total size and progress[1] as the bytes
                        // received so far.
                        int[] progress = downloadManagerPro.getDownloadBytes(downloadId);
                        callback.onProgress(progress[0], progress[1]);
                    }
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // The observer is unregistered before the final progress is sent, so no more
                    // notifications reach it after success.
                    unregisterObserver();
                    if (callback != null) {
                        int[] progress = downloadManagerPro.getDownloadBytes(downloadId);
                        callback.onProgress(progress[0], progress[1]);
                    }
                    completed = true;
                    break;
                case DownloadManager.STATUS_FAILED:
                    unregisterObserver();
                    break;
                default:
                    break;
            }

            // onStatusChanged fires only when the status differs from the last one reported, so
            // repeated notifications while RUNNING produce progress calls but no status calls.
            if (lastStatus != status) { // 状态有更新
                lastStatus = status;
                if (callback != null) {
                    callback.onStatusChanged(status);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // The file is located the way start() chose it: the given path before Q;
                        // the cache directory with the generated name before Q when no path was
                        // given; and the public Downloads directory from Q on.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && destinationFile != null) {
                            callback.onComplete(destinationFile);
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            callback.onComplete(new File(context.getExternalCacheDir(), fileName));
                        } else {
                            // start() placed it in the public Downloads directory under this name.
                            callback.onComplete(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                                    destinationFile != null ? destinationFile.getName() : fileName));
                        }
                    }
                }
            }
        }
    }
}
