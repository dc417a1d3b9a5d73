/*
 * Lists the documents attached to one lesson, downloads them on request and opens finished files
 * in another app. The launching intent supplies the lesson id, lesson name, teacher name and image
 * URL. The id is posted to the documents endpoint, and DownloadTextHandler parses the reply, fills
 * the list, and only then wires the download and item-click listeners. Each download runs in the
 * shared DownloadManager under a task key built from user id, file id and "text". A
 * DownloadMessage describing the task is cached in AppCacheUtils under that same key, and a row
 * click uses both the task and that record to find the local file.
 */
package net.fennotra.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.lzy.okserver.listener.DownloadListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.fennotra.R;
import net.fennotra.adapters.TextDownloadAdapter;
import net.fennotra.domains.DownloadMessage;
import net.fennotra.domains.Text;
import net.fennotra.interfaces.DownloadTextInterface;
import net.fennotra.request.TextDownloadRequest;
import net.fennotra.utils.AppCacheUtils;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.FileTypeUtils;
import net.fennotra.utils.MD5Utils;
import net.fennotra.utils.SPUtils;

/**
 * Describe: 下载文档界面
 * Lists the documents of one lesson, starts or resumes their download, and opens finished
 * files with an external viewer.
 */

public class TextDownloadActivity extends BaseActivity implements View.OnClickListener {
    private ListView textListVeiw;
    private ImageView back;
    private TextDownloadAdapter textDownloadAdapter;
    // 文档列表
    private List<Text> texts;
    private Gson gson;
    private DownloadManager downloadManager;
    /**
     * Handles the document-list reply: what 1 is treated as a network error, and what 2 carries
     * the JSON body.
     */
    private DownloadTextHandler mHandler;
    /**
     * -1 when the intent has no lessonId; requestData then sends nothing.
     */
    private Long lessonId;
    /**
     * Also names the download folder and is stored as the title of each download record.
     */
    private String lessonName;
    private String teacherName;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_download_layout);

        initView();

        // Must precede requestData, which needs mHandler and lessonId to be set.
        initData();

        requestData();
    }

    private void requestData() {
        String url = "/teacherLesson/lessonTxts.action";
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
        // With a missing lesson id the page stays empty and shows no toast.
        if (lessonId != -1) {
            HashMap<String, String> params = new HashMap<>();
            params.put("lessonId", String.valueOf(lessonId));
            params.put("access_token", SPUtils.getToken());
            baseHttpUtil.postJson(params);
        }
    }

    private void initData() {
        mHandler = new DownloadTextHandler();
        gson = new Gson();
        downloadManager = DownloadService.getDownloadManager();
        Intent intent = getIntent();
        lessonId = intent.getLongExtra("lessonId", -1);
        lessonName = intent.getStringExtra("lessonName");
        teacherName = intent.getStringExtra("teacherName");
        imageUrl = intent.getStringExtra("imageUrl");
    }

    private void initView() {
        textListVeiw = (ListView) findViewById(R.id.lv_download_text);
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == back.getId()) {
            finish();
        }
    }

    /**
     * Called only after texts has been filled, because both listeners look files up in it.
     */
    private void setListener() {
        textDownloadAdapter.setDownloadTextListener(new DownloadTextInterface() {

            @Override
            public void onDownloadClick(Long fileId, ImageView image) {
                String textUrl = BaseHttpUtil.getTextDownloadUrl(fileId, TextDownloadActivity.this);
                // Documents of one lesson share a folder derived from the lesson name.
                String textPath = SPUtils.getTextDownloadPath(lessonName);
                Text text = null;
                // Finds the Text for the tapped fileId to get its name and suffix for the task and
                // its record.
                for (Text temp : texts) {
                    if (temp.getFileId().equals(fileId)) {
                        text = temp;
                        break;
                    }
                }
                // Built the same way as in the row click, so both find the same task and cache
                // record. Another user id gives a separate task for the same file.
                String taskKey = MD5Utils.encodeUserIdAndCatalogId(SPUtils.getUID(), String.valueOf(fileId), "text");

                DownloadInfo downloadInfo = downloadManager.getDownloadInfo(taskKey);
                // The folder is set on the shared manager before a task is added, so a new task
                // lands in this lesson's folder.
                downloadManager.setTargetFolder(textPath);
                File file = new File(SPUtils.getDownloadInfoPath());

                if (downloadInfo == null) {
                    GetRequest getRequest = OkGo.get(textUrl);
                    MyDownloadListener myDownloadListener = new MyDownloadListener(image);
                    // The stored file name is the name followed directly by the suffix with no
                    // separator added. The same string is used for the record's catalog name and
                    // local path.
                    downloadManager.addTask(text.getFileName() + text.getFileSuffix()
                            , taskKey, getRequest, myDownloadListener);

                    image.setImageResource(R.mipmap.download_ing);

                    DownloadMessage message = new DownloadMessage();
                    message.setTeacherName(teacherName);
                    message.setTitle(lessonName);
                    message.setClassification("text");
                    message.setImageUrl(imageUrl);
                    message.setKeyTasks(taskKey);
                    message.setLessonId(lessonId);
                    message.setCatalogId(fileId);
                    message.setCatalogName(text.getFileName() + text.getFileSuffix());
                    // The folder string is joined directly to the file name, and the row click
                    // later opens exactly this path.
                    message.setLocalPath(textPath + text.getFileName() + text.getFileSuffix());

                    // Cached under the task key in the store at the download-info path, where the
                    // row click reads it back.
                    AppCacheUtils.getInstance(file).put(message.getKeyTasks(), message);

                } else {
                    // NONE and PAUSE are re-added with a fresh listener bound to this row's icon;
                    // WAITING and DOWNLOADING are already running; ERROR restarts.
                    switch (downloadInfo.getState()) {
                        case DownloadManager.NONE:
                            MyDownloadListener noneListener = new MyDownloadListener(image);
                            downloadManager.addTask(downloadInfo.getTaskKey(), downloadInfo.getRequest(), noneListener);
                            image.setImageResource(R.mipmap.download_ing);
                            Toast.makeText(TextDownloadActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                            break;
                        case DownloadManager.WAITING:
                            Toast.makeText(TextDownloadActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                            break;
                        case DownloadManager.DOWNLOADING:
                            Toast.makeText(TextDownloadActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                            break;
                        case DownloadManager.PAUSE:
                            MyDownloadListener pauseListener = new MyDownloadListener(image);
                            downloadManager.addTask(downloadInfo.getTaskKey(), downloadInfo.getRequest(), pauseListener);
                            image.setImageResource(R.mipmap.download_ing);
                            Toast.makeText(TextDownloadActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                            break;
                        // A finished task is left as it is; the file is opened by tapping the row
                        // instead.
                        case DownloadManager.FINISH:
                            Toast.makeText(TextDownloadActivity.this, "已下载完成", Toast.LENGTH_SHORT).show();
                            break;
                        case DownloadManager.ERROR:
                            // Restarted by task key, reusing the stored request; no new listener
                            // is attached here.
                            downloadManager.restartTask(taskKey);
                            image.setImageResource(R.mipmap.download_ing);
                            Toast.makeText(TextDownloadActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });

        textListVeiw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A file opens only when the task is finished, its cache entry is there and the
                // cached local file still exists; otherwise the user is told to download it first.
                Text text = texts.get(position);
                // Rebuilt exactly as in onDownloadClick, so it matches the key the task and record
                // were stored under.
                String taskKey = MD5Utils.encodeUserIdAndCatalogId(SPUtils.getUID(), String.valueOf(text.getFileId()), "text");
                DownloadInfo downloadInfo = downloadManager.getDownloadInfo(taskKey);
                File downloadInfoFile = new File(SPUtils.getDownloadInfoPath());
                DownloadMessage message= (DownloadMessage) AppCacheUtils
                        .getInstance(downloadInfoFile)
                        .getObject(taskKey);
                if(downloadInfo==null){
                    Toast.makeText(TextDownloadActivity.this,"暂不支持在线预览，请先下载",Toast.LENGTH_SHORT).show();
                }else if(downloadInfo.getState()==DownloadManager.FINISH && message!=null){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(message.getLocalPath());
                    if (file.exists()) {
                        String fileName = file.getName();
                        // Keeps the text after the last dot, so "notes.pdf" gives "pdf". With no
                        // dot, lastIndexOf returns -1 and the whole name is kept; FileTypeUtils
                        // then maps the extension to the intent's type.
                        fileName = fileName.substring(fileName.lastIndexOf(".") + 1);
                        intent.setDataAndType(Uri.fromFile(file), FileTypeUtils.getFileType(fileName));
                        startActivity(intent);
                    } else {
                        Toast.makeText(TextDownloadActivity.this,"暂不支持在线预览，请先下载",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(TextDownloadActivity.this,"暂不支持在线预览，请先下载",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setAdapter(List<Text> list) {
        // An empty list leaves any previous adapter in place.
        if (list.size() != 0) {
            textDownloadAdapter = new TextDownloadAdapter(list, this);
            textListVeiw.setAdapter(textDownloadAdapter);
        }
    }

    class DownloadTextHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(TextDownloadActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String json = (String) msg.obj;
                    TextDownloadRequest request = gson.fromJson(json, TextDownloadRequest.class);
                    if (request.getSuccess()) {
                        // texts must be replaced before the listeners are wired, since both read
                        // it by file id or row position.
                        texts = request.getList();
                        // An empty list gets no adapter and no listeners, and shows no message.
                        if(texts.size()!=0){
                            setAdapter(request.getList());
                            setListener();
                        }
                    } else {
                        Toast.makeText(TextDownloadActivity.this, "获取文件失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }


    /**
     * Bound to the row icon passed in when the task is added or re-added; it updates only that
     * view.
     */
    class MyDownloadListener extends DownloadListener {

        ImageView imageView;

        public MyDownloadListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {

        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            // Finishing switches the row icon to the done image; progress leaves it untouched.
            imageView.setImageResource(R.mipmap.download_end);
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            // An error only shows a toast, and the icon keeps the downloading image. Tapping the
            // row again hits the ERROR case, which restarts the task.
            Toast.makeText(TextDownloadActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
