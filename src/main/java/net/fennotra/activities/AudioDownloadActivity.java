/*
 * onCreate runs initView, getData, setAdapter, bindService and setListener in that order. getData
 * builds messages from the intent extras, the lesson's audio folder, the download manager's tasks
 * and the cached records, and setAdapter hands that list to the row adapter. The bound
 * MusicPlayerService arrives later through MusicPlayerConnection, and item taps use it. The
 * service is bound in onCreate and unbound in onDestroy.
 */
package net.fennotra.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fennotra.R;
import net.fennotra.adapters.AudioDownloadAdapter;
import net.fennotra.domains.DownloadMessage;
import net.fennotra.services.MusicPlayerService;
import net.fennotra.utils.AppCacheUtils;
import net.fennotra.utils.SPUtils;

/**
 * Lists the downloaded audio files of one lesson, showing only those that also have a finished
 * download task and a cached download record of classification "audio" for the same lesson. A tap
 * plays the local file and opens the player.
 */
public class AudioDownloadActivity extends BaseActivity {
    private ImageView back;
    private ListView audioList;
    private List<String> audios;
    private AudioDownloadAdapter adapter;
    private List<DownloadMessage> messages;
    private Long lessonId;
    private MusicPlayerConnection musicPlayerConnection;
    private MusicPlayerService musicPlayerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_download_layout);

        initView();
        // getData must run before setAdapter, which reads messages and lessonId.
        getData();
        setAdapter();
        bindService();
        setListener();
    }

    private void bindService() {
        Intent musicPlayerIntent = new Intent(this, MusicPlayerService.class);
        musicPlayerConnection = new MusicPlayerConnection();
        // BIND_AUTO_CREATE starts the service if it is not running; the connection object is kept
        // so onDestroy can unbind the same one.
        bindService(musicPlayerIntent, musicPlayerConnection, BIND_AUTO_CREATE);
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The player gets this lesson's local files as its playlist and starts at the
                // tapped one. musicPlayerService is only set once the bound service has connected.
                musicPlayerService.setLocalList(messages, lessonId);
                // position indexes messages, the same list the adapter was given.
                musicPlayerService.startMusic(messages.get(position));
                startActivity(new Intent(AudioDownloadActivity.this, MusicPlayerActivity.class));
            }
        });
    }

    private void setAdapter() {
        // With no matching audio no adapter is set, so the list stays empty and no item can be
        // tapped.
        if (messages.size() != 0) {
            adapter = new AudioDownloadAdapter(messages, lessonId, AudioDownloadActivity.this);
            audioList.setAdapter(adapter);
        }
    }

    /**
     * 通过查找文件夹找到所有已经下载的音频，然后通过TAG找到名字
     */
    private void getData() {
        audios = new ArrayList<>();
        messages = new ArrayList<>();
        DownloadManager downloadManager = DownloadService.getDownloadManager();
        List<DownloadInfo> downloadInfos = downloadManager.getAllTask();
        Intent intent = getIntent();
        String lessonName = intent.getStringExtra("lessonName");
        // The value is -1 when the extra is missing.
        lessonId = intent.getLongExtra("lessonId", -1);
        String path = SPUtils.getAudioDownloadPath(lessonName);
        File rootFile = new File(path);
        // listFiles returns null when the folder does not exist or is not a directory, so a
        // missing folder gives no names and therefore no rows.
        File[] files = rootFile.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files count, and only their bare names are kept so they can be
                // matched against each record's catalogName.
                if (file.isFile()) audios.add(file.getName());
            }
        }
        File file = new File(SPUtils.getDownloadInfoPath());
        for (DownloadInfo downloadInfo : downloadInfos) {
            // The task key looks up the DownloadMessage cached for that task under the
            // download-info path.
            DownloadMessage downloadMessage = (DownloadMessage) AppCacheUtils.getInstance(file).getObject(downloadInfo.getTaskKey());
            // As in AudioDirFragment, an unfinished file is not played.
            if (downloadInfo.getState() != DownloadManager.FINISH || downloadMessage == null) {
                continue;
            }
            // Example: a finished task whose record has classification "audio", a catalogName
            // found among this folder's file names and lessonId 12, while the intent carried 12,
            // is kept; the same file recorded under lessonId 13 is skipped. longValue on both
            // sides compares values, because == on two Long objects compares references.
            if (downloadMessage.getClassification().equals("audio")
                    && audios.contains(downloadMessage.getCatalogName())
                    && lessonId.longValue() == downloadMessage.getLessonId().longValue()) {
                messages.add(downloadMessage);
            }
        }
    }

    private void initView() {
        audioList = (ListView) findViewById(R.id.lv_audio);
        back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate with the same connection object.
        unbindService(musicPlayerConnection);
    }

    private class MusicPlayerConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicPlayerService.MusicPlayerBinder musicPlayerBinder = (MusicPlayerService.MusicPlayerBinder) service;
            // The IBinder is cast to the service's own MusicPlayerBinder, and the instance it
            // returns is what item taps call.
            musicPlayerService = musicPlayerBinder.getService();
        }

        /**
         * Nothing is cleared on disconnect, so musicPlayerService keeps the last instance.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}
