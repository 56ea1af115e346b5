/*
 * Sets up a three-tab screen of book lists, one fragment per tab, paged by a ViewPager. The tabs,
 * the fragments list and the titles list are built in the same order, so index i in each refers to
 * the same page. The pager is then linked to the tab bar.
 */
package com.tordezo.tool.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.CollectionFragment;
import com.tordezo.tool.fragment.OtherFragment;
import com.tordezo.tool.fragment.RecommendFragment;
import com.tordezo.tool.widgets.TabFragmentAdapter;

import java.util.ArrayList;

public class BookingClassActivity extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TabLayout main_tabs = (TabLayout)findViewById(R.id.main_tabs);
        main_tabs.addTab(main_tabs.newTab().setText(getString(R.string.RecommendBook)));
        main_tabs.addTab(main_tabs.newTab().setText(getString(R.string.CollectionBook)));
        main_tabs.addTab(main_tabs.newTab().setText(getString(R.string.OtherBook)));

        main_tabs.setTabGravity(TabLayout.GRAVITY_FILL);

        // Order here must match the titles list, since TabFragmentAdapter receives both lists side
        // by side.
        ArrayList<Fragment> fragmentsList = new ArrayList<>();
        fragmentsList.add(new RecommendFragment());
        fragmentsList.add(new CollectionFragment());
        fragmentsList.add(new OtherFragment());

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.RecommendBook));
        titles.add(getString(R.string.CollectionBook));
        titles.add(getString(R.string.OtherBook));

        TabFragmentAdapter tabFragmentAdapter = new TabFragmentAdapter(getSupportFragmentManager(),fragmentsList,titles);
        ViewPager viewPager = (ViewPager)findViewById(R.id.books_viewpager);
        // With three pages, a limit of 2 keeps every page within reach of the current one. After
        // the first visit, all three fragments stay alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(tabFragmentAdapter);

        //绑定
        main_tabs.setupWithViewPager(viewPager);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_books_selection;
    }

}
