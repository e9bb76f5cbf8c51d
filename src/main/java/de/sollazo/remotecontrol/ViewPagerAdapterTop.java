/*
 * Supplies pages for a swipeable top pager: getCount reports ten pages, and getItem builds a new
 * top-screen fragment from the stored context for each position from 0 to 9.
 */
package de.sollazo.remotecontrol;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapterTop extends FragmentPagerAdapter {

	/**
	 * Returned by getCount and matched to the ten cases in getItem, so raising it also needs more
	 * cases.
	 */
	private int topSliderButtonCount = 10;
	private Context _context;

	public ViewPagerAdapterTop(Context context, FragmentManager fm) {
		super(fm);
		_context = context;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position outside 0 to 9 returns this empty Fragment.
		Fragment f = new Fragment();

		// Every case builds the same fragment, so the position never changes its content.
		switch (position) {
		case 0: f = FragmentTopScreen.newInstance(_context); break;
		case 1: f = FragmentTopScreen.newInstance(_context); break;
		case 2: f = FragmentTopScreen.newInstance(_context); break;
		case 3: f = FragmentTopScreen.newInstance(_context); break;
		case 4: f = FragmentTopScreen.newInstance(_context); break;
		case 5: f = FragmentTopScreen.newInstance(_context); break;
		case 6: f = FragmentTopScreen.newInstance(_context); break;
		case 7: f = FragmentTopScreen.newInstance(_context); break;
		case 8: f = FragmentTopScreen.newInstance(_context); break;
		case 9: f = FragmentTopScreen.newInstance(_context); break;
		}

		return f;
	}

	@Override
	public int getCount() {
		return topSliderButtonCount;
	}

}
