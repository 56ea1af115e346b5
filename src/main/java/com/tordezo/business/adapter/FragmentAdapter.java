/*
 * Serves a fixed list of fragments to a pager, returning the fragment at each page index and using
 * the list size as the page count.
 */
package com.tordezo.business.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so later changes the caller makes to this list show up in getItem and
     * getCount.
     */
    private ArrayList<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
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
