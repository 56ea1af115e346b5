/*
 * Hosts three teacher lists, favorites, bound and all, in a ViewPager whose tabs are titled from
 * the same string resources. Selecting a tab moves the pager and switches the two header actions:
 * search is shown only on the all-teachers tab, and add-binding only on the bound tab. Leaving for
 * the first two tabs closes the all-teachers popup, and selecting the third tab calls its load. An
 * intent flag can open the bound tab on start.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.tordezo.BaseActivity;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.AllTeachersFragment;
import com.tordezo.tool.fragment.BoundTeachersFragment;
import com.tordezo.tool.fragment.FavoritesTeachersFragment;
import com.tordezo.tool.fragment.TeacherListFragment;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.tool.widgets.TabFragmentAdapter;
import com.tordezo.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 老师列表
 */
public class MyCollectionTeachersActivity extends BaseActivity {

    private FragmentManager fragmentManager;

    // 收藏
    private FavoritesTeachersFragment favoritesFragment;
    // 绑定
    private BoundTeachersFragment boundFragment;
    // 全部老师
    private AllTeachersFragment allFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection_teachers);

        fragmentManager = getSupportFragmentManager();

        View view = findViewById(R.id.iv_back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        favoritesFragment = new FavoritesTeachersFragment();
        boundFragment = new BoundTeachersFragment();
        // The all-teachers list is created with FROM_COLLECT, while the other two lists use plain
        // constructors.
        allFragment = AllTeachersFragment.newInstance(TeacherListFragment.FROM_COLLECT);

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(favoritesFragment);
        fragments.add(boundFragment);
        fragments.add(allFragment);

        ArrayList<String> tabNames = new ArrayList<>();
        tabNames.add(getString(R.string.collection_teachers));
        tabNames.add(getString(R.string.bound_teacher));
        tabNames.add(getString(R.string.all_teachers));

        final TabFragmentAdapter tabFragmentAdapter = new TabFragmentAdapter(fragmentManager, fragments, tabNames);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.favoriyies_viewpager);
        // The offscreen limit equals the number of pages, so the pager keeps all three fragments
        // once they have been created.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(tabFragmentAdapter);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.main_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.collection_teachers)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.bound_teacher)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.all_teachers)));

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(tabFragmentAdapter);

        final View searchView = findViewById(R.id.all_teacher_search);
        final View bindAddView = findViewById(R.id.bound_teacher_add);

        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCollectionTeachersActivity.this, SearchTeacherFromNameActivity.class);
                // Marks the name search as started from this screen.
                intent.putExtra("isFromCollect", true);

                startActivity(intent);
            }
        });

        bindAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.c(tabLayout.getContext(), "settings_my_teacher_add_bind");
                UserProfileManger userProfileManger = UserProfileManger.getInstance(getApplicationContext());
                // Binding opens only when at least one of the two lessons-per-day profile values
                // is non-empty; otherwise a confirm dialog explains that no package has been
                // bought.
                if (TextUtils.isEmpty(userProfileManger.getLsnsPerDay())
                        && TextUtils.isEmpty(userProfileManger.getLsnsPerDayEu())) {
                    DialogUtil.showConfirmDialog(MyCollectionTeachersActivity.this, getString(R.string.you_have_not_buy_package_can_not_bind_teacher));
                } else {
                    Intent intent = new Intent(MyCollectionTeachersActivity.this, ChooseCanBindTeacherActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Because this listener is set after setupWithViewPager, it moves the pager itself with
        // setCurrentItem at its end.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions follow the order the fragments were added: 0 favorites, 1 bound, any
                // other all teachers.
                if (tab.getPosition() == 0) {
                    MobclickAgent.c(tabLayout.getContext(), "settings_my_teacher_fav");
                    searchView.setVisibility(View.INVISIBLE);
                    bindAddView.setVisibility(View.INVISIBLE);
                    allFragment.dismissPopup();
                } else if (tab.getPosition() == 1) {
                    MobclickAgent.c(tabLayout.getContext(), "settings_my_teacher_bind");
                    searchView.setVisibility(View.INVISIBLE);
                    bindAddView.setVisibility(View.VISIBLE);
                    allFragment.dismissPopup();
                } else {
                    MobclickAgent.c(tabLayout.getContext(), "settings_my_teacher_all");
                    searchView.setVisibility(View.VISIBLE);
                    bindAddView.setVisibility(View.INVISIBLE);
                    // The all-teachers list is loaded each time its tab is selected.
                    allFragment.load();
                }

                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //初始化
        boolean isFromBoundTeachersList = getIntent().getBooleanExtra("isFromBoundTeachersList", false);
        // The extra only sets the pager to the bound tab; the header buttons change only through
        // the tab listener.
        if (isFromBoundTeachersList) {
            viewPager.setCurrentItem(1);
        }

    }

}
