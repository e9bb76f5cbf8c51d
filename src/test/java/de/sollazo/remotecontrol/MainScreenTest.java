/*
 * Robolectric tests for Activity_Main that start it under chosen preferences and check the default
 * button layout, the dialogs shown on start, connecting on resume, the app-list language and the
 * saving and reloading of the button arrangement. Button arrays live in the object from
 * ConnectTV.getInstance() and outlive each activity, so a test that wants them read from file sets
 * them to null first.
 */
package de.sollazo.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standins.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

	/**
	 * setup() runs create, start, resume and visible; settle() follows before the controller is
	 * returned.
	 */
	private ActivityController<Activity_Main> start() {
		ActivityController<Activity_Main> controller = Robolectric.buildActivity(Activity_Main.class).setup();
		settle();
		return controller;
	}

	@Test
	public void firstStartShowsDefaultButtons() {
		Activity_Main main = start().get();
		GridView top = ConnectTV.getInstance().getMidTopGridView();
		ImageCell first = (ImageCell) top.getChildAt(0);
		// Default top grid: position 0 holds a button, 1 is invisible, 2 shows the source face;
		// getCreatedFromResId gives the resource each drawable was built from.
		assertFalse(first.mEmpty);
		assertEquals(R.drawable.av_mode_long_selector, shadowOf(first.getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, top.getChildAt(1).getVisibility());
		assertEquals(R.drawable.source_long_selector, shadowOf(((ImageCell) top.getChildAt(2)).getDrawable()).getCreatedFromResId());
		View bottom = ConnectTV.getInstance().getMidBottomRelativeLayout();
		int[] cells = { R.id.image_view_bottom11, R.id.image_view_bottom12, R.id.image_view_bottom13, R.id.image_view_bottom14 };
		int[] faces = { R.drawable.menu_big_selector, R.drawable.info_big_selector, R.drawable.end_big_selector, R.drawable.fav_big_selector };
		for (int i = 0; i < 4; i++) {
			ImageCell cell = (ImageCell) bottom.findViewById(cells[i]);
			assertEquals(faces[i], shadowOf(cell.getDrawable()).getCreatedFromResId());
			// All four first-row bottom cells need their listed face and style value 2; bottom21
			// below them stays invisible.
			assertEquals(2, cell.mbuttonStyle);
		}
		assertEquals(View.INVISIBLE, bottom.findViewById(R.id.image_view_bottom21).getVisibility());
		assertTrue(main.findViewById(R.id.but_portal).isShown());
		// Eight pages, indexed 0 to 7 by the other tests.
		assertEquals(8, ((DeactivatableViewPager) main.findViewById(R.id.midViewPager)).getAdapter().getCount());
	}

	@Test
	public void noTvChosenOffersTheSearch() {
		// With help 0 and no "ip", the last dialog is the no-TV one; its positive button starts
		// the search list.
		prefs().edit().putInt("help", 0).commit();
		Activity_Main main = start().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.no_tv_dialog), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_SearchList.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void resumeWithAddressConnectsAndLoadsApps() {
		// The first event must be a granted access request from TV1; the TV's MAC is then stored
		// under "mac".
		prefs().edit().putInt("help", 0).putString("ip", TV1).commit();
		start();
		assertTrue(sent().get(0).startsWith(TV1 + " RequestAccess granted"));
		assertEquals(TvStandIn.mac(1), prefs().getString("mac", null));
		// No app-list country matches the default locale, so the list of "deu" is loaded.
		assertEquals(3, ConnectTV.getInstance().getAppIcons().length);
		assertEquals("deu", prefs().getString("language", null));
	}

	@Test
	public void unreachableTvShowsToast() {
		prefs().edit().putInt("help", 0).putString("ip", "127.0.0.9").commit();
		Activity_Main main = start().get();
		assertEquals(main.getString(R.string.tv_not_accessible), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void languageFollowsTheDeviceCountry() {
		// The default locale is JVM-wide, so finally restores it even if start() throws; "gbr" is
		// the UK's three-letter ISO country code in lower case.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.UK);
		try {
			start();
		} finally {
			Locale.setDefault(before);
		}
		assertEquals("gbr", prefs().getString("language", null));
	}

	@Test
	public void arrangementIsSavedOnPauseAndLoadedOnNextStart() {
		ActivityController<Activity_Main> first = start();
		// Slot 5 gets {0, epg face, 1}; finding this row again after the arrays are cleared proves
		// it came back through the files.
		ConnectTV.getInstance().getButtonConfigArrayTop()[5] = new int[] { 0, R.drawable.epg_small_selector, 1 };
		// Pausing must write both config files to the files directory and set firstStart to false.
		first.pause();
		settle();
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		assertTrue(new File(files, "configTop.cfg").exists());
		assertTrue(new File(files, "configBottom.cfg").exists());
		assertFalse(prefs().getBoolean("firstStart", true));
		ConnectTV.getInstance().setButtonConfigArrayTop(null);
		ConnectTV.getInstance().setButtonConfigArrayBottom(null);
		start();
		assertArrayEquals(new int[] { 0, R.drawable.epg_small_selector, 1 }, ConnectTV.getInstance().getButtonConfigArrayTop()[5]);
		assertNotNull(ConnectTV.getInstance().getButtonConfigArrayBottom());
	}

	@Test
	public void bottomFileThatCannotBeWrittenLeavesTheTopFileSaved() {
		ActivityController<Activity_Main> first = start();
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// A directory at the bottom file's path makes writing that file fail; the pause must still
		// leave a non-empty configTop.cfg.
		assertTrue(new File(files, "configBottom.cfg").mkdirs());
		first.pause();
		settle();
		assertTrue(new File(files, "configTop.cfg").length() > 0);
	}

	@Test
	public void missingConfigFilesGiveTheDefaults() {
		// With firstStart false and no config files, start must fall back to what
		// initializeButtons() gives a new ConnectTV; assertArrayEquals compares the nested rows
		// element by element.
		prefs().edit().putBoolean("firstStart", false).commit();
		start();
		ConnectTV defaults = new ConnectTV();
		defaults.initializeButtons();
		assertArrayEquals(defaults.getButtonConfigArrayTop(), ConnectTV.getInstance().getButtonConfigArrayTop());
		assertArrayEquals(defaults.getButtonConfigArrayBottom(), ConnectTV.getInstance().getButtonConfigArrayBottom());
	}

	@Test
	public void helpOfferYesOpensTutorialAndNoStopsIt() {
		Activity_Main main = start().get();
		AlertDialog help = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, prefs().getInt("help", 1));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_Tutorial.class.getName(), next.getComponent().getClassName());
		// getBooleanExtra defaults to true here, so this passes only if the extra is present and
		// false.
		assertFalse(next.getBooleanExtra("fromPref", true));

		// help 1 brings the offer back on a new start, and its negative button must also store 0.
		prefs().edit().putInt("help", 1).commit();
		start();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(0, prefs().getInt("help", 1));
	}
}
