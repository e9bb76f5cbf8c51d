package de.sollazo.remotecontrol;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Drop target that removes a button: it accepts every drop and lights up while a button is over
 * it. It frees the cell that a tall or wide button covered; the dragged cell's onDropCompleted
 * clears the button and its config entry.
 */
public class DeleteZone extends ImageView implements DropTarget {

	public DeleteZone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// A tall or wide button frees the cell it covered, as ImageCell.onDrop does at a moved
		// button's origin.
		ImageCell cell = (ImageCell) source;
		int style = ConnectTV.getInstance().getDraggedButtonStyle();
		ImageCell covered = null;
		if (ConnectTV.getInstance().getButtonGridOrigin() == 2) { // for bottom grid
			covered = style == 2 ? cell.bottomCell : style == 3 ? cell.rightCell : null;
		} else if (ConnectTV.getInstance().getButtonGridOrigin() == 1 && style == 3) { // for top grid
			covered = (ImageCell) ((GridView) cell.getParent()).getChildAt(cell.mCellNumber + 1);
		}
		if (covered != null) {
			covered.setVisibility(VISIBLE);
			covered.mEmpty = true;
		}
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
