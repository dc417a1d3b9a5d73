/*
 * Lets the user edit their nickname and save it to the server. onCreate fills the field from the
 * nickname extra and wires the back and save buttons. Save posts an editMe request through
 * BaseHttpUtil with the stored access token. InnerHandler reads the reply and closes the screen
 * only when the server reports success.
 */
package net.fennotra.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.request.CommonRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.SPUtils;
import net.fennotra.views.EditTextInDialogue;

/**
 * 昵称
 */
public class NicknameActivity extends BaseActivity {
    /**
     * A custom edit view from the views package, used here only through setText and getText.
     */
    private EditTextInDialogue et_nickname;
    private ImageView iv_back;
    private TextView tv_save;
    private InnerHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname_layout);
        initView();
        setOldNickname();
        // The handler is created before the listeners are set, so a save tap always has mHandler
        // to give BaseHttpUtil.
        initHandler();
        setListener();
    }

    private void setOldNickname() {
        String nickName = getIntent().getStringExtra("nickname");
        et_nickname.setText(nickName);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    private void requestData() {
        String methodUrl = "userCenter/editMe.action";
        BaseHttpUtil httpUtil = new BaseHttpUtil(mHandler, methodUrl);
        Map<String, String> map = new HashMap<>();
        map.put("access_token", SPUtils.getToken());
        // The request names the field being changed, username, and its new value goes under
        // "value".
        map.put("field", "username");
        // An empty field sends nothing and shows no message, so the screen stays open. Any
        // non-empty text, even spaces only, is sent as typed.
        if (et_nickname.getText().toString().length()>0) {
            map.put("value", et_nickname.getText().toString());
            httpUtil.postJson(map);
        }
    }

    private void initHandler() {
        mHandler = new InnerHandler();
    }

    private void initView() {
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_nickname = (EditTextInDialogue) findViewById(R.id.et_nickname);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    /**
     * Created in onCreate on the main thread, so its replies can show toasts and finish the
     * activity directly.
     */
    private class InnerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 2 carries the reply, which closes the screen once the edit is saved; what 1 keeps
            // it open so the user can retry.
            if (msg.what == 2) {
                // A refused edit shows the server's message and keeps the screen open.
                CommonRequest request = new Gson().fromJson((String) msg.obj, CommonRequest.class);
                if (request.getSuccess()) {
                    Toast.makeText(NicknameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(NicknameActivity.this, request.getData(), Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what==1) {
                Toast.makeText(NicknameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
