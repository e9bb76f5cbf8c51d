/*
 * Shows one page of the bottom button grid: eight ImageCells in two rows of four, filled from rows
 * position*8 to position*8+7 of the shared button configuration in ConnectTV. onResume works out
 * which page this fragment is from singleton state. The first instance resumed becomes the middle
 * page and also creates the DragController, wires it to the activity's DragLayer and stores it in
 * ConnectTV. Later instances become the right or left neighbour, at the current page plus or minus
 * one. Each cell is then sized by loadButtonConfig and placed with RelativeLayout rules around two
 * central dummy views.
 */
package de.sollazo.remotecontrol;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FragmentBottomScreen extends Fragment {

    private DragController  mDragController;   // Object that sends out drag-drop events while a view is being moved.
    private DragLayer       mDragLayer;        // The ViewGroup that supports drag-drop.
    private RelativeLayout  bottomLayout;
    /**
     * Page index; cell i of this page reads configuration row position*8+i.
     */
    private int position;
    private ViewGroup root;
    /**
     * Base cell size in pixels, a quarter of the screen width less 10; loadButtonConfig derives
     * every cell size from it.
     */
    private int cellwidth;
		
	public static Fragment newInstance(Context context) {
		return new FragmentBottomScreen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.layout_bottombuttons, null);
		return root;
	}
	
	@Override
	public void onResume() {	
		// The middle bottom layout is registered only once, so only the first resume creates the
		// drag controller; FragmentMidScreenButtonlist later takes it from ConnectTV to start
		// drags.
		if(ConnectTV.getInstance().getMidBottomRelativeLayout() == null){
			// initialising drag-drop layer
			bottomLayout = (RelativeLayout)root.findViewById(R.id.bottom_layout);
			ConnectTV.getInstance().setMidBottomRelativeLayout(bottomLayout);
			mDragController = new DragController(getActivity());
			mDragLayer = (DragLayer)getActivity().findViewById(R.id.drag_layer);
			mDragLayer.setDragController(mDragController);
			
			mDragLayer.setRelativeLayout(bottomLayout);
			mDragController.setDragListener(mDragLayer);
			ConnectTV.getInstance().setDragController(mDragController);
			position = 0;
		}
		else{
			// Second instance: becomes the right neighbour, one page after the current one.
			if (ConnectTV.getInstance().getRightBottomRelativeLayout() == null){
				bottomLayout = (RelativeLayout)root.findViewById(R.id.bottom_layout);
				ConnectTV.getInstance().setRightBottomRelativeLayout(bottomLayout);
				position = ConnectTV.getInstance().getBottomGridPosition() + 1;
			}
		}
		
		// The slide flags are checked after the block above and override its choice. Example:
		// current page 2 and a left slide give position 1, so the cells read rows 8 to 15.
		if (ConnectTV.getInstance().isSlideRight()){
			bottomLayout = (RelativeLayout)root.findViewById(R.id.bottom_layout);
			ConnectTV.getInstance().setRightBottomRelativeLayout(bottomLayout);
			position = ConnectTV.getInstance().getBottomGridPosition() + 1;
		}
		else if (ConnectTV.getInstance().isSlideLeft()){
			bottomLayout = (RelativeLayout)root.findViewById(R.id.bottom_layout);
			ConnectTV.getInstance().setLeftBottomRelativeLayout(bottomLayout);
			position = ConnectTV.getInstance().getBottomGridPosition() - 1;
		}
				
		int[][] buttonConfig = ConnectTV.getInstance().getButtonConfigArrayBottom();
		// Example: a 1080-pixel screen gives 1080/4 - 10 = 260, so a small cell is 260x130, a tall
		// one 260x268 and a long one 528x130.
		cellwidth = (ConnectTV.getInstance().getScreenWidth() / 4) - 10;
		
		// Adding the Imageviews
		
		ImageCell ic11 = (ImageCell)root.findViewById(R.id.image_view_bottom11);	
		ImageCell ic12 = (ImageCell)root.findViewById(R.id.image_view_bottom12);
		ImageCell ic13 = (ImageCell)root.findViewById(R.id.image_view_bottom13);
		ImageCell ic14 = (ImageCell)root.findViewById(R.id.image_view_bottom14);
		ImageCell ic21 = (ImageCell)root.findViewById(R.id.image_view_bottom21);
		ImageCell ic22 = (ImageCell)root.findViewById(R.id.image_view_bottom22);
		ImageCell ic23 = (ImageCell)root.findViewById(R.id.image_view_bottom23);
		ImageCell ic24 = (ImageCell)root.findViewById(R.id.image_view_bottom24);
	
		
		// Cases 0 to 3 fill the top row and 4 to 7 the bottom row. In each case loadButtonConfig
		// runs first because it installs fresh LayoutParams; margins and rules are added to those
		// afterwards and would be lost if set before. The fresh params also keep rules from piling
		// up across resumes. Each cell gets links to its right and lower neighbours; the right
		// column has no rightCell and the bottom row no bottomCell.
		for (int i=0;i < 8;i++){
			ImageCell ic = null;
			switch (i){
				case 0:
						ic = ic11;
						ic = loadButtonConfig(ic,buttonConfig,position,i);
						ic.rightCell=ic12;
						ic.bottomCell=ic21;
						RelativeLayout.LayoutParams layoutParams11 = (RelativeLayout.LayoutParams) ic.getLayoutParams();
						layoutParams11.setMargins(4,4,4,4);
						// A long button is twice the cell width plus 8, so it takes the space of
						// both left-hand cells and is anchored to the central dummy instead of to
						// cell 12.
						if(ic.mbuttonStyle==3){
							layoutParams11.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom1_dummy);
						}
						else{
							layoutParams11.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom12);
						}
						ic.setLayoutParams(layoutParams11);
						break;
				
						
				case 1:
						ic = ic12;
						ic = loadButtonConfig(ic,buttonConfig,position,i);
						ic.rightCell=ic13;
						ic.bottomCell=ic22;
						RelativeLayout.LayoutParams layoutParams12 = (RelativeLayout.LayoutParams) ic.getLayoutParams();
						layoutParams12.setMargins(4,4,4,4);
						layoutParams12.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom1_dummy);
						ic.setLayoutParams(layoutParams12);
						break;
						
				case 2:
						ic = ic13;
						ic = loadButtonConfig(ic,buttonConfig,position,i);
						ic.rightCell=ic14;
						ic.bottomCell=ic23;
						RelativeLayout.LayoutParams layoutParams13 = (RelativeLayout.LayoutParams) ic.getLayoutParams();
						layoutParams13.setMargins(4, 4, 4, 4);
						// The right half hangs off the dummy: cell 13 sits right of it and cell 14
						// right of cell 13.
						layoutParams13.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_bottom1_dummy);
						ic.setLayoutParams(layoutParams13);
						break;
					
				case 3:
						ic = ic14;
						ic = loadButtonConfig(ic,buttonConfig,position,i);
						ic.bottomCell=ic24;
						RelativeLayout.LayoutParams layoutParams14 = (RelativeLayout.LayoutParams) ic.getLayoutParams();
						layoutParams14.setMargins(4, 4, 4, 4);
						layoutParams14.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_bottom13);
						ic.setLayoutParams(layoutParams14);
						break;	
						
				case 4:
						ic = ic21;
						ic = loadButtonConfig(ic,buttonConfig,position,i);
						ic.rightCell=ic22;
						RelativeLayout.LayoutParams layoutParams21 = (RelativeLayout.LayoutParams) ic.getLayoutParams();
						layoutParams21.setMargins(4, 4, 4, 4);
						
						if(ic.mbuttonStyle==3){
							layoutParams21.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom2_dummy);
						}
						else{
							layoutParams21.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom22);
						}
						
						// Bottom-row cells sit below the matching top-row cell and repeat the top
						// row's horizontal rules around the second dummy.
						layoutParams21.addRule(RelativeLayout.BELOW, R.id.image_view_bottom11);
						ic.setLayoutParams(layoutParams21);
						break;
						
				case 5:
						ic = ic22;
						ic = loadButtonConfig(ic,buttonConfig,position,i);
						ic.rightCell=ic23;
						RelativeLayout.LayoutParams layoutParams22 = (RelativeLayout.LayoutParams) ic.getLayoutParams();
						layoutParams22.setMargins(4, 4, 4, 4);
						layoutParams22.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom2_dummy);
						layoutParams22.addRule(RelativeLayout.BELOW, R.id.image_view_bottom12);
						ic.setLayoutParams(layoutParams22);
						break;
							
				case 6:
						ic = ic23;
						ic = loadButtonConfig(ic,buttonConfig,position,i);
						ic.rightCell=ic24;
						RelativeLayout.LayoutParams layoutParams23 = (RelativeLayout.LayoutParams) ic.getLayoutParams();
						layoutParams23.setMargins(4, 4, 4, 4);
						layoutParams23.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_bottom2_dummy);
						layoutParams23.addRule(RelativeLayout.BELOW, R.id.image_view_bottom13);
						ic.setLayoutParams(layoutParams23);
						break;
							
				case 7:
						ic = ic24;
						ic = loadButtonConfig(ic,buttonConfig,position,i);
						RelativeLayout.LayoutParams layoutParams24 = (RelativeLayout.LayoutParams) ic.getLayoutParams();
						layoutParams24.setMargins(4, 4, 4, 4);
						layoutParams24.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_bottom23);
						layoutParams24.addRule(RelativeLayout.BELOW, R.id.image_view_bottom14);
						ic.setLayoutParams(layoutParams24);
						break;
			
			}
			ic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ic.mCellNumber = i;								
			ic.mGrid = 2;													
			// The cast requires the cell's context to implement View.OnLongClickListener;
			// otherwise a ClassCastException is thrown here.
			ic.setOnLongClickListener((View.OnLongClickListener) ic.getContext()); 	
				
			}
		
		super.onResume();
	}
	
	/**
	 * Sizes and fills one cell from configuration row mPosition*8+i. Column 0 of zero marks a
	 * configured page, column 1 is the image resource id (0 for none), and column 2 is the style:
	 * 3 long, 2 tall, anything else small. The array must hold that row with at least three
	 * columns; a negative position, as a left slide from page 0 gives, throws
	 * ArrayIndexOutOfBoundsException. mbuttonStyle is set only for cells with an image and
	 * otherwise keeps its earlier value. Example: position 1, cell 5 reads row 13.
	 */
	private ImageCell loadButtonConfig(ImageCell mImageCell, int[][] mButtonConfig, int mPosition, int i){
		if (mButtonConfig[mPosition*8+i][0] == 0){
			mImageCell.mEmpty = false;
			if (mButtonConfig[mPosition*8+i][1] != 0){												// Seite hat eine Konfiguration, Standard
				if (mButtonConfig[mPosition*8+i][2] == 3) {									// ...langer Button
					mImageCell.setLayoutParams(new RelativeLayout.LayoutParams(2*cellwidth+8,(cellwidth / 2)));
					mImageCell.mbuttonStyle = 3;
				}
				else if ((mButtonConfig[mPosition*8+i][2]) == 2) {							// ...Standard 2h Matrix
					mImageCell.setLayoutParams(new RelativeLayout.LayoutParams(cellwidth,(cellwidth + 8)));
					mImageCell.mbuttonStyle = 2;
				}
				else {																// ...Standard 4x2 Matrix
					mImageCell.setLayoutParams(new RelativeLayout.LayoutParams(cellwidth,(cellwidth / 2)));
					mImageCell.mbuttonStyle = 1;
				}
				mImageCell.setImageResource(mButtonConfig[mPosition*8+i][1]);
				mImageCell.setVisibility(View.VISIBLE);
			}
			else {																		// Drag-Drop-Zelle ohne Inhalt
				mImageCell.setLayoutParams(new RelativeLayout.LayoutParams(cellwidth,(cellwidth / 2)));
				mImageCell.setVisibility(View.INVISIBLE);
			}
		}
		else 
		{																		// Seite hat keine Konfiguration, Platzhalter
		mImageCell.setLayoutParams(new RelativeLayout.LayoutParams(cellwidth,(cellwidth / 2)));
		mImageCell.mEmpty = true;
		mImageCell.setVisibility(View.VISIBLE);
		}
		return mImageCell;

	}
	
}
