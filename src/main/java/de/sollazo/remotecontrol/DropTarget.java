/*
 * Callbacks DragController makes on the view under the finger: enter and exit as targets change,
 * over on each move, and on release acceptDrop, then onDrop.
 */
package de.sollazo.remotecontrol;

import android.graphics.Rect;

/**
 * A view that can receive a view dragged by the DragController.
 */
public interface DropTarget {
	void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	/**
	 * Asked after onDragExit at release; false skips onDrop and reports a failed drop to the
	 * source.
	 */
	boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

	Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, Rect recycle);
}
