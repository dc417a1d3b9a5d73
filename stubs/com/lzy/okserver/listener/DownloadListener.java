/*
 * Stand-in for OkServer's download listener (com.lzy.okserver.listener.DownloadListener): the
 * callbacks the download manager delivers on the main thread.
 */
package com.lzy.okserver.listener;

import com.lzy.okserver.download.DownloadInfo;

/**
 * Receives a task's progress, completion and failure, always on the main thread. A listener may
 * carry a user tag, for example the view holder of the row showing the task.
 */
public abstract class DownloadListener {

    private Object userTag;

    /**
     * Called when the task's state changes (waiting, downloading, paused) and a few times a second
     * while bytes arrive.
     */
    public abstract void onProgress(DownloadInfo downloadInfo);

    /**
     * Called once the whole file is at {@link DownloadInfo#getTargetPath()}.
     */
    public abstract void onFinish(DownloadInfo downloadInfo);

    /**
     * Called when the download fails; the task is then in state ERROR.
     */
    public abstract void onError(DownloadInfo downloadInfo, String errorMsg, Exception e);

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }
}
