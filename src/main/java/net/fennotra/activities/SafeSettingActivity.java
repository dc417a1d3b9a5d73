/*
 * Shows the signed-in account's phone number and opens the password screen. onCreate finds the
 * views, creates the handler and Gson, and then posts the saved access token to the profile
 * endpoint. InnerHandler parses the JSON reply into a PersonalDataRequest and setDatas writes the
 * first user's phone number into the TextView. initHandler and initGson must run before
 * requestData, because the request takes mHandler and the reply is parsed with gson.
 */
package net.fennotra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;

import net.fennotra.R;
import net.fennotra.request.PersonalDataRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.SPUtils;

public class SafeSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private LinearLayout layout_password;
    private InnerHandler mHandler;
    private Gson gson;
    /**
     * Holds the last parsed profile reply; it is set only by InnerHandler.
     */
    private PersonalDataRequest datas;
    private TextView  phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_setting_layout);

        initView();
        initHandler();
        initGson();
        requestData();
        setListener();

    }

    private void requestData() {
        BaseHttpUtil baseHttpUtil = new BaseHttpUtil(mHandler, "/userCenter/me.action");
        HashMap<String, String> params = new HashMap<>();
        // The token is read from SPUtils when the screen opens, so the profile shown belongs to
        // the stored session.
        params.put("access_token", SPUtils.getToken());
        baseHttpUtil.postJson(params);
    }


    private void initGson() {
        gson = new Gson();
    }

    private void initHandler() {
        mHandler = new InnerHandler();
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        layout_password.setOnClickListener(this);
    }

    private void initView() {
        layout_password = (LinearLayout) findViewById(R.id.layout_password);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        phone = (TextView) findViewById(R.id.tv_telphone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The password row reuses the forgotten-password screen to change the password.
            case R.id.layout_password:
                Intent intent = new Intent();
                intent.setClass(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 把手机号码放到TV上
     */
    private void setDatas(PersonalDataRequest datas) {
        // Takes the first element of the data list as a User; an empty or missing list throws,
        // which InnerHandler shows as a data error.
        String tel = datas.getData().get(0).getPhone();
        phone.setText(tel);
    }

    class InnerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A what value of 2 carries the reply as a JSON string. Parse or setDatas failures are
            // caught together, so a bad reply never crashes the screen.
            if (msg.what == 2) {
                String json = (String) msg.obj;
                // A reply that is not a profile with a user shows "数据出错" instead.
                try {
                    datas = gson.fromJson(json, PersonalDataRequest.class);
                    setDatas(datas);
                } catch (Exception e) {
                    Toast.makeText(SafeSettingActivity.this, "数据出错", Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what == 1) {
                // A what value of 1 carries an Exception in obj, so the cast holds only for that
                // code.
                Exception e = (Exception) msg.obj;
                e.printStackTrace();
                Toast.makeText(SafeSettingActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
