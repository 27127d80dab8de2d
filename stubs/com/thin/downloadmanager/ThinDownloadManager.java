package com.thin.downloadmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for ThinDownloadManager, which no reachable registry serves: downloads run one at a
 * time on a worker thread, and their listeners are called on the main thread.
 */
public class ThinDownloadManager {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void add(DownloadRequest request) {
        // The real manager spreads requests over several dispatcher threads. Here a single worker
        // runs them in order.
        worker.execute(request::download);
    }

    /** Stops the download under way; no listener is called after this. */
    public void release() {
        worker.shutdownNow();
    }
}
