/*
 * Pages through wrong-answer item fragments kept in a list and lets one be removed by index.
 * Because getItemPosition answers POSITION_NONE for every page, notifyDataSetChanged makes the
 * pager discard all current pages and rebuild them from the list, so items after a removed one
 * shift down a position.
 */
package com.tordezo.prepare.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class WrongTitleSetStatePagerAdapter extends FragmentStatePagerAdapter {
    FragmentManager fragmentManager;
    private ArrayList<WrongTitleSetItemFragment> fragments;

    public WrongTitleSetStatePagerAdapter(FragmentManager fm){
        super(fm);
        this.fragmentManager = fm;
        fragments = new ArrayList<WrongTitleSetItemFragment>() ;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(WrongTitleSetItemFragment item){
        fragments.add(item) ;
    }

    public void addFragments(ArrayList<WrongTitleSetItemFragment> mFragments){
        this.fragments.addAll(mFragments) ;
    }

    public void removeFragment(int index){
        // Out-of-range indexes and null entries leave the list and pager untouched.
        if(index < 0 || index >= fragments.size()) return;
        if(fragments.get(index)==null) return;
        fragments.remove(index) ;
        this.notifyDataSetChanged();
    }
    @Override
    public int getItemPosition(Object object) {
        //刷新页面
        return POSITION_NONE;
    }
}
