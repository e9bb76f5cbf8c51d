/*
 * Finds the launcher activity through the package manager at run time instead of naming a class.
 * It runs the activity through Robolectric's full start-up and lets AppTestBase.settle finish
 * queued background work. It then writes the window's view tree to standard output as an indented
 * outline, followed by each alert dialog still showing and the latest toast.
 */
package de.sollazo.remotecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the manifest's launcher activity under Robolectric, the app's host here, with the
 * TV stand-in and the app-list server running, and prints what the screen shows. Surefire's
 * default patterns skip it; run it with -Dtest=AppStart. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible, so the layout is attached and
		// measured before it is printed.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		settle();
		System.out.println("== " + launcher.getSimpleName() + " ==");
		print(activity.getWindow().getDecorView(), "");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
				CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
				// A dialog with only a message has an empty title, so the message is printed
				// instead.
				System.out.println("dialog: " + (title.length() > 0 ? title : message));
			}
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void print(View view, String indent) {
		// A GONE view is skipped with its whole subtree; an INVISIBLE one is still printed with a
		// marker, since it keeps its place in the layout.
		if (view.getVisibility() == View.GONE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Only ids above 0x7f000000, the app package's resource range, are named; framework ids
		// and generated ids leave just the class name.
		if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		}
		if (view.getVisibility() == View.INVISIBLE) {
			line.append(" (invisible)");
		}
		if (view instanceof ImageCell && ((ImageCell) view).mEmpty) {
			line.append(" (empty)");
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append("\"");
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// Names the drawable resource an image was loaded from, such as a selector; drawables
			// not made from an app resource fail the check below and add nothing.
			int face = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			if (face > 0x7f000000) {
				line.append(" [").append(view.getResources().getResourceEntryName(face)).append("]");
			}
		}
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
			line.append(" pages: ").append(((ViewPager) view).getAdapter().getCount()).append(", showing page ")
					.append(((ViewPager) view).getCurrentItem());
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level adds two spaces, so the indentation shows nesting depth.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
