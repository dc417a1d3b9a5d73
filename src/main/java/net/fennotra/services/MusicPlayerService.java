/*
 * Plays lesson audio for a bound activity, either streamed per catalog id from the server or read
 * from downloaded files, and mirrors the state into an ongoing foreground notification with next,
 * previous, play/pause and exit buttons. onCreate must run initData before the notification
 * builders, and a client binds to get the service, passes a handler through
 * setUpdateProgressHandler, loads a list with setOnlineList or setLocalList, then calls
 * startMusic. Each startMusic call resets the MediaPlayer and prepares it asynchronously, and the
 * prepared callback starts playback. Listening time between start and pause or track change is
 * posted to the server in whole seconds, while lesson details fetched by lessonId fill the
 * notification text and portrait.
 */
package net.fennotra.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.activities.MusicPlayerActivity;
import net.fennotra.domains.DownloadMessage;
import net.fennotra.domains.LessonCatalog;
import net.fennotra.domains.UmengData;
import net.fennotra.request.LessonDetailRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.SPUtils;

public class MusicPlayerService extends Service {
    public static final String ONLINE_LIST = "ONLINE_LIST";
    public static final String LOCAL_LIST = "LOCAL_LIST";
    private static final String NEXT = "NEXT_MUSIC";
    private static final String LAST = "LAST_MUSIC";
    private static final String EXIT = "EXIT";
    private static final String PAUSE_OR_START = "PAUSE_OR_START";
    /**
     * Downloaded tracks used when currentType is LOCAL_LIST; next and last step through it by the
     * identity of currentMessage.
     */
    private List<DownloadMessage> messageList;
    /**
     * Catalogs used when currentType is ONLINE_LIST; next and last find the current one by a
     * LessonCatalog built from currentCatalogId.
     */
    private List<LessonCatalog> lessonCatalogs;
    private Long currentCatalogId;
    private DownloadMessage currentMessage;
    private MediaPlayer mediaPlayer;
    private String catalogName, info, lessonName;
    private BaseHttpUtil updateHttpUtils, infoHttpUtils;
    private Handler infoHandler;
    private Handler updateProgressHandler;
    /**
     * Null until the first startMusic call, and start, next and last return early while it is
     * null.
     */
    private String currentType;
    private Long currentLessonId;
    /**
     * startTime holds -1 while no listening span is open, so updateStudiedTime posts nothing twice
     * for the same span.
     */
    private long startTime, endTime;
    private UpdateProgressThread updateProgressThread;
    private NotificationManager notificationManager;
    private BroadcastReceiver musicBroadCastReceiver;
    private RemoteViews notificationView, notificationBigView;
    private IntentFilter musicIntentFilter;
    private Notification notification;
    /**
     * Grows by one UmengData entry per prepared track, and the whole list is saved as JSON each
     * time.
     */
    private List<UmengData> umengDataList;
    private Gson gson;

    @Override
    public void onCreate() {
        super.onCreate();
        // initData must run first because it sets currentLessonId and currentCatalogId to -1,
        // which the list setters and startMusic compare against.
        initData();
        // The RemoteViews must exist before initNotification hands them to the builder.
        setNotificationView();
        initNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        MusicPlayerBinder musicPlayerBinder = new MusicPlayerBinder();
        return musicPlayerBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (updateProgressHandler != null) {
            // Sends a progress of 0 before dropping the handler, so the progress thread and
            // callbacks stop posting to the unbound activity.
            updateProgressHandler.obtainMessage(MusicPlayerActivity.MSG_CURRENT_PROGRESS, 0).sendToTarget();
            updateProgressHandler = null;
        }
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses the same id 4 as updateNotification and exit, so all three refer to one
        // notification.
        startForeground(4, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        umengDataList.clear();
        unregisterReceiver(musicBroadCastReceiver);
        notificationManager.cancelAll();
        updateProgressThread.interrupt();
        mediaPlayer.release();
        stopForeground(true);
    }

    /**
     * Replaces the online list in place; when the lesson id differs from the current one, the
     * lesson detail request is sent again so the notification shows the new lesson.
     */
    public void setOnlineList(List<LessonCatalog> lessonCatalogList, Long lessonId) {
        if (lessonId.intValue() != currentLessonId.intValue()) {
            this.currentLessonId = lessonId;
            updateInfo();
        }
        if (lessonCatalogs == null) {
            lessonCatalogs = new ArrayList<>();
        }
        lessonCatalogs.clear();
        lessonCatalogs.addAll(lessonCatalogList);
    }

    /**
     * Same as setOnlineList but for downloaded tracks; a new lesson id also triggers updateInfo.
     */
    public void setLocalList(List<DownloadMessage> downloadMessageList, Long lessonId) {
        if (lessonId.intValue() != currentLessonId.intValue()) {
            this.currentLessonId = lessonId;
            updateInfo();
        }
        if (messageList == null)
            messageList = new ArrayList<>();
        messageList.clear();
        messageList.addAll(downloadMessageList);
    }

    public void startMusic(Long catalogId) {
        // Does nothing when the id is already the current one, so tapping the playing catalog does
        // not restart it.
        if (currentCatalogId.intValue() != catalogId.longValue()) {
            LessonCatalog tempCatalog = new LessonCatalog(catalogId);
            // Finds the catalog whose equals matches a LessonCatalog built only from the id, and
            // takes its name for the activity and notification.
            catalogName = lessonCatalogs.get(lessonCatalogs.indexOf(tempCatalog)).getName();
            if (updateProgressHandler != null)
                updateProgressHandler.obtainMessage(MusicPlayerActivity.MSG_CATALOG_NAME, catalogName).sendToTarget();
            String url = "http://www.app-server.example:88/teacherLesson/listen.action?catelogId=" + catalogId + "&access_token=" + SPUtils.getToken();
            try {
                // The player must be stopped and reset to the idle state before setDataSource
                // accepts a new source; the open listening span is reported before
                // currentCatalogId changes.
                mediaPlayer.stop();
                mediaPlayer.reset();
                updateStudiedTime();
                currentCatalogId = catalogId;
                currentType = ONLINE_LIST;
                mediaPlayer.setDataSource(url);
                // Preparation finishes on the prepared listener, which starts playback, so nothing
                // plays when this method returns.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void startMusic(DownloadMessage downloadMessage) {
        try {
            // Compares by reference, so an equal but different DownloadMessage instance still
            // restarts playback.
            if (currentMessage != downloadMessage) {
                catalogName = downloadMessage.getCatalogName();
                if (updateProgressHandler != null) {
                    updateProgressHandler.obtainMessage(MusicPlayerActivity.MSG_CATALOG_NAME, catalogName).sendToTarget();
                }
                mediaPlayer.stop();
                mediaPlayer.reset();
                updateStudiedTime();
                currentMessage = downloadMessage;
                currentCatalogId = downloadMessage.getCatalogId();
                currentType = LOCAL_LIST;
                Log.e("TAG", downloadMessage.getLocalPath());
                mediaPlayer.setDataSource(downloadMessage.getLocalPath());
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initData() {
        umengDataList = new ArrayList<>();
        gson = new Gson();
        mediaPlayer = new MediaPlayer();
        // Runs after each prepareAsync: starts playback, records the track, refreshes the
        // notification, opens a listening span and sends the duration to any bound handler.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                umengDataList.add(new UmengData(currentCatalogId, catalogName, currentLessonId, lessonName));
                SPUtils.saveUmengData(gson.toJson(umengDataList));
                updateNotification();
                startTime = System.currentTimeMillis();
                if (updateProgressHandler != null)
                    updateProgressHandler.obtainMessage(MusicPlayerActivity.MSG_TOTAL_PROGRESS, mediaPlayer.getDuration()).sendToTarget();
                // The thread is normally already running from the end of initData, so this only
                // starts one if that did not happen.
                if (updateProgressThread == null) {
                    updateProgressThread = new UpdateProgressThread();
                    updateProgressThread.start();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.e("TAG", "ERROR");
                // Returning true marks the error as handled, so the completion listener is not
                // called for it.
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.e("TAG", "CALLED" + mediaPlayer.hashCode());
                if (updateProgressHandler != null)
                    updateProgressHandler.obtainMessage(MusicPlayerActivity.MSG_PLAY_COMPLETE).sendToTarget();
                // When next() switches track, startMusic already reports the span and sets
                // startTime to -1, so the following call sends nothing; it reports only when
                // next() stays on the same track, for example a one-item list.
                next();
                updateStudiedTime();
            }
        });
        if (updateProgressThread == null) {
            updateProgressThread = new UpdateProgressThread();
            updateProgressThread.start();
        }
        infoHandler = new InfoHandler();
        // Responses to the listening-time post go to a plain Handler and are not read, while
        // lesson detail responses go to InfoHandler.
        updateHttpUtils = new BaseHttpUtil(new Handler(), "userCenter/addLearnSeconds.action");
        infoHttpUtils = new BaseHttpUtil(infoHandler, "teacherLesson/lessonDetail.action");
        startTime = -1;
        currentLessonId = -1L;
        currentCatalogId = -1L;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        musicBroadCastReceiver = new MusicReceiver();
        musicIntentFilter = new IntentFilter();
        musicIntentFilter.addAction(NEXT);
        musicIntentFilter.addAction(LAST);
        musicIntentFilter.addAction(PAUSE_OR_START);
        musicIntentFilter.addAction(EXIT);
        // The receiver gets the broadcasts sent by the notification buttons and is unregistered in
        // onDestroy.
        registerReceiver(musicBroadCastReceiver, musicIntentFilter);
    }

    public void setUpdateProgressHandler(Handler handler) {
        updateProgressHandler = handler;
        // Sends the current duration at once so an activity that binds during playback can size
        // its progress bar without waiting for the next track.
        if (mediaPlayer != null) {
            updateProgressHandler.obtainMessage(MusicPlayerActivity.MSG_TOTAL_PROGRESS, mediaPlayer.getDuration()).sendToTarget();
        }
    }


    private void updateNotification() {
        // info is null until the first detail response arrives; Gson returns null for a null
        // string, so the notification is then left unchanged.
        LessonDetailRequest detailRequest = gson.fromJson(info, LessonDetailRequest.class);
        if (detailRequest != null && detailRequest.getSuccess()) {
            // Takes the first entry of the response data, and stores lessonName so the next
            // prepared track records it.
            String lessonName = detailRequest.getData().get(0).getName();
            this.lessonName = lessonName;
            String headUrl = detailRequest.getData().get(0).getTeacherDetail().getPortrait();
            if (headUrl != null) {
                // Picasso loads the portrait into each RemoteViews and re-posts notification id 4
                // when the image arrives.
                Picasso.with(this).load("http://www.app-server.example:88/" + headUrl).into(notificationBigView, R.id.iv_notification_head, 4, notification);
                Picasso.with(this).load("http://www.app-server.example:88/" + headUrl).into(notificationView, R.id.iv_notification_head, 4, notification);
            }
            if (lessonName != null) {
                notificationBigView.setTextViewText(R.id.tv_lesson_name, lessonName);
                notificationView.setTextViewText(R.id.tv_lesson_name, lessonName);
            }
            if (catalogName != null) {
                notificationBigView.setTextViewText(R.id.tv_catalog_name, catalogName);
                notificationView.setTextViewText(R.id.tv_catalog_name, catalogName);
            }
            if (mediaPlayer != null) {
                // The icon reflects isPlaying at the moment of the call, so pause must run
                // mediaPlayer.pause before this method to show the start icon.
                notificationBigView.setImageViewResource(R.id.pause_or_start, mediaPlayer.isPlaying() ? R.drawable.pause : R.drawable.start);
                notificationView.setImageViewResource(R.id.pause_or_start, mediaPlayer.isPlaying() ? R.drawable.pause : R.drawable.start);
            }
            startForeground(4, notification);
        }

    }

    private void setNotificationView() {
        if (notificationBigView == null) {
            notificationBigView = new RemoteViews(getPackageName(), R.layout.notification_player_layout);
        }
        if (notificationView == null) {
            notificationView = new RemoteViews(getPackageName(), R.layout.notification_small_player_layout);
        }
        Intent next = new Intent(NEXT);
        Intent last = new Intent(LAST);
        Intent exit = new Intent(EXIT);
        Intent pauseOrStart = new Intent(PAUSE_OR_START);
        // All broadcasts use request code 0, but their actions differ, so each PendingIntent stays
        // distinct and FLAG_UPDATE_CURRENT does not merge them.
        notificationBigView.setOnClickPendingIntent(R.id.next_music, PendingIntent.getBroadcast(this, 0, next, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationBigView.setOnClickPendingIntent(R.id.last_music, PendingIntent.getBroadcast(this, 0, last, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationBigView.setOnClickPendingIntent(R.id.pause_or_start, PendingIntent.getBroadcast(this, 0, pauseOrStart, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationBigView.setOnClickPendingIntent(R.id.iv_exit, PendingIntent.getBroadcast(this, 0, exit, PendingIntent.FLAG_UPDATE_CURRENT));

        // The small layout gets no previous-track button, only next, play/pause and exit.
        notificationView.setOnClickPendingIntent(R.id.next_music, PendingIntent.getBroadcast(this, 0, next, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationView.setOnClickPendingIntent(R.id.pause_or_start, PendingIntent.getBroadcast(this, 0, pauseOrStart, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationView.setOnClickPendingIntent(R.id.iv_exit, PendingIntent.getBroadcast(this, 0, exit, PendingIntent.FLAG_UPDATE_CURRENT));

    }


    private void initNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.logo);
        builder.setContentTitle("课程播放");
        builder.setContentText("课程播放");
        builder.setCustomBigContentView(notificationBigView);
        builder.setCustomContentView(notificationView);
        // Tapping the notification opens MusicPlayerActivity; ongoing and no auto-cancel keep it
        // from being swiped away.
        builder.setContentIntent(PendingIntent.getActivity(this, 4, new Intent(this, MusicPlayerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        notification = builder.build();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public int getPosition() {
        // Returns 0 when no player exists, which the progress thread sends as the position.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int position) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(position);
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            updateNotification();
            // Closes the listening span, so time spent paused is not counted.
            updateStudiedTime();
        }
    }

    public void start() {
        // Returns while nothing was ever loaded, since there is no source to resume.
        if (currentType == null)
            return;
        if (mediaPlayer != null) {
            mediaPlayer.start();
            updateNotification();
        }
        // Opens a new listening span that the next pause, track change or exit will report.
        startTime = System.currentTimeMillis();
    }

    public void last() {
        if (currentType == null)
            return;
        switch (currentType) {
            case ONLINE_LIST:
                LessonCatalog tempCatalog = new LessonCatalog(currentCatalogId);
                int index = lessonCatalogs.indexOf(tempCatalog);
                // Adds the list size before the modulo so stepping back from the first item wraps,
                // e.g. index 0 in a list of 5 gives (0 - 1 + 5) % 5 = 4, the last catalog.
                index = (index - 1 + lessonCatalogs.size()) % lessonCatalogs.size();
                Log.e("TAG", lessonCatalogs.get(index).getName());
                startMusic(lessonCatalogs.get(index).getId());
                break;
            case LOCAL_LIST:
                if (currentMessage != null) {
                    index = messageList.indexOf(currentMessage);
                    // Same wrap for downloads, e.g. index 2 of 3 gives (2 - 1 + 3) % 3 = 1.
                    index = (index - 1 + messageList.size()) % messageList.size();
                    Log.e("TAG", messageList.get(index).getCatalogName());
                    startMusic(messageList.get(index));
                }
                break;
        }
    }

    public void next() {
        if (currentType == null)
            return;
        switch (currentType) {
            case ONLINE_LIST:
                LessonCatalog tempCatalog = new LessonCatalog(currentCatalogId);
                int index = lessonCatalogs.indexOf(tempCatalog);
                // Wraps past the end, e.g. index 4 in a list of 5 gives (4 + 1) % 5 = 0, the first
                // catalog.
                index = (index + 1) % lessonCatalogs.size();
                Log.e("TAG", lessonCatalogs.get(index).getName());
                startMusic(lessonCatalogs.get(index).getId());
                break;
            case LOCAL_LIST:
                if (currentMessage != null) {
                    index = messageList.indexOf(currentMessage);
                    index = (index + 1) % messageList.size();
                    Log.e("TAG", messageList.get(index).getCatalogName());
                    startMusic(messageList.get(index));
                }
                break;
        }

    }

    public void updateInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("lessonId", String.valueOf(currentLessonId));
        // The response comes back to InfoHandler, which stores it in info and refreshes the
        // notification.
        infoHttpUtils.postJson(params);
    }

    public String getInfo() {
        return info;
    }

    public String getCatalogName() {
        return catalogName;
    }

    private void updateStudiedTime() {
        // Only posts when a span is open; e.g. startTime 10000 and endTime 73500 send learnSeconds
        // 63, since integer division drops the last 500 ms.
        if (startTime != -1) {
            endTime = System.currentTimeMillis();
            Map<String, String> params = new HashMap<>();
            params.put("access_token", SPUtils.getToken());
            params.put("learnSeconds", String.valueOf((endTime - startTime) / 1000));
            if (updateHttpUtils != null) {
                updateHttpUtils.postJson(params);
            }
            // Closing the span here keeps a later pause or track change from posting the same
            // seconds again.
            startTime = -1;
        }
    }

    private void exit() {
        // Removes the notification and foreground state and pauses, but keeps the player and
        // lists, so a later start can resume.
        notificationManager.cancel(4);
        stopForeground(true);
        updateStudiedTime();
        mediaPlayer.pause();
    }

    public class MusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case NEXT:
                    next();
                    break;
                case LAST:
                    last();
                    break;
                case EXIT:
                    exit();
                    break;
                case PAUSE_OR_START:
                    // One button toggles playback based on the current player state.
                    if (mediaPlayer.isPlaying())
                        pause();
                    else
                        start();
                    break;
            }
        }
    }

    // Reports the current playback position to the bound handler every 200 ms, until onDestroy
    // interrupts it
    private class UpdateProgressThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    // Copies the field first because onUnbind can set it to null between the check
                    // and the send.
                    Handler handler = updateProgressHandler;
                    if (handler != null)
                        handler.obtainMessage(MusicPlayerActivity.MSG_CURRENT_PROGRESS, getPosition()).sendToTarget();
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public class MusicPlayerBinder extends Binder {
        /**
         * Gives a bound client in the same process direct access to the service's public methods.
         */
        public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    private class InfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what 2 is handled; its obj is the detail response body as a string, which
                // is also forwarded to the activity.
                case 2:
                    info = (String) msg.obj;
                    updateNotification();
                    if (updateProgressHandler != null)
                        updateProgressHandler.obtainMessage(MusicPlayerActivity.MSG_DATA_TRANSFORMED, info).sendToTarget();
                    break;
            }
        }
    }
}
