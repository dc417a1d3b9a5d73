/*
 * Edits the school field of the user profile. Tapping save posts the stored access token, the
 * field name "school" and the typed text to the profile edit endpoint through BaseHttpUtil.
 * SchoolHandler receives the reply on the main thread and parses it into a CommonRequest. A
 * network failure only shows a toast, so the user can tap save again.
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
 * Edits the school field of the profile; a reply that the edit is saved closes the screen.
 */
public class SchoolActivity extends BaseActivity {

    private EditText etSchool;
    private ImageView back;
    private TextView save;
    private SchoolHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_layout);
        initView();
        initHandler();
        setListener();


    }

    private void setListener() {
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only text that is exactly one space is held back; empty text and other blank
                // text are still sent.
                if(!etSchool.getText().toString().equals(" "))
                requestData();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestData() {
        String url = "userCenter/editMe.action";
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler,url);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", SPUtils.getToken());
        // The field and value pair names which profile attribute the edit changes, so the same
        // endpoint serves other profile fields.
        params.put("field", "school");
        params.put("value", etSchool.getText().toString());
        baseHttpUtil.postJson(params);
    }

    private void initHandler() {
        mHandler = new SchoolHandler();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.iv_back);
        save = (TextView) findViewById(R.id.tv_save);
        etSchool = (EditText) findViewById(R.id.et_schllo);
    }
    private class SchoolHandler extends  Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2){
                // A refused edit shows the server's message and keeps the screen open.
                CommonRequest request = new Gson().fromJson((String) msg.obj, CommonRequest.class);
                if (request.getSuccess()) {
                    Toast.makeText(SchoolActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(SchoolActivity.this, request.getData(), Toast.LENGTH_SHORT).show();
                }
            }
            // A network failure leaves the typed text in place for another try.
            if (msg.what == 1){
                Toast.makeText(SchoolActivity.this,"网络出错",Toast.LENGTH_SHORT).show();

            }
        }
    }
}
