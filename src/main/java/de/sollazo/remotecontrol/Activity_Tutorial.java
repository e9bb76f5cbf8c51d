/*
 * Shows two inflated layouts in a ViewPager. The adapter adds each page to the container itself,
 * removes it on destroy and uses the page View as its key. Page 0's imageButton1 scrolls to page
 * 1. Page 1's imageButton2 closes the activity, and first starts Activity_Main with fromTut and
 * CLEAR_TOP unless the launching intent carries fromPref.
 */
package de.sollazo.remotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two help pages. The first page's button goes to the second; the second's ends the tutorial,
 * back in the settings when they started it, else on the main screen's button list.
 */
public class Activity_Tutorial extends Activity {
	private ViewPager	mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_screen);
		mViewPager = (ViewPager) findViewById(R.id.tutViewPager);
		mViewPager.setAdapter(new TutorialAdapter());
	}

	private class TutorialAdapter extends PagerAdapter {
		private final int[]	pages	= { R.layout.tutorial1_layout, R.layout.tutorial2_layout };

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// attachToRoot is false because the next line adds the page itself; with true, inflate
			// would return the container instead of the page.
			View page = getLayoutInflater().inflate(pages[position], container, false);
			container.addView(page);
			if (position == 0) {
				page.findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mViewPager.setCurrentItem(1);
					}
				});
			} else {
				page.findViewById(R.id.imageButton2).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Defaults to false, so a launch without the extra ends on the main
						// screen.
						if (!getIntent().getBooleanExtra("fromPref", false)) {
							Intent i = new Intent(Activity_Tutorial.this, Activity_Main.class);
							i.putExtra("fromTut", true);
							// CLEAR_TOP brings an Activity_Main already in the task to the front
							// and drops the activities above it, so no second main screen piles
							// up.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
						finish();
					}
				});
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page View itself, so an identity check is enough.
			return view == object;
		}
	}
}
