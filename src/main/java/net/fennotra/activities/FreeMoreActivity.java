/*
 * Inflates the free-more layout and looks up its back image and list view; onCreate only sets the
 * content view and keeps these references, attaching no listener or adapter here.
 */
package net.fennotra.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import net.fennotra.R;

public class FreeMoreActivity extends BaseActivity {

    private ImageView iv_back;
    private ListView lv_free_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_more_layout);

        initView();
    }

    private void initView() {
        iv_back = ((ImageView) findViewById(R.id.iv_back));
        lv_free_more = ((ListView) findViewById(R.id.lv_free_more));
    }
}
