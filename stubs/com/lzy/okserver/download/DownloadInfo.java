/*
 * Stand-in for OkServer's DownloadInfo (com.lzy.okserver.download.DownloadInfo): one download
 * task and its progress, as the download manager keeps and saves it.
 */
package com.lzy.okserver.download;

import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.listener.DownloadListener;

import okhttp3.Call;

/**
 * A download task. The download manager writes the fields (from its worker threads too); the app
 * only reads them and sets the listener. Transient fields are not saved with the task list.
 */
public class DownloadInfo {

    String taskKey;
    String url;
    String fileName;
    String targetPath;
    volatile int state;
    volatile long totalLength;
    volatile long downloadLength;
    transient volatile long networkSpeed;
    transient BaseRequest request;
    transient volatile DownloadListener listener;
    /** The run now in charge of this task; a worker whose run is no longer this one stops. */
    transient volatile Runnable run;
    transient volatile Call call;

    public String getTaskKey() {
        return taskKey;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * @return the absolute path of the file, target folder plus file name
     */
    public String getTargetPath() {
        return targetPath;
    }

    /**
     * @return one of DownloadManager.NONE, WAITING, DOWNLOADING, PAUSE, FINISH, ERROR
     */
    public int getState() {
        return state;
    }

    /**
     * @return the file's size in bytes, 0 while it is not known
     */
    public long getTotalLength() {
        return totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    /**
     * @return bytes per second while downloading, otherwise 0
     */
    public long getNetworkSpeed() {
        return networkSpeed;
    }

    /**
     * @return the request of the task; after a restart of the app it is a GET of the saved URL
     */
    public BaseRequest getRequest() {
        // Only the URL is saved here, so after a restart a bare GET is sent; OkServer saves the
        // whole request.
        if (request == null) {
            request = new GetRequest(url);
        }
        return request;
    }

    public DownloadListener getListener() {
        return listener;
    }

    /**
     * Replaces the listener; the next callbacks go to the new one.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
