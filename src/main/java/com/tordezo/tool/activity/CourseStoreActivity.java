/*
 * Shows two tabs, package purchase and purchase record, each backed by a fragment in a ViewPager,
 * with a link to the purchase instructions. The fragments and the title strings are built in the
 * same order, so index 0 is BuyPackageFragment and index 1 is packageHistoryFragment. A
 * page-change listener shows the instructions link only while the first page is selected.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tordezo.BaseActivity;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.BuyPackageFragment;
import com.tordezo.tool.fragment.packageHistoryFragment;
import com.tordezo.tool.widgets.TabFragmentAdapter;

import java.util.ArrayList;

public class CourseStoreActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acoin_log);
		findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
		final TextView buyIntro = (TextView) findViewById(R.id.buy_intro);
		buyIntro.setOnClickListener(this::onBuyIntroClicked);

		final TabLayout tabLayout = (TabLayout) findViewById(R.id.main_tabs);
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_found_buy_package)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.coin_tab_record)));

		final ArrayList<Fragment> fragments = new ArrayList<>();
		fragments.add(new BuyPackageFragment());
		fragments.add(new packageHistoryFragment());
		// Titles are listed in the same order as the fragments above, and they reuse the string
		// resources of the two tabs added earlier.
		final ArrayList<String> arrayList = new ArrayList<>();
		arrayList.add(getString(R.string.tab_found_buy_package));
		arrayList.add(getString(R.string.coin_tab_record));
		final TabFragmentAdapter tabFragmentAdapter =
				new TabFragmentAdapter(getSupportFragmentManager(), fragments, arrayList);

		final ViewPager viewPager = (ViewPager) findViewById(R.id.acoin_viewpager);
		viewPager.setAdapter(tabFragmentAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// ViewPager does not call onPageSelected for the initial page, so the link's
				// starting visibility comes from the layout. Later swipes hide it on page 1 and
				// show it again on page 0.
				switch (position) {
					case 0:
						buyIntro.setVisibility(View.VISIBLE);
						break;
					case 1:
						buyIntro.setVisibility(View.GONE);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The TabLayout is tied to the pager here, after the adapter and listener are set, so tab
		// taps and swipes stay in step.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabsFromPagerAdapter(tabFragmentAdapter);
	}

	final void onBackClicked(View v) {
		finish();
	}

	final void onBuyIntroClicked(View v) {
		// Opens the instructions on top of this screen without finishing it, so back returns here.
		startActivity(new Intent(CourseStoreActivity.this, PurchaseInstructionsActivity.class));
	}
}
