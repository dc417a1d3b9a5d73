/*
 * Splash screen that decides whether the user goes to the index or the login screen. onCreate
 * calls initData first, because the later steps use the fields it sets. On Android M and later it
 * checks the storage permissions and requests them if they are missing; the already-granted path
 * and the permission callback both lead to checkNetwork. With no active network a toast is shown
 * and the activity closes after 1.5 s. Otherwise checkToken posts the saved token, and
 * StatusHandler picks the target screen from the reply, which jump then opens after 1.5 s.
 * onResume also reports an open event and flushes the cached lesson-play statistics to the
 * analytics SDK.
 */
package net.fennotra.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennotra.R;
import net.fennotra.domains.UmengData;
import net.fennotra.request.CheckTokenRequest;
import net.fennotra.utils.BaseHttpUtil;
import net.fennotra.utils.FormatUtil;
import net.fennotra.utils.SPUtils;

public class WelcomeActivity extends BaseActivity {

    private Intent intent;
    private Handler mHandler;
    private BaseHttpUtil httpUtil;
    private Gson gson;
    private ConnectivityManager connectivityManager;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_layout);
        // 判断是否有已存的用户，如果有，直接进左侧，否则进登录
        initData();
        // Runtime permissions exist only from M upward, so older devices go straight to the
        // network check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSDCardPermission();
        } else {
            checkNetwork();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkSDCardPermission() {
        int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions must be granted to skip the request; otherwise the answer arrives in
        // onRequestPermissionsResult under request code 200.
        if ((readPermission == PackageManager.PERMISSION_GRANTED) && (writePermission == PackageManager.PERMISSION_GRANTED)) {
            checkNetwork();
        } else
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
    }

    /**
     * 检查网络连接情况
     */
    private void checkNetwork() {
        // getActiveNetworkInfo returns null when there is no default network, which is treated as
        // offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (null == networkInfo) {
            Toast.makeText(this, "网络错误，即将退出", Toast.LENGTH_LONG).show();
            // The finish is delayed by exit, so the long toast is visible before the screen
            // closes.
            exit();
        } else {
            checkToken();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // granted stays true only if no entry is denied; an empty grantResults array, as from an
        // interrupted request, therefore counts as granted.
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // Both outcomes continue to the network check; a denial only shows a warning that uploads
        // and downloads will not work.
        if (granted) {
            checkNetwork();
        } else {
            Toast.makeText(this, "SD卡权限被拒绝，上传头像下载等功能将不可用", Toast.LENGTH_SHORT).show();
            checkNetwork();
        }
    }

    private void initData() {
        gson = new Gson();
        intent = new Intent();
        // Created on the main thread during onCreate, so the handler's messages are processed on
        // the UI thread.
        mHandler = new StatusHandler();
        // Replies from the validToken endpoint come back to mHandler as messages that
        // StatusHandler decodes.
        httpUtil = new BaseHttpUtil(mHandler, "userCenter/validToken.action");
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Fires on every resume, with the formatted current time as the event value.
        MobclickAgent.onEvent(this, "USER_OPENED", FormatUtil.formatTime(new Date().getTime()));
        //上传统计数据
        transfer();
    }

    class StatusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // what 1 goes straight to login without reading a payload. what 2 carries a JSON
            // string: success selects IndexActivity and stores the encoded user id, anything else
            // selects LoginActivity. Other codes are ignored, so no screen change happens.
            switch (msg.what) {
                case 1:
                    setClass(false);
                    jump();
                    break;
                case 2:
                    String json = (String) msg.obj;
                    CheckTokenRequest checkTokenRequest = gson.fromJson(json, CheckTokenRequest.class);
                    if (checkTokenRequest.getSuccess()) {
                        setClass(true);
                        //设置encodeUserId
                        SPUtils.setUID(checkTokenRequest.getEncodeUserId());
                    } else {
                        setClass(false);
                    }
                    jump();
                    break;
            }
        }
    }

    private void exit() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Used after the no-network toast; the 1500 ms delay matches jump.
                WelcomeActivity.this.finish();
            }
        };
        handler.postDelayed(runnable, 1500L);
    }

    private void jump() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The target class must already be set by setClass, because the intent is created
                // in initData with no component.
                WelcomeActivity.this.startActivity(intent);
                // Finishing after the start keeps the splash screen out of the back stack.
                WelcomeActivity.this.finish();
            }
        };
        handler.postDelayed(runnable, 1500L);
    }

    /**
     * 检查token
     */
    private void checkToken() {
        Map<String, String> datas = new HashMap<>();
        // Sends the token saved locally; the reply is handled asynchronously through mHandler.
        datas.put("token", SPUtils.getToken());
        httpUtil.postJson(datas);
    }

    private void setClass(boolean token) {
        Log.e("START", "token valid: " + token);
        // true opens IndexActivity, false opens LoginActivity; the choice is logged at error
        // level.
        intent.setClass(this, token ? IndexActivity.class : LoginActivity.class);
    }

    /**
     * 上报已缓存的课程播放统计，然后清空缓存
     */
    private void transfer() {
        String data = SPUtils.getUmengData();
        // An empty stored string gives a null list from Gson, so nothing is sent in that case.
        List<UmengData> datas = gson.fromJson(data, new TypeToken<List<UmengData>>() {
        }.getType());
        if (datas != null) {
            for (UmengData umengData :
                    datas) {
                Map<String, String> temp = new HashMap<>();
                temp.put("catalogId", String.valueOf(umengData.getCatalogId()));
                temp.put("catalogName", umengData.getCatalogName());
                temp.put("lessonId", String.valueOf(umengData.getLessonId()));
                temp.put("lessonName", umengData.getLessonName());
                temp.put("createTime", umengData.getDate());
                // Each cached record becomes one LESSON_PLAY_INFO event with five string fields;
                // the numeric ids are converted with String.valueOf.
                MobclickAgent.onEvent(this, "LESSON_PLAY_INFO", temp);
            }
        }
        // The cache is reset unconditionally, even when nothing was parsed, so each record is
        // reported once.
        SPUtils.saveUmengData("");
    }
}
