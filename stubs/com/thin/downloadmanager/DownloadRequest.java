package com.thin.downloadmanager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Part of the replacement for ThinDownloadManager (see ThinDownloadManager): one HTTP(S) download to a file. */
public class DownloadRequest {
    public enum Priority { LOW, NORMAL, HIGH }

    public static final int ERROR_HTTP = 1, ERROR_IO = 2;
    private final Uri uri;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Uri destination;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    private DownloadStatusListenerV1 listener;

    public DownloadRequest(Uri uri) {
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            throw new IllegalArgumentException("Can only download HTTP or HTTPS: " + uri);
        }
        this.uri = uri;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    /** Downloads run one at a time, so the priority changes nothing. */
    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    /**
     * The context is dropped, whereas the real request keeps it for getDownloadContext.
     */
    public DownloadRequest setDownloadContext(Object context) {
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        this.listener = listener;
        return this;
    }

    void download() {
        for (int tries = 0; ; tries++) {
            try {
                if (fetch()) {
                    post(() -> listener.onDownloadComplete(this));
                }
                return;
            } catch (IOException e) {
                // A failed try is retried at once, with no backoff between tries.
                if (tries >= retryPolicy.maxRetries) {
                    post(() -> listener.onDownloadFailed(this, ERROR_IO, e.getMessage()));
                    return;
                }
            }
        }
    }

    /** False when the server refused the file or the download was stopped. */
    private boolean fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(retryPolicy.timeoutMs);
        connection.setReadTimeout(retryPolicy.timeoutMs);
        try {
            int status = connection.getResponseCode();
            if (status >= 400) {
                post(() -> listener.onDownloadFailed(this, ERROR_HTTP, "HTTP " + status));
                return false;
            }
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(destination.getPath())) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int shown = -1;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != shown) {
                        shown = progress;
                        final long downloaded = done;
                        post(() -> listener.onProgress(this, total, downloaded, progress));
                    }
                }
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }

    private void post(Runnable call) {
        if (!Thread.currentThread().isInterrupted()) {
            main.post(call);
        }
    }
}
