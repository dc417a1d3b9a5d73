/*
 * Settings screen whose rows open other activities, offer a call dialog, or log the user out.
 * Logging out clears the stored token, resets the static WXPayConfig fields, stops
 * MusicPlayerService, and starts LoginActivity in a cleared task. The call row first checks
 * CALL_PHONE: if it is granted the popup opens directly; otherwise the permission is requested,
 * and onRequestPermissionsResult opens the popup when the first result is granted.
 */
package net.fennotra.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fennotra.R;
import net.fennotra.configs.WXPayConfig;
import net.fennotra.services.MusicPlayerService;
import net.fennotra.utils.SPUtils;

/**
 * 描述：设置界面
 */

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_exit;

    private LinearLayout layout_safe_settings;//安全设置
    private LinearLayout layout_about_us;//关于我们
    private LinearLayout layout_call;
    private LinearLayout layoutRecommend;//推荐给朋友
    private LinearLayout layoutAgreement;
    private ImageView back;//返回


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_layout);
        // Views must be looked up before setListener attaches click handlers to them.
        initView();
        setListener();
    }

    private void setListener(){
        tv_exit.setOnClickListener(this);
        layout_safe_settings.setOnClickListener(this);
        layout_about_us.setOnClickListener(this);
        layout_call.setOnClickListener(this);
        back.setOnClickListener(this);
        layoutAgreement.setOnClickListener(this);
    }
    private void initView(){
        tv_exit= (TextView) findViewById(R.id.tv_exit);
        layout_safe_settings= (LinearLayout) findViewById(R.id.layout_safe_settings);
        layout_about_us= (LinearLayout) findViewById(R.id.layout_about_us);
        layout_call= (LinearLayout) findViewById(R.id.layout_call);
        back= (ImageView) findViewById(R.id.iv_back);
        layoutAgreement=(LinearLayout)findViewById(R.id.user_agreement);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_safe_settings:
                Intent intent_setting = new Intent(this, SafeSettingActivity.class);
                startActivity(intent_setting);
                break;
            case R.id.layout_about_us:
                Intent intent_about_us = new Intent(this, AboutUsActivity.class);
                startActivity(intent_about_us);
                break;
            case R.id.user_agreement:
                Intent intent_agreement= new Intent(this, AgreementActivity.class);
                startActivity(intent_agreement);
                break;
            case R.id.layout_call:
                requestPermission();
                break;
            case R.id.tv_exit:
                // The token is overwritten with an empty string. The WXPayConfig values are static
                // and outlive this activity, so they are reset here as well.
                SPUtils.setToken("");//清空token
                WXPayConfig.errorCode=-1;
                WXPayConfig.state=null;
                WXPayConfig.code=null;
                Intent stopService = new Intent(this, MusicPlayerService.class);
                stopService(stopService);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from
                // LoginActivity cannot return to the signed-in screens.
                Intent intent = new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 请求权限
     */
    private void requestPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            showPopWindow();
        } else {
            // The request code 1002 is not checked in onRequestPermissionsResult; any result whose
            // first entry is granted opens the popup.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults can be empty when the permission request is interrupted, so its length is
        // checked before index 0 is read.
        if (grantResults.length != 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPopWindow();
            }
        }
    }

    /**
     * 弹出popupwindow
     */
    private void showPopWindow() {
        // Shows a full-screen transparent popup: tapping the frame dismisses it, and tapping tv_ok
        // places a call to the fixed number.
        View view = LayoutInflater.from(this).inflate(R.layout.dialogue_call_layout, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // A freshly inflated copy of the activity layout serves only as the anchor passed to
        // showAtLocation.
        View view_main = LayoutInflater.from(this).inflate(R.layout.activity_settings_layout, null);
        popupWindow.showAtLocation(view_main, Gravity.CENTER, 0, 0);
        View frame = view.findViewById(R.id.layout_pop_window);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "01012345678"));
                // The permission is checked again at tap time because ACTION_CALL needs CALL_PHONE
                // when the call starts; without it, the tap does nothing.
                if (ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                } else {
                    startActivity(intent);
                }
            }
        });
    }

}
