/*
 * Holds exercise fragments in an in-memory list that feeds a view pager; the pager reads getCount
 * and getItem, and getItem returns the same instance that getFragment returns for that position.
 */
package com.tordezo.prepare.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tordezo.prepare.exercise.ExerciseBaseFragment;

import java.util.ArrayList;

public class ExerciseFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<ExerciseBaseFragment> fragments;

    public ExerciseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public ExerciseBaseFragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * Appends after any fragments already held, without notifying the pager.
     */
    public void addFragments(ArrayList<ExerciseBaseFragment> fragments) {
        this.fragments.addAll(fragments);
    }
}
