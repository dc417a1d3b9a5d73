/*
 * Posts the typed feedback with the stored token to bugReport.action through BaseHttpUtil, which
 * reports back to InnerHandler. The handler is created on the main thread during onCreate, so its
 * toasts and finish run there. A what of 1 gets a fixed network-error toast instead of server
 * text.
 */
package net.fennotra.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.request.CommonRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.SPUtils;

/**
 * 问题反馈
 */
public class BugReportActivity extends BaseActivity {
    private EditText et_content;
    private ImageView iv_back;
    private Button btn_send;
    private InnerHandler mHandler;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_report_layout);
        initView();
        // initHandler must run before any send, because requestData hands mHandler to BaseHttpUtil
        // and the handler parses with the gson created there.
        initHandler();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    private void requestData() {
        // The text is sent exactly as typed; only a zero-length string is refused, so whitespace
        // alone still goes out.
        String content = et_content.getText().toString();
        // An empty report is not sent.
        if (content.length() == 0) {
            Toast.makeText(BugReportActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        String methodUrl = "userCenter/bugReport.action";
        // Each tap builds a new BaseHttpUtil and posts, so repeated taps send repeated reports.
        BaseHttpUtil httpUtil = new BaseHttpUtil(mHandler, methodUrl);
        Map<String, String> map = new HashMap<>();
        map.put("access_token", SPUtils.getToken());
        map.put("content", content);
        httpUtil.postJson(map);
    }

    private void initHandler() {
        mHandler = new InnerHandler();
        gson = new Gson();
    }

    private void initView() {
        et_content = (EditText) findViewById(R.id.et_content);
        btn_send = (Button) findViewById(R.id.btn_send);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    private class InnerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The server's message in data is shown either way; only a success closes the screen.
            if (msg.what == 2) {
                // obj holds the response JSON; CommonRequest supplies both the success flag and
                // the data text shown.
                CommonRequest request = gson.fromJson((String) msg.obj, CommonRequest.class);
                Toast.makeText(BugReportActivity.this, request.getData(), Toast.LENGTH_SHORT).show();
                if (request.getSuccess()) {
                    finish();
                }
            }
            if (msg.what == 1) {
                Toast.makeText(BugReportActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
