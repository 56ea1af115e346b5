/*
 * Keeps an ordered list of PageFragmentTeach pages for a ViewPager. addPage appends a page,
 * getCount and getItem read from the list, and instantiateItem writes the fragment the state
 * adapter really returns back into its slot, so getPage hands out the live instance.
 */
package com.tordezo.teach.widget.BookPage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PageFragmentAdapter extends FragmentStatePagerAdapter {

    private List<PageFragmentTeach> pages = new ArrayList<>();

    @Override
    public Fragment getItem(int position) {
        return getPage(position);
    }

    public PageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }


    public PageFragmentTeach getPage(int position) {

        return pages.get(position);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageFragmentTeach fragment = (PageFragmentTeach) super.instantiateItem(container, position);
        // set needs the slot to exist already, so every position must have been added with addPage
        // first.
        pages.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }


    public void addPage(PageFragmentTeach pageFragmentTeach) {

        pages.add(pageFragmentTeach);

    }
}
