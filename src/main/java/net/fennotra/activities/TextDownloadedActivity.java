/*
 * Shows the text files already downloaded for one lesson. onCreate runs its steps in order: find
 * the views, build the data, bind the adapter, then wire the back button. getData lists the file
 * names in the lesson's text download folder. It then walks every download task, loads each task's
 * cached DownloadMessage, and keeps only those classified "text" whose catalog name equals one of
 * those file names and whose lesson id equals the id passed in the intent. The matching messages,
 * together with lessonId, are handed to TextDownloadedAdapter.
 */
package net.fennotra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fennotra.R;
import net.fennotra.adapters.TextDownloadedAdapter;
import net.fennotra.domains.DownloadMessage;
import net.fennotra.utils.AppCacheUtils;
import net.fennotra.utils.SPUtils;

public class TextDownloadedActivity extends BaseActivity {
    private ImageView back;
    private ListView textList;
    /**
     * Names of the plain files found in the lesson's text folder; these are matched against
     * catalog names in getData.
     */
    private List<String> texts;
    private TextDownloadedAdapter adapter;
    private List<String> localPaths;
    /**
     * Cached download records that passed every filter in getData; this is the list the adapter
     * displays.
     */
    private List<DownloadMessage> messages;
    private Long lessonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_downloaded_layout);

        initView();
        // Must run before setAdapter, which reads both messages and lessonId set here.
        getData();
        setAdapter();
        setListener();
    }

    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setAdapter() {
        // When nothing matched, no adapter is attached at all, so the list simply stays empty.
        if (messages.size() != 0) {
            adapter = new TextDownloadedAdapter(messages, lessonId, TextDownloadedActivity.this);
            textList.setAdapter(adapter);
        }
    }


    /**
     * 通过查找文件夹找到所有已经下载的Text，然后通过TAG找到名字
     */
    private void getData() {
        texts = new ArrayList<>();
        /*
          存放课程的文本地址
        */
        localPaths = new ArrayList<>();
        /**
         * 文本下载信息
         */
        messages = new ArrayList<>();
        DownloadManager downloadManager = DownloadService.getDownloadManager();
        List<DownloadInfo> downloadInfos = downloadManager.getAllTask();
        // 1.查看文本文件夹下有多少文本
        Intent intent = getIntent();
        String lessonName = intent.getStringExtra("lessonName");
        // With no "lessonId" extra the id is -1, and only messages stored with lesson id -1 could
        // then match.
        lessonId = intent.getLongExtra("lessonId", -1);
        String path = SPUtils.getTextDownloadPath(lessonName);
        File rootFile = new File(path);
        // listFiles returns null when the path is not a directory or cannot be read, hence the
        // null check below.
        File[] files = rootFile.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are skipped; only regular file names take part in the match.
                if (file.isFile()) texts.add(file.getName());
            }
        }
        File file = new File(SPUtils.getDownloadInfoPath());
        for (DownloadInfo downloadInfo : downloadInfos) {
            // The task key is the lookup key into the cache kept under the download-info path; a
            // task with no cached object gives null and is filtered out below.
            DownloadMessage downloadMessage = (DownloadMessage) AppCacheUtils.getInstance(file).getObject(downloadInfo.getTaskKey());
            for (String text : texts) {
                if (downloadMessage != null) {
                    if (downloadMessage.getClassification().equals("text")) {
                        if (text.equals(downloadMessage.getCatalogName())) {
                            // Compares primitive values, because == on two Long objects would
                            // compare references.
                            if (lessonId.longValue() == downloadMessage.getLessonId().longValue()) {
                                messages.add(downloadMessage);
                                // Stops scanning file names once this task's message is added, so
                                // each task contributes at most one entry.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void initView() {
        textList = (ListView) findViewById(R.id.lv_text);
        back = (ImageView) findViewById(R.id.iv_back);
    }
}
