/*
 * Tests the main screen's drag and drop end to end under Robolectric. Each test builds
 * Activity_Main and sends synthetic touch events to the DragLayer at the centre of chosen views.
 * It then checks ConnectTV's button arrays and the cells' visibility and mEmpty flags. A drag is a
 * down event held for a second, a move on the source, a move to the target and an up there, then
 * settle. Some tests first write configTop.cfg and configBottom.cfg, so the activity starts from
 * an edited default arrangement. Assumes the default arrangement has a tall button at bottom11 and
 * a wide one at top child 0.
 */
package de.sollazo.remotecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.ObjectOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DragDropTest extends AppTestBase {
	private Activity_Main main;
	private DragLayer layer;

	private void start() {
		// Written before buildActivity so that onCreate already sees it.
		prefs().edit().putInt("help", 0).commit();
		main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		layer = (DragLayer) main.findViewById(R.id.drag_layer);
		settle();
		// Advancing the main looper one more second runs delayed start-up posts, so later touches
		// hit laid-out views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void touch(int action, View at) {
		int[] layerPos = new int[2];
		int[] pos = new int[2];
		layer.getLocationOnScreen(layerPos);
		at.getLocationOnScreen(pos);
		// Screen positions are turned into DragLayer coordinates aimed at the view's centre, as
		// DragController expects; a 100 px wide view at screen x 40, with the layer at 0, gives x
		// 90.
		MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				pos[0] - layerPos[0] + at.getWidth() / 2, pos[1] - layerPos[1] + at.getHeight() / 2, 0);
		// Dispatching through the layer, not the cell, lets DragLayer intercept once a drag runs.
		layer.dispatchTouchEvent(ev);
	}

	/** A real long press on the cell, then the finger moves to the target and lets go there. */
	private void drag(View from, View to) {
		touch(MotionEvent.ACTION_DOWN, from);
		// Holding the clock a second past the down event lets the long press fire before any move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_MOVE, from);
		touch(MotionEvent.ACTION_MOVE, to);
		// The up makes DragController.drop call acceptDrop and onDrop on the target; endDrag then
		// unregisters the targets and hides the delete zones.
		touch(MotionEvent.ACTION_UP, to);
		// Finishes any background work and main-looper posts the drop queued before the asserts
		// read state.
		settle();
	}

	/** Starts with the arrangement that a former run saved: the default buttons, changed by edit. */
	private void startWithSaved(java.util.function.BiConsumer<int[][], int[][]> edit) throws Exception {
		// A separate ConnectTV used only to build the default arrays; the app's own instance,
		// reset in AppTestBase, reads them back from the files.
		ConnectTV config = new ConnectTV();
		config.initializeButtons();
		edit.accept(config.getButtonConfigArrayTop(), config.getButtonConfigArrayBottom());
		for (String name : new String[] { "configTop.cfg", "configBottom.cfg" }) {
			try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput(name, 0))) {
				out.writeObject(name.equals("configTop.cfg") ? config.getButtonConfigArrayTop() : config.getButtonConfigArrayBottom());
			}
		}
		// Set before start() so the activity takes the saved files rather than the defaults.
		prefs().edit().putBoolean("firstStart", false).commit();
		start();
	}

	@Test
	public void topButtonMovesToEmptyCell() throws Exception {
		startWithSaved((top, bottom) -> {
			for (int[] row : top) {
				java.util.Arrays.fill(row, -1);
			}
			// Every top row is blanked to -1, then one EPG button with style 1 is placed so grid
			// child 0 holds it; DeleteZone frees no extra cell for style 1.
			new ConnectTV().setButton(top, 1, 0, 0, R.drawable.epg_small_selector, 1);
		});
		GridView grid = ConnectTV.getInstance().getMidTopGridView();
		// Child 3 is empty, so the move must store the button's row at index 3 and vacate index 0.
		drag(grid.getChildAt(0), grid.getChildAt(3));
		int[][] now = ConnectTV.getInstance().getButtonConfigArrayTop();
		assertArrayEquals(new int[] { 0, R.drawable.epg_small_selector, 1 }, now[3]);
		assertEquals(1, now[0][0]);
		assertEquals(0, now[0][1]);
	}

	@Test
	public void buttonDroppedOnDeleteZoneIsRemovedWithTheCellItCovered() {
		start();
		View bottom = ConnectTV.getInstance().getMidBottomRelativeLayout();
		// bottom11 holds a tall button at row 0 that also covers bottom21, row 4; DeleteZone frees
		// that cell because the bottom grid is the origin and the style is 2.
		drag(bottom.findViewById(R.id.image_view_bottom11), main.findViewById(R.id.delete_zone_view_mid));
		int[][] now = ConnectTV.getInstance().getButtonConfigArrayBottom();
		assertEquals(1, now[0][0]);
		assertEquals(0, now[0][1]);
		assertEquals(1, now[4][0]);
		// endDrag runs DragLayer.setTargets(false), which hides the zone again.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.delete_zone_view_mid).getVisibility());
		ImageCell lower = (ImageCell) bottom.findViewById(R.id.image_view_bottom21);
		assertEquals(View.VISIBLE, lower.getVisibility());
		assertTrue(lower.mEmpty);
		// The wide top button at cell 0 covers cell 1.
		GridView grid = ConnectTV.getInstance().getMidTopGridView();
		// For the top grid, DeleteZone frees child mCellNumber + 1 only for style 3; here that is
		// child 1.
		drag(grid.getChildAt(0), main.findViewById(R.id.delete_zone_view_top));
		ImageCell right = (ImageCell) grid.getChildAt(1);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertTrue(right.mEmpty);
	}

	@Test
	public void tallButtonWhereItDoesNotFitKeepsItsLowerCell() throws Exception {
		// END, the tall button at cell 2, was removed in a former run: cell 6 of the second row is free.
		startWithSaved((top, bottom) -> {
			bottom[2] = new int[] { -1, -1, -1 };
			bottom[6] = new int[] { -1, -1, -1 };
		});
		int[][] before = copy(ConnectTV.getInstance().getButtonConfigArrayBottom());
		View page = ConnectTV.getInstance().getMidBottomRelativeLayout();
		// bottom23, row 6, is free, but the tall button would also need the cell below it; the
		// asserts expect a refusal toast and no change at all.
		drag(page.findViewById(R.id.image_view_bottom11), page.findViewById(R.id.image_view_bottom23));
		assertEquals("Button too big", ShadowToast.getTextOfLatestToast());
		ImageCell lower = (ImageCell) page.findViewById(R.id.image_view_bottom21);
		// The origin's lower cell stays hidden and occupied, since the button never left.
		assertEquals(View.INVISIBLE, lower.getVisibility());
		assertFalse(lower.mEmpty);
		assertArrayEquals(before, ConnectTV.getInstance().getButtonConfigArrayBottom());
	}

	@Test
	public void wideTopButtonStaysWideAfterTheNextLayout() throws Exception {
		// SOURCE, the wide button at top cells 2 and 3, was removed in a former run.
		startWithSaved((top, bottom) -> {
			top[2] = new int[] { -1, -1, -1 };
			top[3] = new int[] { -1, -1, -1 };
		});
		GridView grid = ConnectTV.getInstance().getMidTopGridView();
		// Child 0 holds the wide button that also covers child 1; its target, child 2, was freed
		// together with child 3.
		drag(grid.getChildAt(0), grid.getChildAt(2));
		// The cell's next layout pass, as when its image changes.
		grid.getChildAt(2).requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		// A wide cell spans two columns; on a 480 px screen that is (480 / 4 - 10) * 2 = 220.
		int cellwidth = ConnectTV.getInstance().getScreenWidth() / 4 - 10;
		assertEquals(cellwidth * 2, grid.getChildAt(2).getWidth());
		// Child 3 stays hidden under the wide button's right half.
		assertEquals(View.INVISIBLE, grid.getChildAt(3).getVisibility());
	}

	/** A copy of a config array, row by row. */
	private static int[][] copy(int[][] config) {
		int[][] copy = new int[config.length][];
		for (int i = 0; i < config.length; i++) {
			copy[i] = config[i].clone();
		}
		return copy;
	}

	/** Shows the empty bottom page 1 and the button list scrolled to the given row; gives its first button. */
	private ImageCell listButtonBesideEmptyBottomPage(int row) {
		start();
		((ViewPager) main.findViewById(R.id.bottomViewPager)).setCurrentItem(1, false);
		((ViewPager) main.findViewById(R.id.midViewPager)).setCurrentItem(7, false);
		// Runs the work the page changes queued; the two extra seconds cover delayed posts before
		// the list is measured.
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewGroup list = (ViewGroup) main.findViewById(R.id.frame_layout);
		// Scrolls the row into view, because touch and findDropTarget both work from on-screen
		// positions.
		main.findViewById(R.id.scroller).scrollTo(0, list.getChildAt(row).getTop());
		shadowOf(Looper.getMainLooper()).idle();
		return (ImageCell) ((ViewGroup) list.getChildAt(row)).getChildAt(0);
	}

	@Test
	public void tallListButtonIsCopiedToEmptyBottomCell() {
		// The list holds 30 small buttons in rows of four, then the tall ones from a new row.
		ImageCell tall = listButtonBesideEmptyBottomPage(8);
		ViewGroup list = (ViewGroup) main.findViewById(R.id.frame_layout);
		int children = list.getChildCount();
		View page = ConnectTV.getInstance().getMidBottomRelativeLayout();
		ImageCell target = (ImageCell) page.findViewById(R.id.image_view_bottom12);
		// Row 8 is the first tall row: 30 small buttons fill rows 0 to 7, seven full rows of four
		// plus two.
		drag(tall, target);
		int[][] now = ConnectTV.getInstance().getButtonConfigArrayBottom();
		// On page 1, bottom12 is row 9 and bottom22 below it is row 13; the lower row keeps style
		// 2 without an image, and its cell is hidden.
		assertArrayEquals(new int[] { 0, R.drawable.button_blau_big_selector, 2 }, now[9]);
		assertArrayEquals(new int[] { 0, 0, 2 }, now[13]);
		assertNotNull(target.getDrawable());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.image_view_bottom22).getVisibility());
		// Copying from the list must neither add nor remove list rows, and the list button keeps
		// its image.
		assertEquals(children, list.getChildCount());
		assertNotNull(tall.getDrawable());
	}

	@Test
	public void wideButtonIsRefusedWhereItDoesNotFit() {
		// After 8 rows of small and 9 rows of tall buttons come the wide ones.
		ImageCell wide = listButtonBesideEmptyBottomPage(17);
		ImageCell rightColumn = (ImageCell) ConnectTV.getInstance().getMidBottomRelativeLayout().findViewById(R.id.image_view_bottom14);
		// Rows 0 to 7 are small and 8 to 16 tall, so row 17 is the first wide one. bottom14 is row
		// 11, in the right column, so the wide button would need row 12 of the next row, and both
		// rows stay empty.
		drag(wide, rightColumn);
		int[][] now = ConnectTV.getInstance().getButtonConfigArrayBottom();
		assertArrayEquals(new int[] { -1, -1, -1 }, now[11]);
		assertArrayEquals(new int[] { -1, -1, -1 }, now[12]);
		assertTrue(rightColumn.mEmpty);
	}

	@Test
	public void releaseOutsideAnyTargetChangesNothing() {
		start();
		int[][] before = copy(ConnectTV.getInstance().getButtonConfigArrayTop());
		GridView grid = ConnectTV.getInstance().getMidTopGridView();
		// The finger lets go at the bottom pager's lower left corner, where no cell lies.
		View pager = main.findViewById(R.id.bottomViewPager);
		touch(MotionEvent.ACTION_DOWN, grid.getChildAt(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_MOVE, grid.getChildAt(0));
		int[] layerPos = new int[2];
		int[] pos = new int[2];
		layer.getLocationOnScreen(layerPos);
		pager.getLocationOnScreen(pos);
		long t = SystemClock.uptimeMillis();
		// x 1 on the pager's last pixel row, in layer coordinates, lies in no registered target;
		// drop then calls onDropCompleted with success false.
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, pos[1] - layerPos[1] + pager.getHeight() - 1, 0));
		settle();
		assertArrayEquals(before, ConnectTV.getInstance().getButtonConfigArrayTop());
		// After the failed drop, the source cell must be visible again.
		assertEquals(View.VISIBLE, grid.getChildAt(0).getVisibility());
	}
}
