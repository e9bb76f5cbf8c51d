/*
 * Maps the eight mid view pager positions to their screen fragments, in page order. For example,
 * the text field is at position 5 and the drag page at position 6. Any other position falls
 * through to a plain Fragment.
 */
package de.sollazo.remotecontrol;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapterMid extends FragmentPagerAdapter {
    private Context _context;

    public ViewPagerAdapterMid(Context context, FragmentManager fm) {
        super(fm);
        _context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Fallback for positions with no case. getCount keeps the pager within 0 to 7.
        Fragment f = new Fragment();
        switch (position) {
            case 0:
                f = FragmentMidScreenZapper.newInstance(_context);
                break;
            case 1:
                f = FragmentMidScreenNumbers.newInstance(_context);
                break;
            case 2:
                f = FragmentMidScreenNavigation.newInstance(_context);
                break;
            case 3:
                f = FragmentMidScreenMediaplayer.newInstance(_context);
                break;
            case 4:
                f = FragmentMidScreenApps.newInstance(_context);
                break;
            case 5:
                f = FragmentMidScreenTextField.newInstance(_context);
                break;
            case 6:
                f = FragmentMidScreenDrag.newInstance(_context);
                break;
            case 7:
                f = FragmentMidScreenButtonlist.newInstance(_context);
                break;
        }
        return f;
    }
    @Override
    public int getCount() {
        // Must match the number of cases above; a larger value would show plain empty Fragments
        // for the extra pages.
        return 8;
    }
}
