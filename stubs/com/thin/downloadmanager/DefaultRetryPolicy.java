package com.thin.downloadmanager;

/** Part of the replacement for ThinDownloadManager: how long a try may wait and how often it is retried. */
public class DefaultRetryPolicy {
    public final int timeoutMs = 5000;
    public final int maxRetries = 1;
}
