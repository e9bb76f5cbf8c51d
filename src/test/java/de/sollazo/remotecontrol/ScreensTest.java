/*
 * Robolectric tests for the search list, the settings screen and the tutorial, each checking what
 * ends up in preferences and which activity starts or finishes.
 */
package de.sollazo.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

	@Test
	public void searchListsTheTvsAndStoresTheChosenAddress() {
		Activity_SearchList search = Robolectric.buildActivity(Activity_SearchList.class).setup().get();
		settle();
		ListView list = search.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Stand-in TV 1\n127.0.0.2", list.getAdapter().getItem(0));
		assertEquals("Stand-in TV 2\n127.0.0.3", list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(1);
		assertEquals("127.0.0.3", prefs().getString("ip", null));
		assertTrue(search.isFinishing());
	}

	@Test
	public void searchWithNoTvAnsweringSaysSo() {
		System.setProperty("dial.ssdp.host", "127.0.0.5");
		try {
			Activity_SearchList search = Robolectric.buildActivity(Activity_SearchList.class).setup().get();
			settle();
			assertEquals(0, search.getListView().getAdapter().getCount());
			assertEquals(search.getString(R.string.tv_list_empty), ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("dial.ssdp.host", "127.0.0.1");
		}
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsStoreAValidAddressAndResetTheButtons() {
		Activity_Preferences settings = Robolectric.buildActivity(Activity_Preferences.class).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		EditTextPreference ip = (EditTextPreference) screen.findPreference("ip");
		for (String typed : new String[] { "127.0.0.4", "300.1.2" }) {
			screen.onItemClick(null, null, 1, 0);
			ip.getEditText().setText(typed);
			((AlertDialog) ip.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			assertEquals("127.0.0.4", prefs().getString("ip", null));
		}
		assertEquals(settings.getString(R.string.preference_set_ip_wrong), ShadowToast.getTextOfLatestToast());

		ConnectTV.getInstance().initializeButtons();
		// One face is zeroed so the reset has something to undo; its positive button must bring
		// back what initializeButtons() gives a new ConnectTV.
		ConnectTV.getInstance().getButtonConfigArrayTop()[0][1] = 0;
		screen.onItemClick(null, null, 2, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		ConnectTV defaults = new ConnectTV();
		defaults.initializeButtons();
		assertArrayEquals(defaults.getButtonConfigArrayTop(), ConnectTV.getInstance().getButtonConfigArrayTop());
		assertEquals(settings.getString(R.string.preference_reseted), ShadowToast.getTextOfLatestToast());

		screen.onItemClick(null, null, 3, 0);
		Intent help = shadowOf(settings).getNextStartedActivity();
		assertEquals(Activity_Tutorial.class.getName(), help.getComponent().getClassName());
		// The default is false, so the extra must be present and true.
		assertTrue(help.getBooleanExtra("fromPref", false));
	}

	@Test
	public void tutorialEndsOnTheButtonList() {
		Activity_Tutorial tutorial = Robolectric.buildActivity(Activity_Tutorial.class).setup().get();
		// Two clicks end the tutorial: it finishes and starts an intent with fromTut true, which
		// opens Activity_Main on page 7, the last of its eight; help 0 keeps the help offer away.
		tutorial.findViewById(R.id.imageButton1).performClick();
		settle();
		tutorial.findViewById(R.id.imageButton2).performClick();
		Intent back = shadowOf(tutorial).getNextStartedActivity();
		assertTrue(back.getBooleanExtra("fromTut", false));
		assertTrue(tutorial.isFinishing());
		prefs().edit().putInt("help", 0).commit();
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class, back).setup().get();
		assertEquals(7, ((DeactivatableViewPager) main.findViewById(R.id.midViewPager)).getCurrentItem());
	}

	@Test
	public void tutorialFromSettingsReturnsThere() {
		Intent fromPref = new Intent().putExtra("fromPref", true);
		Activity_Tutorial tutorial = Robolectric.buildActivity(Activity_Tutorial.class, fromPref).setup().get();
		tutorial.findViewById(R.id.imageButton1).performClick();
		tutorial.findViewById(R.id.imageButton2).performClick();
		// Started with fromPref true, the tutorial finishes without starting anything and stores
		// no address.
		assertNull(shadowOf(tutorial).getNextStartedActivity());
		assertTrue(tutorial.isFinishing());
		assertFalse(prefs().contains("ip"));
	}
}
