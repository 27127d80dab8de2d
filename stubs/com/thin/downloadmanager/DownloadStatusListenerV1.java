package com.thin.downloadmanager;

/** Part of the replacement for ThinDownloadManager (see ThinDownloadManager). Called on the main thread. */
public interface DownloadStatusListenerV1 {
    void onDownloadComplete(DownloadRequest request);

    void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage);

    void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress);
}
