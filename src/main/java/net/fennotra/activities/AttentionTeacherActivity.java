/*
 * Lists the teachers the user follows and opens a teacher's detail screen on tap. onCreate creates
 * the handler and Gson in initData before requestDada posts the stored access token to
 * /userCenter/collectList.action. A what 2 reply is parsed as a TeacherRequest, its list is kept
 * in teachers and shown through a new AttentionTeachersAdapter, and a what 1 reply shows a toast.
 * Tapping a row passes that teacher's id as the teacherId extra to TeacherDetailActivity and
 * finishes this screen.
 */
package net.fennotra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import net.fennotra.R;
import net.fennotra.adapters.AttentionTeachersAdapter;
import net.fennotra.domains.Teacher;
import net.fennotra.request.TeacherRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.SPUtils;

/**
 * 我的关注里面的我关注的教师
 */
public class AttentionTeacherActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private ListView attentionTeacherList;
    private AttentionTeacherHandler mHandler;
    private Gson gson;
    /**
     * Replaced on each successful reply so item clicks can map a list position to a teacher id;
     * null before the first reply.
     */
    private List<Teacher> teachers;
    private AttentionTeachersAdapter attentionTeachersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_teacher_layout);
        initView();
        initData();
        setListener();
        // Must come after initData, because the request is built with mHandler.
        requestDada();
    }

    private void setListener() {
        back.setOnClickListener(this);
        attentionTeacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(AttentionTeacherActivity.this, TeacherDetailActivity.class);
                intent.putExtra("teacherId", teachers.get(i).getId());
                startActivity(intent);
                // Because this activity is finished, leaving the detail screen does not come back
                // here.
                finish();
            }
        });
    }

    private void requestDada() {
        String url = "/userCenter/collectList.action";
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, url);
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", SPUtils.getToken());
        baseHttpUtil.postJson(params);

    }

    class AttentionTeacherHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // 请求失败
                case 1:
                    Toast.makeText(AttentionTeacherActivity.this,
                            "", Toast.LENGTH_SHORT).show();
                    break;
                // 请求成功
                case 2:

                    String result = (String) msg.obj;

                    TeacherRequest teacherRequest = gson.fromJson(result, TeacherRequest.class);

                    teachers = teacherRequest.getList();

                    // A new adapter is built on every successful reply instead of updating an
                    // existing one.
                    setAdapter(teachers);
                    break;

                default:
                    break;
            }
        }
    }

    private void initData() {
        mHandler = new AttentionTeacherHandler();
        gson = new Gson();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.iv_back);
        attentionTeacherList = (ListView) findViewById(R.id.list_attention_teacher);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, and it closes the screen.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void setAdapter(List<Teacher> mList){
        attentionTeachersAdapter = new AttentionTeachersAdapter(mList, AttentionTeacherActivity.this);
        attentionTeacherList.setAdapter(attentionTeachersAdapter);

    }
}
