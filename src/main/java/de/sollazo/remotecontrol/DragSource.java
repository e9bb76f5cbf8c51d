/*
 * Lets a view be dragged: permission, controller hookup, and drop-result callback.
 */
package de.sollazo.remotecontrol;

import android.view.View;

public interface DragSource {
    boolean allowDrag();
    void setDragController(DragController dragger);
    void onDropCompleted(View target, boolean success, DragSource dragSource);
}
