/*
 * Edits the profile's personal signature. Save posts field personSignature with the typed text to
 * editMe.action, the same endpoint BirthdayActivity uses for its birthday field. InnerHandler then
 * handles what 2 as a parsed CommonRequest and what 1 as a failure toast.
 */
package net.fennotra.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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

/**
 * 个性签名
 */
public class PersonSignatureActivity extends BaseActivity {
    private EditText et_person_signature;
    private ImageView iv_back;
    private TextView tv_save;
    private InnerHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_signature_layout);
        initView();
        // initHandler must run before any save, since requestData passes mHandler into
        // BaseHttpUtil.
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
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    private void requestData() {
        String methodUrl = "userCenter/editMe.action";
        // The request object and map are built on every tap, but postJson runs only when text is
        // present; an empty field produces no request and no toast.
        BaseHttpUtil httpUtil = new BaseHttpUtil(mHandler, methodUrl);
        Map<String, String> map = new HashMap<>();
        map.put("access_token", SPUtils.getToken());
        map.put("field", "personSignature");
        // As on the nickname screen, an empty signature sends nothing.
        if (et_person_signature.getText().toString().length() > 0) {
            // The text is sent untrimmed, so a value made only of spaces passes the length check.
            map.put("value", et_person_signature.getText().toString());
            httpUtil.postJson(map);
        }
    }

    private void initHandler() {
        mHandler = new InnerHandler();
    }

    private void initView() {
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_person_signature = (EditText) findViewById(R.id.et_person_signature);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    private class InnerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 2 and what 1 are handled; any other code is ignored.
            if (msg.what == 2) {
                // A refused edit shows the server's message and keeps the screen open.
                CommonRequest request = new Gson().fromJson((String) msg.obj, CommonRequest.class);
                if (request.getSuccess()) {
                    Toast.makeText(PersonSignatureActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(PersonSignatureActivity.this, request.getData(), Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what == 1) {
                Toast.makeText(PersonSignatureActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
