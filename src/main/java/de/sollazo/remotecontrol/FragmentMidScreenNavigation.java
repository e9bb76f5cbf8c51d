/*
 * Supplies the navigation middle page from R.layout.midscreen_navigation; the context passed to
 * newInstance goes unused, and no state is held.
 */
package de.sollazo.remotecontrol;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Middle page with fixed remote keys; its buttons call Activity_Main.buttonClicked.
 */
public class FragmentMidScreenNavigation extends Fragment {

	public static Fragment newInstance(Context context) {
		return new FragmentMidScreenNavigation();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null parent means the root's layout_width and layout_height are dropped and the
		// container's defaults apply once the view is added.
		return inflater.inflate(R.layout.midscreen_navigation, null);
	}
}
