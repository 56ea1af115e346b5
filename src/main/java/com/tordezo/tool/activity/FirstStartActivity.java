/*
 * Runs a full-screen intro of three pictures in a ViewPager, with a row of three dots marking the
 * current page. The bitmaps are decoded up front and handed to BitmapPagerAdapter, which inflates
 * one page per position and shows a button only on the last page. The page listener resets every
 * dot to white, paints the current one blue and hides the dot row on the last page. The last
 * page's button opens LoginActivity and finishes this screen.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordezo.BaseActivity;
import com.tordezo.tool.R;

import java.util.ArrayList;
import java.util.List;

public class FirstStartActivity extends BaseActivity {

	ViewPager viewPager;
	List<Bitmap> pageBitmaps;
	LinearLayout indicatorLayout;
	List<ImageView> indicatorDots ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_first_page);

		indicatorLayout = (LinearLayout) findViewById(R.id.pageIndicator);

		pageBitmaps = new ArrayList<>();
		indicatorDots = new ArrayList<>();
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, which halves the
		// memory of the three full-size decodes but drops alpha.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inJustDecodeBounds = false;


		final Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.page1, decodeOptions);
		final Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.page2, decodeOptions);
		final Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.mipmap.page3, decodeOptions);

		final ImageView firstDot = createIndicatorDot();
		final ImageView secondDot = createIndicatorDot();
		final ImageView thirdDot = createIndicatorDot();

		indicatorLayout.addView(firstDot);
		indicatorLayout.addView(secondDot);
		indicatorLayout.addView(thirdDot);

		// onPageSelected is not called for the initial page, so the first dot is painted blue here
		// to match page 0.
		firstDot.setImageResource(R.drawable.point_blue);

		pageBitmaps.add(bitmap1);
		pageBitmaps.add(bitmap2);
		pageBitmaps.add(bitmap3);

		viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setAdapter(new BitmapPagerAdapter(pageBitmaps));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				//循环修改页面小圆点的显示颜色

				firstDot.setImageResource(R.drawable.point_white);
				secondDot.setImageResource(R.drawable.point_white);
				thirdDot.setImageResource(R.drawable.point_white);

				// With three pages, position 2 gives 2 + 1 == 3, so the dots hide on the last page
				// and come back when the user swipes back.
				final boolean goneIfLastPage = (position + 1) == viewPager.getAdapter().getCount();
				indicatorLayout.setVisibility(goneIfLastPage ? View.GONE : View.VISIBLE);

				// Cases cover positions 0 to 2 only; for any other position every dot stays white.
				switch (position){
					case 0:
						firstDot.setImageResource(R.drawable.point_blue);
						break;
					case 1:
						secondDot.setImageResource(R.drawable.point_blue);
						break;
					case 2:
						thirdDot.setImageResource(R.drawable.point_blue);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private ImageView createIndicatorDot() {
		final ImageView imageView = new ImageView(getApplicationContext());
		imageView.setImageResource(R.drawable.point_white);
		return imageView;
	}

	private class BitmapPagerAdapter extends PagerAdapter{

		List<Bitmap> pages;
		LayoutInflater inflater  = getLayoutInflater();
		
		public BitmapPagerAdapter(List<Bitmap> pages){
			this.pages = pages;
		}
		
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the page view itself as its key, so comparing identity is
			// enough.
			return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem, while the bitmap stays in the list so the
			// page can be rebuilt when it comes back into range.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// attachToRoot is false because the view is added to the container below, as
			// PagerAdapter expects instantiateItem to do.
			final ViewGroup view = (ViewGroup)inflater.inflate(R.layout.pager_page,container,false);
			final ImageView image = (ImageView) view.findViewById(R.id.imageView);
			image.setImageBitmap(pages.get(position));
			// Only the last position shows the button, which with three pages is position 2.
			if (position == pages.size() - 1){
				final Button button = (Button) view.findViewById(R.id.imageButton);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						startActivity(intent);
						// Finishing this activity means back from the login screen does not return
						// to the intro.
						FirstStartActivity.this.finish();
					}
				});
			}
			view.setId(position);
			 container.addView(view);
			return view;
		}
	}
	
}
