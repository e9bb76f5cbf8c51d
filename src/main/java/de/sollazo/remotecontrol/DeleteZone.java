package de.sollazo.remotecontrol;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Drop target that removes a button: it accepts every drop and lights up while a button is over
 * it. The dragged cell's onDropCompleted clears the button and its config entry.
 */
public class DeleteZone extends ImageView implements DropTarget {

	public DeleteZone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		setBackgroundResource(R.color.cell_empty_hover);
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		setBackgroundResource(R.color.transparent);
	}

	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		return true;
	}

	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle) {
		return null;
	}
}
