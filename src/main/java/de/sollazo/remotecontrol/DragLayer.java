package de.sollazo.remotecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

/**
 * Root view of the main screen. While a drag runs it takes the touch events from its children and
 * hands them to the DragController; it registers the cells of the top and bottom page shown now and
 * the two delete zones as drop targets for the time of the drag.
 */
public class DragLayer extends FrameLayout implements DragController.DragListener {
	private DragController	mDragController;
	private GridView		mGridView;
	private RelativeLayout	mRelativeLayout;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragController(DragController controller) {
		mDragController = controller;
		controller.setDragLayer(this);
	}

	public void setGridView(GridView gridView) {
		mGridView = gridView;
	}

	public void setRelativeLayout(RelativeLayout relativeLayout) {
		mRelativeLayout = relativeLayout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragController != null && mDragController.isDragging();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragController != null && mDragController.isDragging()) {
			return mDragController.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		setTargets(true);
	}

	@Override
	public void onDragEnd() {
		setTargets(false);
	}

	/**
	 * Registers or unregisters the drop targets and shows or hides the delete zones.
	 */
	private void setTargets(boolean dragging) {
		ViewGroup[] grids = { mGridView, mRelativeLayout };
		for (ViewGroup grid : grids) {
			for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
				View child = grid.getChildAt(i);
				if (child instanceof ImageCell) {
					register((ImageCell) child, dragging);
				}
			}
		}
		int[] zones = { R.id.delete_zone_view_top, R.id.delete_zone_view_mid };
		for (int id : zones) {
			DeleteZone zone = (DeleteZone) findViewById(id);
			zone.setVisibility(dragging ? View.VISIBLE : View.INVISIBLE);
			register(zone, dragging);
		}
	}

	private void register(DropTarget target, boolean add) {
		if (add) {
			mDragController.addDropTarget(target);
		} else {
			mDragController.removeDropTarget(target);
		}
	}
}
