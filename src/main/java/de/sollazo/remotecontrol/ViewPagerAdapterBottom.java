/*
 * Supplies the bottom view pager with ten pages, each a new FragmentBottomScreen from newInstance.
 * The position does not change which fragment is built; getCount fixes the page count.
 */
package de.sollazo.remotecontrol;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapterBottom extends FragmentPagerAdapter {
    /**
     * Page count returned by getCount; the switch below has a case for each position from 0 to 9.
     */
    private int bottomSliderButtonCount = 10;
    private Context _context;


    public ViewPagerAdapterBottom(Context context, FragmentManager fm) {
        super(fm);
        _context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A plain Fragment is returned for any position outside 0 to 9. The pager does not ask for
        // those positions, because getCount is 10.
        Fragment f = new Fragment();
        switch (position) {
            case 0:
                f = FragmentBottomScreen.newInstance(_context);
                break;
            case 1:
                f = FragmentBottomScreen.newInstance(_context);
                break;
            case 2:
                f = FragmentBottomScreen.newInstance(_context);
                break;
            case 3:
                f = FragmentBottomScreen.newInstance(_context);
                break;
            case 4:
                f = FragmentBottomScreen.newInstance(_context);
                break;
            case 5:
                f = FragmentBottomScreen.newInstance(_context);
                break;
            case 6:
                f = FragmentBottomScreen.newInstance(_context);
                break;
            case 7:
                f = FragmentBottomScreen.newInstance(_context);
                break;
            case 8:
                f = FragmentBottomScreen.newInstance(_context);
                break;
            case 9:
                f = FragmentBottomScreen.newInstance(_context);
                break;
        }
        return f;
    }
    @Override
    public int getCount() {
        return bottomSliderButtonCount;
    }
}
