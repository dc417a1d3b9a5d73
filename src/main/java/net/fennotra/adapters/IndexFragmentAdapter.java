/*
 * Serves pages straight from the caller's fragment list: page n is fragments.get(n) and the page
 * count is the list size, so the list order fixes the page order.
 */
package net.fennotra.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面三个页面（首页、老师、我的）的适配器
 */
public class IndexFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public IndexFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
