/*
 * Stand-in for OkServer's DownloadService (com.lzy.okserver.download.DownloadService): only its
 * static access to the one download manager; nothing is started as an Android service.
 */
package com.lzy.okserver.download;

import android.content.Context;

import com.lzy.okgo.OkGo;

/**
 * Gives the download manager of the Context passed to {@link OkGo#init}.
 */
public class DownloadService {

    private static DownloadManager downloadManager;

    /**
     * Creates the manager on first use, loading the task list kept in the Context's files dir, and
     * again whenever OkGo was initialised with another Context since.
     */
    public static synchronized DownloadManager getDownloadManager() {
        Context context = OkGo.getContext();
        // A new Context makes a new manager here; OkServer keeps one manager instance.
        if (downloadManager == null || downloadManager.getContext() != context) {
            downloadManager = new DownloadManager(context);
        }
        return downloadManager;
    }
}
