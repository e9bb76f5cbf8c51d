/*
 * Builds the palette of every available button from three resource-id lists in ConnectTV: small
 * buttons (style 1) and tall ones (style 2) four per row, long ones (style 3) two per row. Cells
 * are numbered in one run across all three lists. A long click on any of them records the drag
 * origin in ConnectTV and starts a move drag through the DragController that FragmentBottomScreen
 * stored there.
 */
package de.sollazo.remotecontrol;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class FragmentMidScreenButtonlist extends Fragment implements View.OnLongClickListener  {
	
	private DragController mDragController;	
	private ViewGroup root;

	public static Fragment newInstance(Context context) {
		return new FragmentMidScreenButtonlist();
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.midscreen_buttonlist, null);
		return root;
}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		int cellNumber = 0;
		
		// ARRAYS (für Button-Listen Aufbau) ***********************************************
	
		// Button Dragging
		int[] rIDs_small = ConnectTV.getInstance().getRIDs_small();
		LinearLayout frameLayout = (LinearLayout)root.findViewById(R.id.frame_layout);
		LinearLayout layout = null;
		
		// i counts from 1, so a new row starts at i = 1, 5, 9 and so on; each list starts a fresh
		// row even if the previous list left one part-filled. Without frame_layout no row is made
		// and nothing is added.
		for (int i=1; i <= rIDs_small.length;i++) {
			if (((i % 4) == 1) && (frameLayout != null)) {
				layout = new LinearLayout(getActivity());
				layout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.FILL_PARENT));
				frameLayout.addView(layout);
			}
			if (layout != null) {
				ImageCell newView = new ImageCell(getActivity());
				newView.mbuttonStyle = 1;
				newView.setImageResource(rIDs_small[i-1]);
				layout.addView(newView);
				newView.mEmpty = false;
				// Example: 6 small and 3 tall ids get numbers 0-5 and 6-8, and the long ones start
				// at 9.
				newView.mCellNumber = cellNumber++;						
				newView.setOnLongClickListener(this);
			}
		}
		int[] rIDs_big = ConnectTV.getInstance().getRIDs_big();
		for (int i=1; i <= rIDs_big.length;i++) {
			if (((i % 4) == 1) && (frameLayout != null)) {
				layout = new LinearLayout(getActivity());
				layout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.FILL_PARENT));
				frameLayout.addView(layout);
			}
			if (layout != null) {
				ImageCell newView = new ImageCell(getActivity());
				newView.mbuttonStyle = 2;
				newView.setImageResource(rIDs_big[i-1]);
				layout.addView(newView);
				newView.mEmpty = false;
				newView.mCellNumber = cellNumber++;						
				newView.setOnLongClickListener(this);
			}
		}
		int[] rIDs_long = ConnectTV.getInstance().getRIDs_long();
		for (int i=1; i <= rIDs_long.length;i++) {
			if (((i % 2) == 1) && (frameLayout != null)) {
				layout = new LinearLayout(getActivity());
				layout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				frameLayout.addView(layout);
			}
			if (layout != null) {
				ImageCell newView = new ImageCell(getActivity());
				newView.mbuttonStyle = 3;
				newView.setImageResource(rIDs_long[i-1]);		
				newView.setId(rIDs_long[i-1]);
				layout.addView(newView);
				newView.mEmpty = false;
				newView.mCellNumber = cellNumber++;	
				newView.setOnLongClickListener(this);
			}
		}	
		
		super.onActivityCreated(savedInstanceState);
	}
	
	// Call to this method when you want to start the drag
	@Override
	public boolean onLongClick(View v) {

		return startDrag(v);
	}
	
	/**
	 * v must be an ImageCell, since it is cast to both DragSource and ImageCell. Origin grid 3,
	 * the cell number and the style are stored in ConnectTV before the drag starts.
	 * getDragController returns null until FragmentBottomScreen.onResume has stored a controller,
	 * and calling startDrag on that null throws here.
	 */
	public boolean startDrag (View v) {
		DragSource dragSource = (DragSource)v;
		ImageCell ict = (ImageCell) dragSource;
		ConnectTV.getInstance().setButtonGridOrigin(3);
		ConnectTV.getInstance().setButtonCellNumberOrigin(ict.mCellNumber);
		ConnectTV.getInstance().setDraggedButtonStyle(ict.mbuttonStyle);
		ConnectTV.getInstance().setDeleteOldButton(false);
		mDragController = ConnectTV.getInstance().getDragController();
		mDragController.startDrag (v, dragSource, dragSource, DragController.DRAG_ACTION_MOVE);
		return true;
	}
}
