package de.sollazo.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

	@Test
	public void firstStartShowsDefaultButtons() {
		ActivityController<Activity_Main> controller = Robolectric.buildActivity(Activity_Main.class).setup();
		settle();
		Activity_Main main = controller.get();
		GridView top = ConnectTV.getInstance().getMidTopGridView();
		ImageCell first = (ImageCell) top.getChildAt(0);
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
			assertEquals(2, cell.mbuttonStyle);
		}
		assertEquals(View.INVISIBLE, bottom.findViewById(R.id.image_view_bottom21).getVisibility());
		assertTrue(main.findViewById(R.id.but_portal).isShown());
	}
}
