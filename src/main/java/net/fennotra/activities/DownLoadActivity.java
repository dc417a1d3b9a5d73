/*
 * Hosts three download pages in a ViewPager: audio directory, text directory and in-progress
 * downloads, with a RadioGroup of tabs kept in step with the pager. Tapping a tab calls
 * setCurrentItem with that page's index. Selecting a page, by swipe or by tap, makes
 * FragmentChangeAction check the matching radio through the radios array. The fragment order in
 * initData, the radios array and the indices in onClick must stay aligned for tabs and pages to
 * match.
 */
package net.fennotra.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import net.fennotra.R;
import net.fennotra.adapters.DownloadPagerAdapter;
import net.fennotra.fragments.AudioDirFragment;
import net.fennotra.fragments.DownloadingFragment;
import net.fennotra.fragments.TextDirFragment;

public class DownLoadActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView iv_back;
    private RadioButton rb_sound;
    private RadioGroup rg_downLoad;
    private ViewPager vp_downLoad;
    private RadioButton rb_downLoading;
    private RadioButton rb_text;

    private List<Fragment> fragmentList;
    private DownloadPagerAdapter fragmentsAdapter;

    /**
     * Radio ids indexed by page position: 0 is rb_sound, 1 is rb_text, 2 is rb_downloading, the
     * same order as the fragments.
     */
    private int[] radios = new int[]{R.id.rb_sound, R.id.rb_text, R.id.rb_downloading};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load_layout);

        // initView must run first because setAdapter and setListener use vp_downLoad and the
        // buttons; initData builds the adapter that setAdapter then attaches.
        initView();
        initData();
        setAdapter();
        setListener();
    }

    private void setListener() {
        vp_downLoad.addOnPageChangeListener(new FragmentChangeAction());

        rb_sound.setOnClickListener(this);
        rb_downLoading.setOnClickListener(this);
        rb_text.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        fragmentList = new ArrayList<>();
        // List order fixes page positions 0, 1 and 2, which onClick and the radios array rely on.
        fragmentList.add(AudioDirFragment.newInstance(this));
        fragmentList.add(TextDirFragment.newInstance(this));
        fragmentList.add(DownloadingFragment.newInstance(this));
        fragmentsAdapter = new DownloadPagerAdapter(getSupportFragmentManager(), fragmentList);
    }

    private void setAdapter() {
        vp_downLoad.setAdapter(fragmentsAdapter);
    }

    private void initView() {
        rg_downLoad = (RadioGroup) findViewById(R.id.rg_downLoad);
        iv_back = ((ImageView) findViewById(R.id.iv_back));
        vp_downLoad = ((ViewPager) findViewById(R.id.vp_downLoad));
        rb_sound = ((RadioButton) findViewById(R.id.rb_sound));
        rb_text = ((RadioButton) findViewById(R.id.rb_text));
        rb_downLoading = ((RadioButton) findViewById(R.id.rb_downloading));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rb_sound:
                vp_downLoad.setCurrentItem(0);
                break;
            case R.id.rb_text:
                vp_downLoad.setCurrentItem(1);
                break;
            case R.id.rb_downloading:
                vp_downLoad.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    class FragmentChangeAction implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // position comes from the three-page adapter, so it stays within 0 to 2; e.g. swiping
            // to page 1 checks rb_text.
            rg_downLoad.check(radios[position]);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
