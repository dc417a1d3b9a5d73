/*
 * Reads the installed package's version name from the package manager, shows it under the version
 * label, and closes the screen when the back icon is tapped.
 */
package net.fennotra.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.fennotra.R;

/**
 * 关于我们：显示应用版本号和简介
 */
public class AboutUsActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_layout);
        // initView must run first because setVersion and setListener both use the views it finds.
        initView();
        setVersion();
        setListener();
    }

    private void setVersion() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_version = (TextView) findViewById(R.id.tv_version);
    }
}
