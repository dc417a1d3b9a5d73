/*
 * Shows one teacher's profile page. The teacher id from the launching intent is posted to the
 * detail endpoint, and InnerHandler parses the JSON reply with Gson and binds it to the header
 * images, counters, a foldable description and a lesson list. Tapping the heart posts a collect or
 * cancel-collect request, chosen from the teacher's current hasCollect flag. On success
 * CollectHandler reloads the detail, so the heart and label refresh, and fetches the user's
 * collected teachers. AliasHandler turns that list into JPush tags. The three handlers must exist
 * before any request is built, because each BaseHttpUtil receives its handler at construction.
 */
package net.fennotra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fennotra.R;
import net.fennotra.adapters.TeacherLessonAdapter;
import net.fennotra.domains.Teacher;
import net.fennotra.request.CommonRequest;
import net.fennotra.request.TeacherDetailRequest;
import net.fennotra.request.TeacherRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.FormatUtil;
import net.fennotra.utils.SPUtils;
import net.fennotra.views.DisplayAllListView;

public class TeacherDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView collectText;
    private ImageView collectImage;
    private ImageView head;
    private ImageView topPic;
    private ImageView ivBack;
    private ImageView ivMore;
    private ImageView sex;
    private TextView name;
    private TextView personSignature;
    private TextView userDesc;
    private TextView tvMore;
    private TextView continueRate;
    private TextView fansNum;
    private TextView lessonNum;
    private TextView overallRate;
    private TextView studentsNum;
    private LinearLayout layoutMore;
    private DisplayAllListView lessonList;
    private ScrollView scrollView;
    private LinearLayout joinNow;

    /**
     * Receives the detail reply: what 1 is treated as a network error, and what 2 carries the JSON
     * body as a String.
     */
    private Handler mHandler;
    /**
     * Receives the collect or cancel-collect reply; only what 2 is acted on.
     */
    private Handler collectHandler;
    /**
     * Receives the collected-teachers list, which is used only to rebuild push tags.
     */
    private Handler aliasHandler;
    private Long teacherId;
    /**
     * Null until the first detail reply has been parsed; its hasCollect flag decides which
     * endpoint the next heart tap calls.
     */
    private Teacher teacher;
    /**
     * Last parsed detail reply; only the first teacher in its data list is shown.
     */
    private TeacherDetailRequest data;
    private TeacherLessonAdapter teacherLessonAdapter;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail_layout);
        initView();
        // Must run before requestData, which hands mHandler to the new BaseHttpUtil when it builds
        // the request.
        initHandler();
        initGson();
        setListener();
        requestData();
    }

    private void initGson() {
        gson = new Gson();
    }

    private void setListener() {
        layoutMore.setOnClickListener(this);
        joinNow.setOnClickListener(this);
        collectImage.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void requestData() {
        Intent intent = getIntent();
        // -1 is the default when the extra is absent, and such a launch throws instead of posting
        // a request with no id.
        teacherId = intent.getLongExtra("teacherId", -1);
        if (teacherId == -1) {
            throw new RuntimeException();
        }
        // Also re-run after every successful collect toggle, so the page reloads its state from
        // the server instead of flipping the heart locally.
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, "teacher/teacherDetail.action");
        Map<String, String> params = new HashMap<>();
        params.put("teacherId", String.valueOf(teacherId));
        params.put("access_token", SPUtils.getToken());
        baseHttpUtil.postJson(params);
    }

    private void initHandler() {
        mHandler = new InnerHandler();
        collectHandler = new CollectHandler();
        aliasHandler = new AliasHandler();
    }

    private void initView() {
        collectText = (TextView) findViewById(R.id.collect_text);
        collectImage = (ImageView) findViewById(R.id.collect_image);
        head = (ImageView) findViewById(R.id.person_head);
        topPic = (ImageView) findViewById(R.id.iv_show);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivMore = (ImageView) findViewById(R.id.imageView);
        sex = (ImageView) findViewById(R.id.sex);
        name = (TextView) findViewById(R.id.name);
        personSignature = (TextView) findViewById(R.id.tv_word);
        continueRate = (TextView) findViewById(R.id.study_rate);
        fansNum = (TextView) findViewById(R.id.fans);
        lessonNum = (TextView) findViewById(R.id.num_course);
        overallRate = (TextView) findViewById(R.id.score);
        studentsNum = (TextView) findViewById(R.id.num_student);
        userDesc = (TextView) findViewById(R.id.tv_content);
        tvMore = (TextView) findViewById(R.id.tv_content_more);
        layoutMore = (LinearLayout) findViewById(R.id.layout_introduce_more);
        lessonList = (DisplayAllListView) findViewById(R.id.listView_class);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        joinNow = (LinearLayout) findViewById(R.id.join_now);
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * flag is the current collected state: true posts to cancelCollect and false posts to collect,
     * so a teacher already followed (true) gets unfollowed.
     */
    public void collect(boolean flag) {
        String url = flag ? "teacher/cancelCollect.action" : "teacher/collect.action";
        BaseHttpUtil httpUtil = new BaseHttpUtil(collectHandler, url);

        Map<String, String> params = new HashMap<>();
        params.put("teacherId", String.valueOf(teacherId));
        params.put("access_token", SPUtils.getToken());

        httpUtil.postJson(params);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_introduce_more:
                // The label text itself holds the fold state: "展开" means folded, so a tap expands
                // the description and switches to "收起" with the up arrow. Otherwise the
                // description folds back.
                if (tvMore.getText().toString().equals("展开")) {
                    //设置无限行，行数 * 100
                    userDesc.setMaxLines(userDesc.getLineCount() * 100);
                    tvMore.setText("收起");
                    ivMore.setImageResource(R.mipmap.up);
                } else {
                    //设置行数为6
                    userDesc.setMaxLines(6);
                    tvMore.setText("展开");
                    ivMore.setImageResource(R.mipmap.down);
                }
                break;
            case R.id.collect_image:
                // teacher is only set once the detail reply has been parsed; a tap before that
                // is ignored.
                if (teacher != null) {
                    collect(teacher.getHasCollect());
                }
                break;
            case R.id.join_now:
                // This button only scrolls back to the top and shows a hint pointing to the
                // lesson's own entry; it joins nothing itself.
                scrollView.smoothScrollTo(0, 0);
                Toast.makeText(this,"请点击\"我要学习\"进入课程详情",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 填充本老师的相关数据
     */
    private void setData(TeacherDetailRequest data) {
        // An empty data list throws here, and so does any failure below. InnerHandler's catch then
        // shows the data-error toast.
        teacher = data.getData().get(0);
        // Image paths in the reply are relative and are joined to a fixed host prefix before
        // Picasso loads them.
        Picasso.with(this).load("http://www.media-host.example:88/" + teacher.getXuanchuanImg()).into(topPic);
        Picasso.with(this).load("http://www.media-host.example:88/" + teacher.getPortrait()).into(head);
        name.setText(teacher.getUserName());
        // Any value other than "male" shows the female icon, and a null sex throws into
        // InnerHandler's catch.
        if (teacher.getSex().equals("male")) {
            sex.setImageResource(R.mipmap.male);
        } else {
            sex.setImageResource(R.mipmap.female);
        }
        personSignature.setText(teacher.getPersonSignature());
        // Appending "" turns the numeric counters into text; passing a bare int to setText would
        // be read as a string resource id.
        studentsNum.setText(teacher.getStudentsNum() + "");
        lessonNum.setText(teacher.getLessonNum() + "");

        continueRate.setText(FormatUtil.format(teacher.getContinueRate()));
        overallRate.setText(teacher.getOverallRate() + "");

        fansNum.setText(teacher.getFansNum() + "");
        userDesc.setText(teacher.getUserDesc());
        //如果老师信息的行数大于6行，折叠显示，否则显示全部
        userDesc.setLines(userDesc.getLineCount() > 6 ? 6 : userDesc.getLineCount());
        // The more-button row appears only past 6 lines: a 9-line description shows 6 lines plus
        // the button, and a 4-line one shows all 4 with no button.
        layoutMore.setVisibility(userDesc.getLineCount() > 6 ? View.VISIBLE : View.GONE);
        // Label and heart icon both follow hasCollect, so the detail reload after a toggle brings
        // both up to date.
        collectText.setText(teacher.getHasCollect() ? "取消关注" : "关注他");
        collectImage.setImageResource(teacher.getHasCollect() ? R.mipmap.blackheart : R.mipmap.heart);
        // A new adapter is built on every detail reply, so a reload replaces the lesson list as a
        // whole.
        initAdapter(teacher);
        setAdapter();
    }

    private void initAdapter(Teacher teacher) {
        teacherLessonAdapter = new TeacherLessonAdapter(teacher.getTeacherLessons(), this);
    }

    private void setAdapter() {
        lessonList.setAdapter(teacherLessonAdapter);
    }

    class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(TeacherDetailActivity.this, "网络错误，请稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String json = (String) msg.obj;
                    try {
                        // Parsing and binding share one try block, so malformed JSON and missing
                        // fields both end in the same data-error toast.
                        data = gson.fromJson(json, TeacherDetailRequest.class);
                        setData(data);
                    } catch (Exception e) {
                        Toast.makeText(TeacherDetailActivity.this, "数据出错", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    class CollectHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    String result = (String) msg.obj;
                    CommonRequest request = gson.fromJson(result, CommonRequest.class);
                    // The server's data field is shown as the toast either way. Only on success
                    // are the detail and the collected-teachers list requested again.
                    if (request.getSuccess()) {
                        Toast.makeText(TeacherDetailActivity.this, request.getData(), Toast.LENGTH_SHORT).show();
                        requestData();
                        requestCollectedTeachers();
                    } else {
                        Toast.makeText(TeacherDetailActivity.this, request.getData(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    private void requestCollectedTeachers() {
        String url = "/userCenter/collectList.action";
        // The reply goes to aliasHandler, which uses it only for push tags.
        BaseHttpUtil util = new BaseHttpUtil(aliasHandler, url);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", SPUtils.getToken());

        util.postJson(params);
    }

    /**
     * 设置推送标签
     */
    private void setJPushTags(TeacherRequest request) {
        // Tags are rebuilt from the whole collected list on each toggle. For example, ids 7 and 42
        // give "teacherId7" and "teacherId42", and the set drops duplicates.
        List<Teacher> teachers = request.getList();
        Set<String> tags = new HashSet<>();
        for (Teacher teacher : teachers) {
            tags.add("teacherId" + teacher.getId());
        }
        // A null callback means the result of the tag call is not reported back here.
        JPushInterface.setTags(TeacherDetailActivity.this, tags, null);
    }

    class AliasHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(TeacherDetailActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:
                    String json = (String) msg.obj;
                    TeacherRequest request = gson.fromJson(json, TeacherRequest.class);
                    // Tags change only when the list request reports success; otherwise the reply
                    // is ignored silently.
                    if (request.getSuccess()) {
                        setJPushTags(request);
                    }
                    break;
            }
        }
    }
}
