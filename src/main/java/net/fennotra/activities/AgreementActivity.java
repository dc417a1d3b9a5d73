/*
 * Static screen that sets the agreement layout and closes itself when the back icon is tapped; it
 * keeps no other state and does nothing else.
 */
package net.fennotra.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.fennotra.R;

/**
 * 用户协议，正文写在布局里
 */
public class AgreementActivity extends BaseActivity {
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_layout);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
