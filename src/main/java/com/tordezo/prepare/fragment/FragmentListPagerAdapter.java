/*
 * Feeds a view pager from a list of fragments added one at a time or in bulk, so page order is
 * insertion order and the page count is the list size.
 */
package com.tordezo.prepare.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>() ;
    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }
    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment){
         fragments.add(fragment) ;
    }

    /**
     * Appends to the current list rather than replacing it; no pager refresh is triggered here.
     */
    public void addFragments(ArrayList<Fragment> mFragments){
         this.fragments.addAll(mFragments) ;
    }
}
