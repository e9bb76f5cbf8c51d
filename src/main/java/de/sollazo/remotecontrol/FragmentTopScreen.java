/*
 * Fills a top button grid page each time it resumes and registers the grid in the ConnectTV
 * singleton. If no middle grid is registered yet, this grid becomes the middle page with adapter
 * page 0, and the drag controller and drag layer are wired up. Otherwise, if no right grid is
 * registered, it becomes the right page with page 1. After that, a pending slide right or left
 * reassigns the grid to the right or left slot, showing the page before or after the current top
 * grid position.
 */
package de.sollazo.remotecontrol;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class FragmentTopScreen extends Fragment {
    private GridView gridView;
    private DragController mDragController;   // Object that sends out drag-drop events while a view is being moved.
    private DragLayer mDragLayer;             // The ViewGroup that supports drag-drop.
    private ViewGroup root;

    public static Fragment newInstance(Context context) {
        return new FragmentTopScreen();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.layout_topbuttons, null);

        return root;
    }


    @Override
    public void onResume() {
        // The current page index is read before any branch and is the base for the neighbouring
        // pages.
        int tgp = ConnectTV.getInstance().getTopGridPosition();

        // initialize first site
        if (ConnectTV.getInstance().getMidTopGridView() == null) {
            gridView = (GridView) root.findViewById(R.id.image_grid_view_top);
            gridView.setAdapter(new ImageCellAdapterTop(getActivity(),0));
            ConnectTV.getInstance().setMidTopGridView(gridView);
            // start drag
            mDragController = new DragController(getActivity());

            mDragLayer = (DragLayer) this.getActivity().findViewById(R.id.drag_layer);
            mDragLayer.setDragController(mDragController);
            mDragLayer.setGridView(gridView);
            mDragController.setDragListener(mDragLayer);
            ConnectTV.getInstance().setDragController(mDragController);
            // initialize right site
        } else if (ConnectTV.getInstance().getRightTopGridView() == null) {
            gridView = (GridView) root.findViewById(R.id.image_grid_view_top);
            gridView.setAdapter(new ImageCellAdapterTop(getActivity(),1));
            ConnectTV.getInstance().setRightTopGridView(gridView);
        }
        // Runs after the setup branches, so it can replace an adapter set just above. Example:
        // with tgp 2 and a right slide, the grid shows page 3.
        if (ConnectTV.getInstance().isSlideRight()) {
            gridView = (GridView) root.findViewById(R.id.image_grid_view_top);
            ConnectTV.getInstance().setRightTopGridView(gridView);
            gridView.setAdapter(new ImageCellAdapterTop(getActivity(),tgp+1));

        } else if (ConnectTV.getInstance().isSlideLeft()) {
            gridView = (GridView) root.findViewById(R.id.image_grid_view_top);
            ConnectTV.getInstance().setLeftTopGridView(gridView);
            gridView.setAdapter(new ImageCellAdapterTop(getActivity(),tgp-1));

        }
        super.onResume();

    }
}
