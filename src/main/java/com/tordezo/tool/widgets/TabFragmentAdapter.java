/*
 * Pager adapter that serves fragments and tab titles from two parallel lists kept by reference.
 */
package com.tordezo.tool.widgets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> fragments;
    ArrayList<String> titles;

    public TabFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * The page count comes from fragments alone, so titles needs at least as many entries or this
     * lookup throws.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
