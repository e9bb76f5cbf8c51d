package de.sollazo.remotecontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Moves a dragged view's image with the finger and tells the drop targets under it what happens.
 * The DragLayer hands it the touch events while a drag runs and fills its list of drop targets.
 */
public class DragController {
	public static final int		DRAG_ACTION_MOVE	= 0;

	/**
	 * Told when a drag starts and when it ends.
	 */
	public interface DragListener {
		void onDragStart(DragSource source, Object info, int dragAction);

		void onDragEnd();
	}

	private Context					mContext;
	private DragListener			mListener;
	private DragLayer				mDragLayer;
	private ArrayList<DropTarget>	mDropTargets	= new ArrayList<DropTarget>();
	private boolean					mDragging;
	private DragSource				mDragSource;
	private Object					mDragInfo;
	private DragView				mDragView;
	private DropTarget				mLastDropTarget;
	// Finger position inside the dragged view, so the image keeps its place under the finger.
	private int						mTouchOffsetX;
	private int						mTouchOffsetY;
	private int[]					mCoordinates	= new int[2];

	public DragController(Context context) {
		mContext = context;
	}

	public void setDragListener(DragListener listener) {
		mListener = listener;
	}

	public void setDragLayer(DragLayer dragLayer) {
		mDragLayer = dragLayer;
	}

	public void addDropTarget(DropTarget target) {
		mDropTargets.add(target);
	}

	public void removeDropTarget(DropTarget target) {
		mDropTargets.remove(target);
	}

	public boolean isDragging() {
		return mDragging;
	}

	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		if (!source.allowDrag()) {
			return;
		}
		mDragging = true;
		mDragSource = source;
		mDragInfo = dragInfo;
		mLastDropTarget = null;
		if (mListener != null) {
			mListener.onDragStart(source, dragInfo, dragAction);
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		mTouchOffsetX = v.getWidth() / 2;
		mTouchOffsetY = v.getHeight() / 2;
		// The image starts where the view stands on the layer.
		int[] layerPos = new int[2];
		mDragLayer.getLocationOnScreen(layerPos);
		v.getLocationOnScreen(mCoordinates);
		mDragView = new DragView(mContext, bitmap);
		mDragView.show(mDragLayer, mCoordinates[0] - layerPos[0], mCoordinates[1] - layerPos[1]);
	}

	/**
	 * Takes the DragLayer's touch events; x and y are relative to the layer.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mDragView.move(x - mTouchOffsetX, y - mTouchOffsetY);
				DropTarget target = findDropTarget(x, y);
				if (target != mLastDropTarget) {
					if (mLastDropTarget != null) {
						mLastDropTarget.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
					}
					if (target != null) {
						target.onDragEnter(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
					}
				}
				if (target != null) {
					target.onDragOver(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
				}
				mLastDropTarget = target;
				break;
			case MotionEvent.ACTION_UP:
				drop(x, y);
				endDrag();
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
		}
		return true;
	}

	private void drop(int x, int y) {
		DropTarget target = findDropTarget(x, y);
		if (target != null) {
			if (target != mLastDropTarget) {
				target.onDragEnter(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			}
			target.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
			if (target.acceptDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo)) {
				target.onDrop(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
				mDragSource.onDropCompleted((View) target, true, mDragSource);
				return;
			}
		} else if (mLastDropTarget != null) {
			mLastDropTarget.onDragExit(mDragSource, x, y, mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
		}
		mDragSource.onDropCompleted((View) target, false, mDragSource);
	}

	private void endDrag() {
		mDragging = false;
		mLastDropTarget = null;
		if (mListener != null) {
			mListener.onDragEnd();
		}
		mDragView.remove();
		mDragView = null;
	}

	/**
	 * The shown target whose place on the screen holds the layer point x, y; the last one
	 * registered wins, so the delete zones lie above the cells.
	 */
	private DropTarget findDropTarget(int x, int y) {
		int[] layerPos = new int[2];
		mDragLayer.getLocationOnScreen(layerPos);
		int screenX = x + layerPos[0];
		int screenY = y + layerPos[1];
		for (int i = mDropTargets.size() - 1; i >= 0; i--) {
			View v = (View) mDropTargets.get(i);
			if (!v.isShown()) {
				continue;
			}
			v.getLocationOnScreen(mCoordinates);
			if (screenX >= mCoordinates[0] && screenX < mCoordinates[0] + v.getWidth() && screenY >= mCoordinates[1]
					&& screenY < mCoordinates[1] + v.getHeight()) {
				return mDropTargets.get(i);
			}
		}
		return null;
	}
}
