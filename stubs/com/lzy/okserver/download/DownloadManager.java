/*
 * Stand-in for OkServer's DownloadManager (com.lzy.okserver.download.DownloadManager): a working
 * download manager over OkHttp 3 that keeps its task list, as JSON, across restarts of the app.
 */
package com.lzy.okserver.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okserver.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Download tasks by key. Files are fetched by three worker threads at most; the listener of a task
 * is called on the main thread. The task list is saved in the Context's files dir on every change
 * of a task's state and loaded when the manager is created; a task that was waiting or downloading
 * then comes back paused, and resumes from the bytes already in its file.
 */
public class DownloadManager {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    /** Least time between two progress callbacks of one task, in nanoseconds. */
    private static final long PROGRESS_INTERVAL = 300_000_000L;

    private final Context context;
    private final File tasksFile;
    private final List<DownloadInfo> tasks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "download");
        thread.setDaemon(true);
        return thread;
    });
    private final Gson gson = new Gson();
    private String targetFolder;

    DownloadManager(Context context) {
        this.context = context;
        // Tasks are kept as JSON here; OkServer keeps them in a SQLite database, so neither reads
        // the other's list.
        tasksFile = new File(context.getFilesDir(), "download_tasks.json");
        targetFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        load();
    }

    Context getContext() {
        return context;
    }

    /**
     * Sets the folder of the tasks added from now on; each task keeps the folder it was added with.
     */
    public synchronized void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public synchronized DownloadInfo getDownloadInfo(String taskKey) {
        for (DownloadInfo info : tasks) {
            if (info.taskKey.equals(taskKey)) {
                return info;
            }
        }
        return null;
    }

    /**
     * @return a copy of the task list, in the order the tasks were added
     */
    public synchronized List<DownloadInfo> getAllTask() {
        return new ArrayList<>(tasks);
    }

    /**
     * Adds the task, naming the file after the last segment of the request's URL.
     */
    public void addTask(String taskKey, BaseRequest request, DownloadListener listener) {
        addTask(null, taskKey, request, listener);
    }

    /**
     * Adds a task saving into the current target folder, or, when the key is already known with
     * the same URL, gives it the listener and starts it again if it is not waiting, downloading or
     * finished. A paused or failed task resumes from the bytes already in its file.
     *
     * @param fileName name of the file in the target folder, or null for the URL's last segment
     */
    public synchronized void addTask(String fileName, String taskKey, BaseRequest request, DownloadListener listener) {
        DownloadInfo info = getDownloadInfo(taskKey);
        if (info != null && !info.url.equals(request.getUrl())) {
            removeTask(taskKey);
            info = null;
        }
        if (info == null) {
            info = new DownloadInfo();
            info.taskKey = taskKey;
            info.url = request.getUrl();
            info.request = request;
            if (fileName == null) {
                HttpUrl httpUrl = HttpUrl.parse(request.getUrl());
                fileName = httpUrl == null ? "" : httpUrl.pathSegments().get(httpUrl.pathSegments().size() - 1);
                if (fileName.isEmpty()) {
                    fileName = taskKey;
                }
            }
            info.fileName = fileName;
            info.targetPath = new File(targetFolder, fileName).getPath();
            info.state = NONE;
            tasks.add(info);
        }
        info.listener = listener;
        if (info.state == NONE || info.state == PAUSE || info.state == ERROR) {
            start(info);
        }
    }

    /**
     * Stops a waiting or downloading task; the bytes received so far stay in its file.
     */
    public synchronized void pauseTask(String taskKey) {
        DownloadInfo info = getDownloadInfo(taskKey);
        if (info != null && (info.state == WAITING || info.state == DOWNLOADING)) {
            stop(info);
            info.state = PAUSE;
            save();
            postProgress(info);
        }
    }

    /**
     * Downloads the task again from its first byte, deleting what was saved of it.
     */
    public synchronized void restartTask(String taskKey) {
        DownloadInfo info = getDownloadInfo(taskKey);
        if (info != null) {
            stop(info);
            new File(info.targetPath).delete();
            info.downloadLength = 0;
            info.totalLength = 0;
            start(info);
        }
    }

    /**
     * Stops the task and forgets it; its file stays where it is.
     */
    public synchronized void removeTask(String taskKey) {
        DownloadInfo info = getDownloadInfo(taskKey);
        if (info != null) {
            stop(info);
            tasks.remove(info);
            save();
        }
    }

    private void start(final DownloadInfo info) {
        info.state = WAITING;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                download(info, this);
            }
        };
        info.run = run;
        save();
        postProgress(info);
        executor.execute(run);
    }

    private void stop(DownloadInfo info) {
        info.run = null;
        info.networkSpeed = 0;
        Call call = info.call;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Runs on a worker thread. Asks for the bytes after those already in the file; a 200 answer
     * instead of 206 writes the file again from the start.
     */
    private void download(DownloadInfo info, Runnable run) {
        File file = new File(info.targetPath);
        Call call;
        synchronized (this) {
            if (info.run != run) {
                return;
            }
            info.state = DOWNLOADING;
            info.downloadLength = file.exists() ? file.length() : 0;
            Request.Builder builder = info.getRequest().newRequestBuilder();
            if (info.downloadLength > 0) {
                builder.header("Range", "bytes=" + info.downloadLength + "-");
            }
            call = OkGo.getOkHttpClient().newCall(builder.build());
            info.call = call;
        }
        postProgress(info);
        try (Response response = call.execute()) {
            if (response.code() != 200 && response.code() != 206) {
                throw new IOException("HTTP " + response.code() + " for " + info.url);
            }
            boolean append = response.code() == 206;
            if (!append) {
                info.downloadLength = 0;
            }
            ResponseBody body = response.body();
            info.totalLength = body.contentLength() < 0 ? 0 : info.downloadLength + body.contentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                long lastTime = System.nanoTime();
                long lastLength = info.downloadLength;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (info.run != run) {
                        return;
                    }
                    out.write(buffer, 0, count);
                    info.downloadLength += count;
                    long now = System.nanoTime();
                    if (now - lastTime >= PROGRESS_INTERVAL) {
                        info.networkSpeed = (info.downloadLength - lastLength) * 1_000_000_000L / (now - lastTime);
                        lastTime = now;
                        lastLength = info.downloadLength;
                        postProgress(info);
                    }
                }
            }
            synchronized (this) {
                if (info.run != run) {
                    return;
                }
                info.totalLength = info.downloadLength;
                info.state = FINISH;
                info.networkSpeed = 0;
                info.run = null;
                info.call = null;
                save();
            }
            postProgress(info);
            mainHandler.post(() -> {
                DownloadListener listener = info.listener;
                if (listener != null) {
                    listener.onFinish(info);
                }
            });
        } catch (final Exception e) {
            synchronized (this) {
                if (info.run != run) {
                    return;
                }
                info.state = ERROR;
                info.networkSpeed = 0;
                info.run = null;
                info.call = null;
                save();
            }
            mainHandler.post(() -> {
                DownloadListener listener = info.listener;
                if (listener != null) {
                    listener.onError(info, String.valueOf(e.getMessage()), e);
                }
            });
        }
    }

    /**
     * Calls onProgress on the main thread, on the listener the task has by then.
     */
    private void postProgress(final DownloadInfo info) {
        mainHandler.post(() -> {
            DownloadListener listener = info.listener;
            if (listener != null) {
                listener.onProgress(info);
            }
        });
    }

    private void save() {
        try (Writer writer = new FileWriter(tasksFile)) {
            gson.toJson(tasks, writer);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + tasksFile, e);
        }
    }

    private void load() {
        if (!tasksFile.exists()) {
            return;
        }
        try (Reader reader = new FileReader(tasksFile)) {
            List<DownloadInfo> saved = gson.fromJson(reader, new TypeToken<List<DownloadInfo>>() {
            }.getType());
            for (DownloadInfo info : saved) {
                if (info.state == WAITING || info.state == DOWNLOADING) {
                    info.state = PAUSE;
                }
                tasks.add(info);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + tasksFile, e);
        }
    }
}
