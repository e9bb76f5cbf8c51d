/*
 * Robolectric tests for what Activity_Main sends to the TV when buttons, the text field, the
 * touchpad and the apps page are used. start() stores help 0 and the given address before building
 * the activity and keeps it in main, so page() and the checks must come after it; count() and
 * assertKey() check the events that sent() returns.
 */
package de.sollazo.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standins.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest extends AppTestBase {
	private Activity_Main main;

	private ActivityController<Activity_Main> start(String ip) {
		prefs().edit().putInt("help", 0).putString("ip", ip).commit();
		ActivityController<Activity_Main> controller = Robolectric.buildActivity(Activity_Main.class).setup();
		main = controller.get();
		settle();
		return controller;
	}

	/**
	 * false switches the page without a smooth scroll.
	 */
	private void page(int page) {
		((DeactivatableViewPager) main.findViewById(R.id.midViewPager)).setCurrentItem(page, false);
		settle();
	}

	/**
	 * Counts only events equal to TV1, a space and the text: count("InjectKeyboardKey mode=press
	 * char=H") matches TV1 + " InjectKeyboardKey mode=press char=H" and nothing with another
	 * address or extra text.
	 */
	private long count(String event) {
		return sent().stream().filter(e -> e.equals(TV1 + " " + event)).count();
	}

	/**
	 * Exactly one press and one release, so a key sent twice fails.
	 */
	private void assertKey(String alphabet, int value) {
		assertEquals(1, count("InjectRCKey alphabet=" + alphabet + " mode=press value=" + value));
		assertEquals(1, count("InjectRCKey alphabet=" + alphabet + " mode=release value=" + value));
	}

	@Test
	public void fixedKeysSendTheirKeyAsPressAndRelease() {
		start(TV1);
		// Each row is {page, button id, value}: {2, R.id.but_ok, 38} turns to page 2, clicks OK
		// and expects value 38 pressed once and released once.
		int[][] keys = { { 0, R.id.but_vol_plus, 21 }, { 1, R.id.but_5, 5 }, { 2, R.id.but_ok, 38 }, { 3, R.id.but_play, 53 } };
		for (int[] key : keys) {
			page(key[0]);
			main.findViewById(key[1]).performClick();
			settle();
		}
		// The portal button is clicked while page 3 is still current, without page(); value 64
		// below is its key.
		main.findViewById(R.id.but_portal).performClick();
		page(1);
		main.findViewById(R.id.but_tvr).performClick();
		settle();
		main.findViewById(R.id.but_tvr).performClick();
		settle();
		assertKey("l2700", 21);
		assertKey("l2700", 5);
		assertKey("l2700", 38);
		// Play is sent under the alphabet l2700-hdr, so its 53 is told apart from the TV/radio 53
		// under l2700.
		assertKey("l2700-hdr", 53);
		settle();
		assertKey("l2700", 64);
		// The TV/radio button sends the radio key, then the TV key.
		assertKey("l2700", 53);
		assertKey("l2700", 72);
	}

	@Test
	public void keyWithoutAddressShowsToastAndSendsNothing() {
		start("no address");
		int before = sent().size();
		main.findViewById(R.id.but_vol_plus).performClick();
		settle();
		assertEquals(main.getString(R.string.no_tv_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(before, sent().size());
	}

	@Test
	public void refusedKeyAsksForAccessAgain() throws Exception {
		start(TV1);
		// The TV restarts and forgets the client id it granted.
		tv.stop();
		tv = TvStandIn.start(2);
		seen = 0;
		main.findViewById(R.id.but_mute).performClick();
		settle();
		List<String> events = sent();
		// The refused key comes first and the granted access request right after it.
		assertTrue(events.get(0).startsWith(TV1 + " InjectRCKey refused"));
		assertTrue(events.get(1).startsWith(TV1 + " RequestAccess granted"));
	}

	@Test
	public void gridButtonsSendTheKeyOfTheirFace() {
		start(TV1);
		((ImageCell) ConnectTV.getInstance().getMidTopGridView().getChildAt(0)).performClick();
		((ImageCell) ConnectTV.getInstance().getMidBottomRelativeLayout().findViewById(R.id.image_view_bottom11)).performClick();
		settle();
		// The two cells send under different alphabets: the top grid's cell 0 sends value 10 under
		// sharp-le65, the bottom row's first cell sends 49 under l2700.
		assertKey("sharp-le65", 10);
		assertKey("l2700", 49);
	}

	@Test
	public void textIsSentOnePressPerCharacterAndCleared() {
		start(TV1);
		// Page 5 holds the text field; Enter and the send button must each send the text as one
		// keyboard press per character and then empty the field, so "Hi" and "Ok" give H, i, O and
		// k once each.
		page(5);
		EditText field = (EditText) main.findViewById(R.id.message);
		field.setText("Hi");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals("", field.getText().toString());
		field.setText("Ok");
		main.findViewById(R.id.enquirySendButton).performClick();
		settle();
		assertEquals("", field.getText().toString());
		for (String c : new String[] { "H", "i", "O", "k" }) {
			assertEquals(1, count("InjectKeyboardKey mode=press char=" + c));
		}
	}

	@Test
	public void textForAnUnreachableTvFailsQuietlyAfterTheScreenIsGone() {
		ActivityController<Activity_Main> controller = start("127.0.0.9");
		page(5);
		EditText field = (EditText) main.findViewById(R.id.message);
		field.setText("Hi");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The activity is destroyed before settle(), so the failing send ends after the screen is
		// gone; nothing may be recorded.
		controller.pause().stop().destroy();
		settle();
		assertTrue(sent().isEmpty());
	}

	@Test
	public void touchpadSendsDirectionKeysAndStopsPaging() {
		start(TV1);
		page(6);
		DeactivatableViewPager mid = (DeactivatableViewPager) main.findViewById(R.id.midViewPager);
		View pad = main.findViewById(R.id.but_drag);
		int width = ConnectTV.getInstance().getScreenWidth();
		int middleY = ConnectTV.getInstance().getScreenHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// onTouchEvent returning false means the pager does not page while the pad is held; the
		// last check sees true again after ACTION_UP.
		assertFalse(mid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		// Near the right edge the key goes twice; in the left band short of the edge once.
		for (int i = 0; i < 21; i++) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, width - 5, middleY, 0));
		}
		for (int i = 0; i < 21; i++) {
			// x is width * 2 / 7 in integer math: a width of 1080 gives 2160 / 7 = 308.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, width * 2 / 7, middleY, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, width * 2 / 7, middleY, 0));
		settle();
		assertEquals(2, count("InjectRCKey alphabet=l2700 mode=press value=16"));
		assertEquals(1, count("InjectRCKey alphabet=l2700 mode=press value=17"));
		assertTrue(mid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}

	@Test
	public void appsPageListsServerAppsAndStartsOne() {
		start(TV1);
		page(4);
		GridView apps = (GridView) main.findViewById(R.id.appscroller);
		assertEquals(3, apps.getAdapter().getCount());
		assertTrue(apps.getAdapter().getItem(1) != null);
		// Runs the main looper's pending tasks before getChildAt(1) is read.
		shadowOf(Looper.getMainLooper()).idle();
		apps.performItemClick(apps.getChildAt(1), 1, 1);
		settle();
		assertEquals(main.getString(R.string.start_app) + " weather", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("ZapToApplication Application=browser ContentURI="
				+ "http://d132e08c879c6d4821882078985cb12d.b0ce9327cf3dd5caa826fb9d0a9094c8.com/request.php?cmd=open&id=12"));
	}

	@Test
	public void appsPageStaysEmptyWithoutMac() {
		// putString with null removes "ip"; with no MAC known, the apps grid must have no adapter
		// at all.
		start(null);
		page(4);
		assertNull(((GridView) main.findViewById(R.id.appscroller)).getAdapter());
	}
}
