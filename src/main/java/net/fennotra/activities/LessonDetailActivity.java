/*
 * Shows one lesson's detail page and lets the user join it, play its audio items and download
 * them. The lesson id is posted to the server, and LessonHandler parses the JSON reply with Gson.
 * It then splits the catalog into top-level groups and child items, fills the views and builds an
 * expandable list adapter. Child items are played through a bound MusicPlayerService and
 * downloaded through the OkServer DownloadManager, and each new task's details are saved to a
 * local cache under its task key. Joining posts an order request that either opens payment or
 * marks the lesson joined. For a joined lesson, the user's lesson list is fetched to set JPush
 * tags.
 */
package net.fennotra.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.lzy.okserver.listener.DownloadListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fennotra.R;
import net.fennotra.adapters.LessonDetailAdapter;
import net.fennotra.configs.WXPayConfig;
import net.fennotra.domains.DownloadMessage;
import net.fennotra.domains.DownloadingInfo;
import net.fennotra.domains.Lesson;
import net.fennotra.domains.LessonCatalog;
import net.fennotra.interfaces.LessonCatalogInterface;
import net.fennotra.request.BuyLessonRequest;
import net.fennotra.request.LessonDetailRequest;
import net.fennotra.request.PayedCourseRequest;
import net.fennotra.services.MusicPlayerService;
import net.fennotra.utils.AppCacheUtils;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.FormatUtil;
import net.fennotra.utils.MD5Utils;
import net.fennotra.utils.SPUtils;
import net.fennotra.views.AlertDialog;

/**
 * Fields lesson, data, catalogs, subCatalogs and subCatalogList stay null until LessonHandler
 * parses the first detail reply; the click handlers and download code read them after that point.
 */
public class LessonDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layoutBack;
    private ExpandableListView lvLessonCatalog;
    private Handler mHandler;
    private ImageView topPic, ivLessonDescMore, ivCatalogMore, sex;
    private TextView lessonName, lessonType, effectDate, studyNumber, lessonNum, price, teacherName, studentsNum, continueRate, overallRate, fansNum, lessonDesc, tvLessonDescMore, tvCatalogMore, txt_download;
    private ImageView head;
    private TextView personSignature;
    private Gson gson;
    private LessonDetailRequest data;
    private List<LessonCatalog> catalogs;
    /**
     * Maps a parent catalog id to its child items, kept in the order they arrive in the reply.
     */
    private HashMap<Long, List<LessonCatalog>> subCatalogs;
    private LessonDetailAdapter lessonAdapter;
    private LinearLayout layoutLessonMore, layoutCatalogMore;
    private Button buyLesson;
    private Lesson lesson;
    private Long lessonId;
    private DownloadingInfo info;
    private DownloadInfo downloadInfo;
    private DownloadManager downloadManager;
    private ScrollView scrollView;
    /**
     * Every child item in reply order, flattened across groups; it is the playlist handed to the
     * player and the list searched when starting a download.
     */
    private List<LessonCatalog> subCatalogList;
    private MusicPlayerConnection musicPlayerConnection;
    /**
     * Both player fields are assigned only in onServiceConnected, so they are null until the bind
     * started in onCreate completes.
     */
    private MusicPlayerService.MusicPlayerBinder musicPlayerBinder;
    private MusicPlayerService musicPlayerService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in this order because setListener attaches to views found by initView.
        // requestData also hands BaseHttpUtil the mHandler that initData creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail_layout);
        initView();
        initData();
        requestData();
        setListener();
        bindService();
    }

    private void initData() {
        gson = new Gson();
        // The request replies arrive on this handler, which parses and binds the lesson on the
        // main thread.
        mHandler = new LessonHandler();
        downloadManager = DownloadService.getDownloadManager();
    }

    private void requestData() {
        // getLongExtra returns the default -1 when the intent carries no "lessonId" extra; in that
        // case the id stored in WXPayConfig.lastViewedLessonId is used.
        lessonId = getIntent().getLongExtra("lessonId", -1);
        if (lessonId == -1)
            lessonId = WXPayConfig.lastViewedLessonId;
        String url = "teacherLesson/lessonDetail.action";
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);

        HashMap<String, String> params = new HashMap<>();
        params.put("lessonId", String.valueOf(lessonId));
        params.put("access_token", SPUtils.getToken());
        // The reply is delivered to LessonHandler: what 2 carries the JSON body and what 1 signals
        // a network error.
        baseHttpUtil.postJson(params);
    }

    private void setListener() {

        layoutBack.setOnClickListener(this);
        layoutLessonMore.setOnClickListener(this);
        layoutCatalogMore.setOnClickListener(this);
        txt_download.setOnClickListener(this);
        buyLesson.setOnClickListener(this);
    }

    private void initView() {
        lvLessonCatalog = (ExpandableListView) findViewById(R.id.list_course_catelog);
        layoutBack = (LinearLayout) findViewById(R.id.layout_back);

        topPic = (ImageView) findViewById(R.id.iv_show);
        lessonName = (TextView) findViewById(R.id.tv_course_name);
        lessonType = (TextView) findViewById(R.id.tv_course_type);
        effectDate = (TextView) findViewById(R.id.tv_effictive_date);
        studyNumber = (TextView) findViewById(R.id.tv_study_person);
        price = (TextView) findViewById(R.id.price);

        head = (ImageView) findViewById(R.id.iv_head);
        teacherName = (TextView) findViewById(R.id.name);
        personSignature = (TextView) findViewById(R.id.tv_word);
        sex = (ImageView) findViewById(R.id.sex);
        studentsNum = (TextView) findViewById(R.id.num_student);
        lessonNum = (TextView) findViewById(R.id.num_course);
        continueRate = (TextView) findViewById(R.id.study_rate);
        overallRate = (TextView) findViewById(R.id.score);
        fansNum = (TextView) findViewById(R.id.fans);

        lessonDesc = (TextView) findViewById(R.id.tv_content);
        tvLessonDescMore = (TextView) findViewById(R.id.tv_content_more);
        ivLessonDescMore = (ImageView) findViewById(R.id.imageView);

        ivCatalogMore = (ImageView) findViewById(R.id.iv_catalog);
        layoutLessonMore = (LinearLayout) findViewById(R.id.layout_introduce_more);
        layoutCatalogMore = (LinearLayout) findViewById(R.id.layout_catalog_more);

        txt_download = (TextView) findViewById(R.id.txt_download);
        buyLesson = (Button) findViewById(R.id.buy_course);
        tvCatalogMore = (TextView) findViewById(R.id.tv_catalog_more);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Starts the page scrolled to the top.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                this.finish();
                break;
            case R.id.layout_introduce_more:
                // All three expressions read the label before the third line rewrites it, so they
                // follow the old text. For example, label "展开" gives the up icon and unlimited
                // lines, and the label becomes "收起"; the next tap restores the down icon and the
                // limit of 6 lines.
                ivLessonDescMore.setImageResource(tvLessonDescMore.getText().equals("展开") ? R.mipmap.up : R.mipmap.down);
                lessonDesc.setMaxLines(tvLessonDescMore.getText().equals("展开") ? Integer.MAX_VALUE : 6);
                tvLessonDescMore.setText(tvLessonDescMore.getText().equals("展开") ? "收起" : "展开");
                break;
            case R.id.txt_download:
                // The canComment flag of the loaded lesson serves as the "joined" check here and
                // in the catalog listener.
                if (lesson.getCanComment()) {
                    Intent intent = new Intent(this, TextDownloadActivity.class);
                    intent.putExtra("lessonId", lessonId);
                    // The name, teacher name and portrait URL all come from the first lesson in
                    // the reply; the portrait path is prefixed with the server base address.
                    intent.putExtra("lessonName", data.getData().get(0).getName());
                    intent.putExtra("teacherName", data.getData().get(0).getTeacherDetail().getUserName());
                    intent.putExtra("imageUrl", "http://www.courses.example:88/" + data.getData().get(0).getTeacherDetail().getPortrait());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "请先参与课程", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_catalog_more:
                // The adapter flag is flipped first, so the label and icon below read the new
                // value.
                lessonAdapter.setShowAll(!lessonAdapter.isShowAll());
                lessonAdapter.notifyDataSetChanged();
                tvCatalogMore.setText(lessonAdapter.isShowAll() ? "收回" : "更多课程");
                ivCatalogMore.setImageResource(lessonAdapter.isShowAll() ? R.mipmap.up : R.mipmap.down);
                break;
            case R.id.buy_course:
                buyLesson();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail is requested again on every resume, which re-parses the reply and builds a
        // new adapter. On the first launch, onCreate and onResume both send the request.
        requestData();
    }

    private void setAdapterListener() {
        // The adapter reports taps on a child item's play or download control; both checks read
        // lesson at tap time, not when the listener was set.
        lessonAdapter.setOnLessonCatalogClickListener(new LessonCatalogInterface() {
            @Override
            public void onMusicClick(Long catalogId, boolean isFirst) {
                // Playback is allowed when the lesson is joined or when the adapter marks the item
                // as the first one; any other item shows the "join first" toast.
                if (!lesson.getCanComment() && !isFirst) {
                    Toast.makeText(LessonDetailActivity.this, "请先参与课程", Toast.LENGTH_SHORT).show();
                } else {
                    // The player gets every child item as its playlist along with the lesson id,
                    // and then starts from the tapped item.
                    musicPlayerService.setOnlineList(subCatalogList, lessonId);
                    musicPlayerService.startMusic(catalogId);
                    startActivity(new Intent(LessonDetailActivity.this, MusicPlayerActivity.class));
                }
            }

            @Override
            public void onDownloadClick(final Long catalogId, final ImageView image) {
                if (lesson.getCanComment()) {
                    // Wi-Fi downloads start at once, and no active network (-1) shows a toast. Any
                    // other network type asks first with a dialog anchored to layoutBack, and only
                    // the positive button starts the download.
                    if (checkNetWork() == ConnectivityManager.TYPE_WIFI) {
                        downloadMusic(catalogId, image);
                    } else if (checkNetWork() == -1) {
                        Toast.makeText(LessonDetailActivity.this, "没有可用网络，请检查设置", Toast.LENGTH_SHORT).show();
                    } else {
                        final AlertDialog alertDialog = new AlertDialog(LessonDetailActivity.this);
                        alertDialog.setTitle("友情提示");
                        alertDialog.setMessage("当前非WIFI网络，是否继续下载？");
                        alertDialog.setButtonText("是", "否");
                        alertDialog.setOnPositiveClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadMusic(catalogId, image);
                            }
                        });
                        alertDialog.show(layoutBack);
                    }
                } else {
                    Toast.makeText(LessonDetailActivity.this, "请先参与课程", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void bindService() {
        Intent musicPlayerIntent = new Intent(this, MusicPlayerService.class);
        musicPlayerConnection = new MusicPlayerConnection();
        // BIND_AUTO_CREATE starts the service if it is not already running; the matching unbind is
        // in onDestroy.
        bindService(musicPlayerIntent, musicPlayerConnection, BIND_AUTO_CREATE);
    }

    /**
     * Starts or resumes the audio download for one child catalog. The row icon passed in is
     * switched to the in-progress image and later updated by MyDownloadListener.
     */
    public void downloadMusic(Long catalogId, ImageView image) {

        String audioUrl = BaseHttpUtil.getCategoryDownloadUrl(catalogId, this);
        // The target folder is chosen from the lesson name, so all items of one lesson share a
        // folder.
        String audioPath = SPUtils.getAudioDownloadPath(data.getData().get(0).getName());
        LessonCatalog lessonCatalog = null;
        // The item is found by id so its name can serve as the file name; Long ids are compared
        // with equals because they are boxed.
        for (LessonCatalog catalog : subCatalogList) {
            if (catalog.getId().equals(catalogId)) {
                lessonCatalog = catalog;
                break;
            }
        }

        // The key is derived from the user id, the catalog id and "audio", so the same user and
        // item map to the same task across visits. That is how an earlier task is found below.
        String taskKey = MD5Utils.encodeUserIdAndCatalogId(SPUtils.getUID(), String.valueOf(catalogId), "audio");
        downloadInfo = downloadManager.getDownloadInfo(taskKey);
        // The folder is set before any addTask call so a new task writes into this lesson's
        // folder.
        downloadManager.setTargetFolder(audioPath);

        if (downloadInfo == null) {
            //首次下载
            GetRequest request = OkGo.get(audioUrl);
            MyDownloadListener listener = new MyDownloadListener(image);
            // The file is saved as the item name plus ".mp3", and the listener keeps a reference
            // to the tapped row's icon.
            downloadManager.addTask(lessonCatalog.getName() + ".mp3", taskKey, request, listener);
            image.setImageResource(R.mipmap.download_ing);

            //保存下载信息到本地
            DownloadMessage message = new DownloadMessage();
            message.setTeacherName(data.getData().get(0).getTeacherDetail().getUserName());
            message.setTitle(data.getData().get(0).getName());
            message.setClassification("audio");
            message.setImageUrl("http://www.courses.example:88/" + data.getData().get(0).getTeacherDetail().getPortrait());
            message.setKeyTasks(taskKey);
            message.setLessonId(lessonId);
            message.setCatalogId(catalogId);
            message.setCatalogName(lessonCatalog.getName() + ".mp3");
            // The local path is the folder string followed directly by the file name, the same
            // name given to addTask.
            message.setLocalPath(audioPath + lessonCatalog.getName() + ".mp3");
            File file = new File(SPUtils.getDownloadInfoPath());
            AppCacheUtils.getInstance(file).put(message.getKeyTasks(), message);
        } else {
            // An existing task is resumed according to its stored state. NONE and PAUSE re-add the
            // task with its saved request and listener. ERROR restarts it, FINISH only reports
            // completion, and WAITING and DOWNLOADING only report that it is in progress.
            switch (downloadInfo.getState()) {
                case DownloadManager.NONE:
                    MyDownloadListener none_listener = new MyDownloadListener(image);
                    downloadManager.addTask(downloadInfo.getTaskKey(), downloadInfo.getRequest(), none_listener);
                    image.setImageResource(R.mipmap.download_ing);
                    Toast.makeText(LessonDetailActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.WAITING:
                    Toast.makeText(musicPlayerService, "正在下载", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.DOWNLOADING:
                    Toast.makeText(LessonDetailActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.PAUSE:
                    MyDownloadListener pause_listener = new MyDownloadListener(image);
                    downloadManager.addTask(downloadInfo.getTaskKey(), downloadInfo.getRequest(), pause_listener);
                    image.setImageResource(R.mipmap.download_ing);
                    Toast.makeText(LessonDetailActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.FINISH:
                    Toast.makeText(LessonDetailActivity.this, "已下载完成", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.ERROR:
                    downloadManager.restartTask(taskKey);
                    image.setImageResource(R.mipmap.download_ing);
                    Toast.makeText(LessonDetailActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Rebuilds all three catalog collections from the reply, so repeated replies replace the old
     * ones rather than adding to them. For example, items A(id 5, pId 0), B(pId 5) and C(pId 5)
     * give catalogs [A], subCatalogs {5: [B, C]} and subCatalogList [B, C].
     */
    private void initData(LessonDetailRequest data) {
        catalogs = new ArrayList<>();
        subCatalogList = new ArrayList<>();
        subCatalogs = new HashMap<>();
        for (LessonCatalog lessonCatalog : data.getData().get(0).getLessonCatalogs()) {
            // A parent id of 0 marks a top-level group; the boxed Long is compared through its int
            // value.
            if (lessonCatalog.getPId().intValue() == 0) {
                catalogs.add(lessonCatalog);
            } else {
                Long pid = lessonCatalog.getPId();
                if (subCatalogs.keySet().contains(pid)) {
                    subCatalogs.get(pid).add(lessonCatalog);
                } else {
                    // This local list shadows the catalogs field only inside this branch; it
                    // becomes the new child list for pid.
                    List<LessonCatalog> catalogs = new ArrayList<>();
                    catalogs.add(lessonCatalog);
                    subCatalogs.put(pid, catalogs);
                }
                subCatalogList.add(lessonCatalog);
            }
        }
    }

    private void setData(LessonDetailRequest data) {
        // Only the first element of the reply's data list is shown.
        lesson = data.getData().get(0);
        setJPushTags(lesson);
        Picasso.with(this).load("http://www.courses.example:88/" + lesson.getXuanchuanImg()).into(topPic);
        Log.i("lesson", "http://www.courses.example:88/" + lesson.getTeacherDetail().getPortrait());
        Picasso.with(this).load("http://www.courses.example:88/" + lesson.getTeacherDetail().getPortrait()).into(head);
        lessonName.setText(lesson.getName());
        setLessonTypeForColor(lesson.getLessonType(), lessonType);
        // deadTime is treated as seconds and scaled to milliseconds before formatting; for
        // example, 1,500,000,000 becomes 1,500,000,000,000.
        effectDate.setText(FormatUtil.formatDate(lesson.getDeadTime() * 1000));
        studyNumber.setText(lesson.getStudyNum() + "人");
        // A price of exactly 0 shows the free label, and any other value shows the yen sign with
        // the integer formatting of FormatUtil.
        price.setText(lesson.getPrice().floatValue() == 0F ? "免费" : "￥" + FormatUtil.formatInt(lesson.getPrice()));

        teacherName.setText(lesson.getTeacherDetail().getUserName());
        // Only the value "male" selects the male icon; any other value shows the female icon.
        sex.setImageResource(lesson.getTeacherDetail().getSex().equals("male") ? R.mipmap.male : R.mipmap.female);
        personSignature.setText(lesson.getTeacherDetail().getPersonSignature());
        studentsNum.setText(lesson.getTeacherDetail().getStudentsNum() + "");
        lessonNum.setText(lesson.getTeacherDetail().getLessonNum() + "");
        continueRate.setText(FormatUtil.format(lesson.getTeacherDetail().getContinueRate()));
        overallRate.setText(lesson.getTeacherDetail().getOverallRate() + "");
        fansNum.setText(lesson.getTeacherDetail().getFansNum() + "");

        lessonDesc.setText(lesson.getDesc());
        // The description is clamped to at most 6 lines, and the "more" control appears only above
        // 6. For example, 9 lines show as 6 with the control visible, while 4 lines show all 4
        // with the control hidden.
        lessonDesc.setLines(lessonDesc.getLineCount() > 6 ? 6 : lessonDesc.getLineCount());
        layoutLessonMore.setVisibility(lessonDesc.getLineCount() > 6 ? View.VISIBLE : View.GONE);
        // A joined lesson gets a non-clickable grey button; otherwise the button stays clickable
        // with the blue background.
        buyLesson.setClickable(!lesson.getCanComment());
        buyLesson.setText(lesson.getCanComment() ? "已参与该课程" : "参与该课程");
        buyLesson.setBackgroundColor(lesson.getCanComment() ? Color.parseColor("#50666666") : Color.parseColor("#5093EF"));
        // The "more" control appears only when there are more catalog groups than the collapsed
        // list shows.
        layoutCatalogMore.setVisibility(catalogs.size() > 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs only for a joined lesson. It requests the user's lessons, and AliasHandler turns that
     * list into push tags.
     */
    private void setJPushTags(Lesson lesson) {
        if (lesson.getCanComment()) {
            String url = "/userCenter/lessons.action";
            Map<String, String> params = new HashMap<>();
            params.put("access_token", SPUtils.getToken());
            BaseHttpUtil util = new BaseHttpUtil(new AliasHandler(), url);
            util.postJson(params);
        }
    }

    private void setAdapter() {
        lvLessonCatalog.setAdapter(lessonAdapter);
        // Every group is expanded after the adapter is set, so child items show without a tap.
        for (int i = 0; i < catalogs.size(); i++) {
            lvLessonCatalog.expandGroup(i);
        }
        lessonAdapter.notifyDataSetChanged();
    }


    private void initAdapter() {
        lessonAdapter = new LessonDetailAdapter(catalogs, subCatalogs, this);
    }

    /**
     * The reply goes to BuyLessonHandler, which decides between opening payment and marking the
     * lesson joined.
     */
    private void buyLesson() {
        BaseHttpUtil httpUtil = new BaseHttpUtil(new BuyLessonHandler(), "order/toConfirm.action");
        Map<String, String> params = new HashMap<>();
        params.put("lessonId", String.valueOf(lessonId));
        params.put("access_token", SPUtils.getToken());
        httpUtil.postJson(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the connection bound in onCreate.
        unbindService(musicPlayerConnection);
    }

    /**
     * Binds a detail reply. The order matters: the catalogs must be split before the adapter is
     * built from them, and lesson must be set before the listener that reads it can be used. Any
     * exception from parsing or binding shows the data-error toast, and the page keeps what it
     * showed before.
     */
    class LessonHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String json = (String) msg.obj;
                try {
                    data = gson.fromJson(json, LessonDetailRequest.class);
                    initData(data);
                    initAdapter();
                    setData(data);
                    setAdapterListener();
                    setAdapter();
                } catch (Exception e) {
                    Toast.makeText(LessonDetailActivity.this, "数据错误", Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what == 1) {
                Toast.makeText(LessonDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the join reply. needPay opens PayOrderActivity with the lesson id. Otherwise, a
     * success reply updates the button and sets canComment locally without fetching the detail
     * again.
     */
    class BuyLessonHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    String json = (String) msg.obj;
                    BuyLessonRequest request = gson.fromJson(json, BuyLessonRequest.class);
                    if (request.getNeedPay()) {
                        Intent intent = new Intent(LessonDetailActivity.this, PayOrderActivity.class);
                        intent.putExtra("lessonId", lessonId);
                        startActivity(intent);
                    } else if (request.getSuccess()) {
                        Toast.makeText(LessonDetailActivity.this, "参与成功", Toast.LENGTH_SHORT).show();
                        buyLesson.setText("已参与该课程");
                        buyLesson.setBackgroundColor(Color.parseColor("#50666666"));
                        lesson.setCanComment(true);
                    }
                    break;
                case 1:
                    Toast.makeText(LessonDetailActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Caches the binder and the service instance; the disconnect callback leaves the old
     * references in place.
     */
    private class MusicPlayerConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicPlayerBinder = (MusicPlayerService.MusicPlayerBinder) service;
            musicPlayerService = musicPlayerBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Maps the four known type codes to bracketed labels and colours; for example, "rush" becomes
     * "[冲刺班]" in #FF603F. Any other code is shown as it is with color 0, which is fully
     * transparent.
     */
    private void setLessonTypeForColor(String lessonType, TextView textView) {
        int lessonTypeColor = 0;
        switch (lessonType) {
            case "base":
                lessonType = "[基础班]";
                lessonTypeColor = Color.parseColor("#FFB902");
                break;
            case "strength":
                lessonType = "[强化班]";
                lessonTypeColor = Color.parseColor("#FF9A02");
                break;
            case "raise":
                lessonType = "[提高班]";
                lessonTypeColor = Color.parseColor("#95D94D");
                break;
            case "rush":
                lessonType = "[冲刺班]";
                lessonTypeColor = Color.parseColor("#FF603F");
                break;
        }
        textView.setText(lessonType);
        textView.setTextColor(lessonTypeColor);
    }

    /**
     * Builds one tag per lesson in a successful reply by prefixing "lessonId" to its id; for
     * example, ids 3 and 7 give {"lessonId3", "lessonId7"}. The HashSet drops duplicate ids before
     * the whole set is passed to JPush with no callback.
     */
    class AliasHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 2:
                    String json = (String) msg.obj;
                    PayedCourseRequest request = gson.fromJson(json, PayedCourseRequest.class);
                    if (request.getSuccess()) {
                        List<Lesson> lessons = request.getList();
                        Set<String> tags = new HashSet<>();
                        for (Lesson l : lessons) {
                            tags.add("lessonId" + l.getId());
                        }
                        JPushInterface.setTags(LessonDetailActivity.this, tags, null);
                    }
                    break;
                case 1:
                    Toast.makeText(musicPlayerService, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Keeps the icon of the row that started the download. Progress is ignored, a finished
     * download switches the icon to the done image, and an error shows a failure toast.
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
            imageView.setImageResource(R.mipmap.download_end);

        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {

            Toast.makeText(musicPlayerService, "下载失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns -1 when there is no active network, otherwise the ConnectivityManager network type.
     * The caller treats TYPE_WIFI as Wi-Fi and any other type as a metered network.
     */
    public int checkNetWork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null)
            return -1;
        return info.getType();
    }


}
