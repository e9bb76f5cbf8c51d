/*
 * An ImageView cell of the remote's button grids that acts as both drag source and drop target,
 * sends its key when tapped, and records each move in the button configuration arrays held by the
 * ConnectTV singleton. During a drag, onDragEnter copies the dragged style into the source cell,
 * resolves the right and bottom neighbours and highlights the cells a button would cover, and
 * onDragExit removes that highlight. onDrop on the target shows the dragged drawable, resizes the
 * view for tall (style 2) or wide (style 3) buttons, hides the covered neighbour and stores the
 * target grid and cell number in ConnectTV. onDropCompleted on the source then clears its own cell
 * if ConnectTV asks for it and starts updateButtonConfigTask, which reads origin and target from
 * ConnectTV and rewrites the arrays off the UI thread. performClick looks up the icon ID of the
 * tapped cell and, when a valid IPv4 address is stored, sends the key through SendKeyTask.
 */
package de.sollazo.remotecontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Each instance keeps its own occupancy flag and neighbour references; a cell covered by a big
 * button stays in the layout but is made invisible and flagged as taken, so it refuses drops.
 */
public class ImageCell extends ImageView implements DragSource, DropTarget {
	
	/**
	 * Drawable taken from the source cell in onDrop; when it is null the target is marked taken
	 * but shows nothing new.
	 */
	private Drawable dragged;
	
	/**
	 * Cell the button was dragged from, kept so the neighbour its old big button covered can be
	 * shown and freed again.
	 */
	private ImageCell sourceView;
	
	/**
	 * empty == true -> no button here. Otherwise the cell holds a button as content. 
	 */
	public boolean mEmpty = true;
	
	/**
	 * Number in its grid.
	 * -1 until assigned.
	 */
	public int mCellNumber = -1;
	
	/**
	 * Grid this cell belongs to: 1 = top grid, 2 = bottom grid.
	 */
	public int mGrid;
	
	// button shape: 2 = vertical (1x2), 3 = horizontal (2x1), otherwise a single cell
	public int mbuttonStyle = 0;

	/*
	 * Neighbouring cells, resolved on drag enter.
	 * Bigger buttons may only be placed if the neighbour they would cover is empty,
	 * 	-> otherwise the buttons would overlap
	 */
	public ImageCell rightCell = null;
	/**
	 * onDragEnter sets this only for the upper row of the bottom grid, so for other cells it stays
	 * null unless assigned elsewhere, and onDrop then refuses tall buttons with a toast.
	 */
	public ImageCell bottomCell = null;
	
	/**
	 * Name of the private preferences file from which performClick reads the stored "ip" key.
	 */
	public static final String PREFS_NAME = "MySharpPrefsFile";
	
	/**
	 * Standard View constructors; state starts from the field defaults: empty, cell number -1,
	 * grid 0 and single style, so performClick ignores the cell until a grid is set.
	 */
	public ImageCell(Context context) {
		super(context);
	}

	public ImageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only a cell that holds a button can start a drag.
	 */
	@Override
	public boolean allowDrag() {
		return !mEmpty;
	}
	
	/**
	 * The cell keeps no reference to the drag controller, so this does nothing.
	 */
	@Override
	public void setDragController(DragController dragger) {
	}
	
	/*
	 * DROP OLD BUTTON
	 * called on the source cell once the drop is done
	 */
	@Override
	public void onDropCompleted(View target, boolean success, DragSource source) {
		// A wide or tall button that does not fit leaves the target cell empty in onDrop; then it
		// stays where it was.
		if (success && (!(target instanceof ImageCell) || !((ImageCell) target).mEmpty)){
			//make transparent (delete button)
			if (ConnectTV.getInstance().isDeleteOldButton()){
				// since there's no longer a button here
				mEmpty = true;
				
				// replace with empty view
				if (mCellNumber >= 0) {
					// 1. set background to transparent
					if (mEmpty) {
						// Resets any hover colour from onDragEnter now that the cell is empty
						// again.
						setBackgroundResource(R.color.transparent);
					}
					// Cell width is a quarter of the screen minus 10 px for margins, and a single
					// button is half as tall as wide; e.g. a 1080 px screen gives 260 x 130.
					int cellwidth = ((ConnectTV.getInstance().getScreenWidth())/4) -10;
					int cellheight = cellwidth/2;
					
					// 2. change layout to 1x1 cell in direct view
					if(mGrid == 2){
						// Bottom-grid cells sit in a RelativeLayout, so restoring the 1x1 size
						// needs the same positioning rules as the layout: upper-row cells are
						// anchored left or right of a dummy view or a neighbour, lower-row cells
						// also BELOW their upper neighbour. New params drop the size a tall or
						// wide button gave this view.
						switch(getId()){
						case R.id.image_view_bottom11:
							RelativeLayout.LayoutParams layoutParams11 = 
							new RelativeLayout.LayoutParams(cellwidth,cellheight);
							layoutParams11.setMargins(4, 4, 4, 4);
							layoutParams11.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom12);	
							setLayoutParams(layoutParams11);
							break;
						case R.id.image_view_bottom12:
							RelativeLayout.LayoutParams layoutParams12 = 
							new RelativeLayout.LayoutParams(cellwidth,cellheight);
							layoutParams12.setMargins(4, 4, 4, 4);
							layoutParams12.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom1_dummy);	
							setLayoutParams(layoutParams12);	
							break;
						case R.id.image_view_bottom13:
							RelativeLayout.LayoutParams layoutParams13 = 
							new RelativeLayout.LayoutParams(cellwidth,cellheight);
							layoutParams13.setMargins(4, 4, 4, 4);
							layoutParams13.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_bottom1_dummy);	
							setLayoutParams(layoutParams13);
							break;
						case R.id.image_view_bottom14:
							RelativeLayout.LayoutParams layoutParams14 = 
							new RelativeLayout.LayoutParams(cellwidth,cellheight);
							layoutParams14.setMargins(4, 4, 4, 4);					
							layoutParams14.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_bottom13);
							setLayoutParams(layoutParams14);
							break;
						case R.id.image_view_bottom21:
							RelativeLayout.LayoutParams layoutParams21 = 
							new RelativeLayout.LayoutParams(cellwidth,cellheight);
							layoutParams21.setMargins(4, 4, 4, 4);
							layoutParams21.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom22);
							layoutParams21.addRule(RelativeLayout.BELOW, R.id.image_view_bottom11);
							setLayoutParams(layoutParams21);
							break;
						case R.id.image_view_bottom22:
							RelativeLayout.LayoutParams layoutParams22 = 
							new RelativeLayout.LayoutParams(cellwidth,cellheight);
							layoutParams22.setMargins(4, 4, 4, 4);
							layoutParams22.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom2_dummy);
							layoutParams22.addRule(RelativeLayout.BELOW, R.id.image_view_bottom12);
							setLayoutParams(layoutParams22);
							break;
						case R.id.image_view_bottom23:
							RelativeLayout.LayoutParams layoutParams23 = 
							new RelativeLayout.LayoutParams(cellwidth,cellheight);
							layoutParams23.setMargins(4, 4, 4, 4);
							layoutParams23.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_bottom2_dummy);
							layoutParams23.addRule(RelativeLayout.BELOW, R.id.image_view_bottom13);
							setLayoutParams(layoutParams23);
							break;
						case R.id.image_view_bottom24:
							RelativeLayout.LayoutParams layoutParams24 = 
							new RelativeLayout.LayoutParams(cellwidth,cellheight);
							layoutParams24.setMargins(4, 4, 4, 4);						
							layoutParams24.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_bottom23);
							layoutParams24.addRule(RelativeLayout.BELOW, R.id.image_view_bottom14);
							setLayoutParams(layoutParams24);
							break;
						}
					}
					else{
						// Top-grid cells are GridView children, which take AbsListView params, so
						// only the size needs resetting.
						setLayoutParams(new AbsListView.LayoutParams(cellwidth,cellheight));
					}
					// With the drawable removed the cell shows only its transparent background.
					setImageDrawable(null);
					
				}else{
					// A cell without a grid number only loses its image; its size and params stay
					// as they were.
					setImageResource(0); // cell has no position in a grid
				}
			}
			// no matter which deleteOldButton:
			// update ConnectTV singleton
			new updateButtonConfigTask().execute(target);
		}
	}
	/*
	 * DROP NEW BUTTON
	 * called on the target cell
	 */
	public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) {
		// The drag source must be an ImageCell for both casts.
		ImageCell mImageCell = (ImageCell)source;
		sourceView = (ImageCell)source;
		dragged = sourceView.getDrawable();
		// The source's mbuttonStyle was copied from ConnectTV in onDragEnter, so these style
		// checks depend on a drag enter having run before the drop.
		if(mImageCell.mbuttonStyle == 2){ // for vertical buttons
			
			// A null bottomCell means there is no cell below to cover, so the tall button is
			// refused with a toast and this cell stays empty.
			if (bottomCell != null) { // if the button is not near the bottom 
				// Only cells 0-3, the upper row, can start a tall button; other cells leave the
				// drop without effect.
				if(mCellNumber == 0 || mCellNumber == 1 || mCellNumber == 2 || mCellNumber == 3){		
					// The covered cell must be free, otherwise the tall button would overlap
					// another button.
					if(bottomCell.mEmpty){
						mEmpty = false; // since there's a button here now
						if (mEmpty) {
							setBackgroundResource(R.color.transparent);
						}
						if(dragged != null){ // just in case
							
							// set origin cell to empty (only visible bc moved onto cell
							if (ConnectTV.getInstance().getButtonGridOrigin() == 2) { // for bottom grid
								// A tall button moved within the bottom grid had hidden its old
								// lower cell; showing it and marking it empty gives that slot back
								// before the new position is drawn.
								sourceView.bottomCell.setVisibility(GridView.VISIBLE);
								sourceView.bottomCell.mEmpty = true;						
							}
							
							setImageDrawable(dragged);
							// Height cellwidth+8 spans two rows: with a 260 px cell, two 130 px
							// rows plus the 4 px margins between them make 268 px.
							int cellwidth = ((ConnectTV.getInstance().getScreenWidth())/4) -10;
							// Only the four upper-row bottom ids get tall params; each repeats
							// that view's horizontal anchoring from the 1x1 layout, so a top-grid
							// target keeps its size.
							switch(getId()){
							case R.id.image_view_bottom11:
								RelativeLayout.LayoutParams layoutParams11 = 
								new RelativeLayout.LayoutParams(cellwidth,cellwidth+8);
								layoutParams11.setMargins(4, 4, 4, 4);
								layoutParams11.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom12);	
								setLayoutParams(layoutParams11);
								break;
							case R.id.image_view_bottom12:
								RelativeLayout.LayoutParams layoutParams12 = 
								new RelativeLayout.LayoutParams(cellwidth,cellwidth+8);
								layoutParams12.setMargins(4, 4, 4, 4);
								layoutParams12.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom1_dummy);	
								setLayoutParams(layoutParams12);	
								break;
						
							case R.id.image_view_bottom13:
								RelativeLayout.LayoutParams layoutParams13 = 
								new RelativeLayout.LayoutParams(cellwidth,cellwidth+8);
								layoutParams13.setMargins(4, 4, 4, 4);
								layoutParams13.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_bottom1_dummy);	
								setLayoutParams(layoutParams13);
								break;
							case R.id.image_view_bottom14:
								RelativeLayout.LayoutParams layoutParams14 = 
								new RelativeLayout.LayoutParams(cellwidth,cellwidth+8);
								layoutParams14.setMargins(4, 4, 4, 4);					
								layoutParams14.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_bottom13);
								setLayoutParams(layoutParams14);
								break;
							}
							// The lower cell stays in the layout but is hidden under the tall
							// button and flagged taken so it refuses drops.
							bottomCell.setVisibility(GridView.INVISIBLE);
							bottomCell.mEmpty = false;
						}
					}
					else // the cell below is taken: keep the old button
						ConnectTV.getInstance().setDeleteOldButton(false);
				}
			}
			else {
				// Shown when a tall button is dropped where no cell below was resolved.
				Toast.makeText(this.getContext(), "Button too big", Toast.LENGTH_LONG).show();
			}
		}
		else if (mImageCell.mbuttonStyle == 3){ // for horizontal
			// A wide button needs a right neighbour, so cells 3 and 7 of the last column are
			// excluded.
			if(mCellNumber == 0 || mCellNumber == 1 || mCellNumber == 2 
						|| mCellNumber == 4 || mCellNumber == 5 || mCellNumber == 6) {		
				// rightCell comes from onDragEnter; if it is taken the button is not placed and
				// setDeleteOldButton(false) keeps the old one.
				if (rightCell.mEmpty) {
					mEmpty = false; // since there's a button here now
					if (mEmpty) {
						setBackgroundResource(R.color.transparent);
					}
					if(dragged != null){
						
						// set origin cell to empty (only visible bc moved onto cell
							
						if (ConnectTV.getInstance().getButtonGridOrigin() == 2) { // for bottom grid
							// Wide button moved within the bottom grid: its old right neighbour is
							// shown again and freed.
							sourceView.rightCell.setVisibility(GridView.VISIBLE);
							sourceView.rightCell.mEmpty = true;				
						} else if (ConnectTV.getInstance().getButtonGridOrigin() == 1) { // for top grid
							// NOTE: if the origin is horizontal, than the right cell is always following. so it suffices to get the next origin cell		
							GridView g = (GridView)sourceView.getParent();
							// In the GridView the right neighbour of origin cell n is child n+1;
							// e.g. a wide button at cell 1 had also hidden child 2.
							ImageCell oldRightCell = (ImageCell)g.getChildAt(mImageCell.mCellNumber+1);
							oldRightCell.setVisibility(GridView.VISIBLE); // fade old cell back in
							oldRightCell.mEmpty = true;
						}
						
						setImageDrawable(dragged);
						
						// Wide params are (2 * cellwidth) + 8 by cellwidth / 2; with a 260 px cell
						// that is 528 x 130, two cells plus the 8 px of margins between them.
						int cellwidth = ((ConnectTV.getInstance().getScreenWidth())/4) -10;
						
						if(mGrid == 2){
							// Ids 11-13 and 21-23 are the cells that can start a wide button; a
							// middle start (12, 22) is centred, the outer ones sit left or right
							// of the dummy view, and lower-row ones also go BELOW their upper
							// neighbour.
							switch(getId()){
							case R.id.image_view_bottom11:
								RelativeLayout.LayoutParams layoutParams11 = 
								new RelativeLayout.LayoutParams((cellwidth*2)+8,(cellwidth/2));
								layoutParams11.setMargins(4, 4, 4, 4);
								layoutParams11.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom1_dummy);	
								setLayoutParams(layoutParams11);
								break;
							case R.id.image_view_bottom12:
								RelativeLayout.LayoutParams layoutParams12 = 
								new RelativeLayout.LayoutParams((cellwidth*2)+8,(cellwidth/2));
								layoutParams12.setMargins(4, 4, 4, 4);
								layoutParams12.addRule(RelativeLayout.CENTER_HORIZONTAL);	
								setLayoutParams(layoutParams12);	
								break;
							case R.id.image_view_bottom13:
								RelativeLayout.LayoutParams layoutParams13 = 
								new RelativeLayout.LayoutParams((cellwidth*2)+8,(cellwidth/2));
								layoutParams13.setMargins(4, 4, 4, 4);
								layoutParams13.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_bottom1_dummy);	
								setLayoutParams(layoutParams13);
								break;
							case R.id.image_view_bottom21:
								RelativeLayout.LayoutParams layoutParams21 = 
								new RelativeLayout.LayoutParams((cellwidth*2)+8,(cellwidth/2));
								layoutParams21.setMargins(4, 4, 4, 4);
								layoutParams21.addRule(RelativeLayout.LEFT_OF, R.id.image_view_bottom2_dummy);
								layoutParams21.addRule(RelativeLayout.BELOW, R.id.image_view_bottom11);
								setLayoutParams(layoutParams21);
								break;
							case R.id.image_view_bottom22:
								RelativeLayout.LayoutParams layoutParams22 = 
								new RelativeLayout.LayoutParams((cellwidth*2)+8,(cellwidth/2));
								layoutParams22.setMargins(4, 4, 4, 4);
								layoutParams22.addRule(RelativeLayout.CENTER_HORIZONTAL);	
								layoutParams22.addRule(RelativeLayout.BELOW, R.id.image_view_bottom12);
								setLayoutParams(layoutParams22);
								break;
							case R.id.image_view_bottom23:
								RelativeLayout.LayoutParams layoutParams23 = 
								new RelativeLayout.LayoutParams((cellwidth*2)+8,(cellwidth/2));
								layoutParams23.setMargins(4, 4, 4, 4);
								layoutParams23.addRule(RelativeLayout.RIGHT_OF, R.id.image_view_bottom2_dummy);
								layoutParams23.addRule(RelativeLayout.BELOW, R.id.image_view_bottom13);
								setLayoutParams(layoutParams23);
								break;
							}
						}
						else{
							// The top grid has no per-id rules, so the cell takes the double width
							// that ImageCellAdapterTop gives a wide button.
							setLayoutParams(new AbsListView.LayoutParams(cellwidth*2, cellwidth/2));
						}
						// The right neighbour is hidden under the wide button and flagged taken.
						rightCell.setVisibility(GridView.INVISIBLE);
						rightCell.mEmpty = false;
					}
				} else
					ConnectTV.getInstance().setDeleteOldButton(false);
			}
		} 
		else {
			// A single button fits any accepted cell; the cell is marked taken even if the source
			// had no drawable.
			mEmpty = false; // since there's a button here now
			if (mEmpty) {
				setBackgroundResource(R.color.transparent);
			}
			if(dragged != null){
				setImageDrawable(dragged);
			}
		}
		
		// store target
		ConnectTV.getInstance().setButtonCellNumberTarget(mCellNumber);
		// The target is recorded even when a big button was refused above, and
		// updateButtonConfigTask reads these values. A cell whose mGrid is neither 1 nor 2 leaves
		// the previous target grid in ConnectTV.
		if(mGrid == 2 ){
			ConnectTV.getInstance().setButtonGridTarget(2);
		}
		else if(mGrid == 1){
			ConnectTV.getInstance().setButtonGridTarget(1);
		}
		
	}

	/**
	 * Runs when the drag reaches this cell: it pushes the dragged button's style into the source
	 * cell, which onDrop later reads, and for an empty cell resolves neighbours and cell number
	 * and highlights the area the button would cover.
	 */
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		ImageCell mImageCell = (ImageCell)source;
		mImageCell.mbuttonStyle = ConnectTV.getInstance().getDraggedButtonStyle();
		// Filled cells get no highlight and keep their neighbours, since acceptDrop refuses them
		// anyway.
		if (mEmpty) {
			/*
			 * The RelativeLayouts needs distinct declaration of cells. 
			 */
			// 0. set right and bottom cell (even if it's the same as the source)
			switch (getId()) {
			// Bottom ids are laid out 11-14 over 21-24 and numbered 0-7 row by row; the last
			// column gets no right neighbour and the lower row no bottom one, so those references
			// keep whatever they held.
			case R.id.image_view_bottom11:
				RelativeLayout rl = (RelativeLayout) getParent();
				rightCell = (ImageCell) rl.findViewById(R.id.image_view_bottom12);
				bottomCell = (ImageCell) rl.findViewById(R.id.image_view_bottom21);
				mCellNumber = 0;
				break;
			case R.id.image_view_bottom12:
				rl = (RelativeLayout) getParent();
				rightCell = (ImageCell) rl.findViewById(R.id.image_view_bottom13);
				bottomCell = (ImageCell) rl.findViewById(R.id.image_view_bottom22);
				mCellNumber = 1;
				break;
			case R.id.image_view_bottom13:
				rl = (RelativeLayout) getParent();
				rightCell = (ImageCell) rl.findViewById(R.id.image_view_bottom14);
				bottomCell = (ImageCell) rl.findViewById(R.id.image_view_bottom23);
				mCellNumber = 2;
				break;
			case R.id.image_view_bottom14:
				rl = (RelativeLayout) getParent();
				bottomCell = (ImageCell) rl.findViewById(R.id.image_view_bottom24);
				mCellNumber = 3;
				break;
			case R.id.image_view_bottom21:
				rl = (RelativeLayout) getParent();
				rightCell = (ImageCell) rl.findViewById(R.id.image_view_bottom22);
				mCellNumber = 4;
				break;
			case R.id.image_view_bottom22:
				rl = (RelativeLayout) getParent();
				rightCell = (ImageCell) rl.findViewById(R.id.image_view_bottom23);
				mCellNumber = 5;
				break;
			case R.id.image_view_bottom23:
				rl = (RelativeLayout) getParent();
				rightCell = (ImageCell) rl.findViewById(R.id.image_view_bottom24);
				mCellNumber = 6;
				break;
			// This method assigns bottom24 no neighbours and no number.
			case R.id.image_view_bottom24:
				// nothing here
				break;
			// Top-grid cells take child mCellNumber+1 of their GridView as right neighbour, so
			// their number must already be set when the drag enters.
			default: // for top grid 
				
				if (getId() != R.id.image_view_bottom24) {
					GridView g = (GridView)getParent();
					rightCell = (ImageCell)g.getChildAt(mCellNumber+1);
				}
				break;
			}
			
			// apply style
			if(mImageCell.mbuttonStyle == 3){
				if(mCellNumber == 0 || mCellNumber == 1 || mCellNumber == 2 
						|| mCellNumber == 4 || mCellNumber == 5 || mCellNumber == 6){		
					if (rightCell.mEmpty) {
						setBackgroundResource(R.color.cell_empty_hover);
						rightCell.setBackgroundResource(R.color.cell_empty_hover);
					}
				}
			}
			else if(mImageCell.mbuttonStyle == 2){
				if(mCellNumber == 0 || mCellNumber == 1 || mCellNumber == 2 || mCellNumber == 3){		
					// A tall button with no cell below only lights this cell; onDrop will still
					// refuse it.
					if (bottomCell != null) { // if the button is not near the bottom 
					
						if(bottomCell.mEmpty){
							setBackgroundResource(R.color.cell_empty_hover);
							bottomCell.setBackgroundResource(R.color.cell_empty_hover);
						}
					} else {
						setBackgroundResource(R.color.cell_empty_hover);						
					}
				}
			}
			else{
				// Any other style covers just this cell.
				setBackgroundResource(R.color.cell_empty_hover);
			}
		}
	}

	/**
	 * Nothing changes while the drag moves inside the cell; the highlight changes only on enter
	 * and exit.
	 */
	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
	}  

	/**
	 * Removes the highlight set by onDragEnter, using the same style and cell-number tests so the
	 * same cells are reset.
	 */
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		ImageCell mImageCell = (ImageCell)source;
		mImageCell.mbuttonStyle = ConnectTV.getInstance().getDraggedButtonStyle();
		if(mEmpty){
			if(mImageCell.mbuttonStyle == 3){ // for horizontal
				if(mCellNumber == 0 || mCellNumber == 1 || mCellNumber == 2 
						|| mCellNumber == 4 || mCellNumber == 5 || mCellNumber == 6){
					setBackgroundResource(R.color.transparent);
					rightCell.setBackgroundResource(R.color.transparent);
				}
			}
			else if(mImageCell.mbuttonStyle == 2){ // for vertical buttons
				if(mCellNumber == 0 || mCellNumber == 1 || mCellNumber == 2 || mCellNumber == 3){
					setBackgroundResource(R.color.transparent);
					if (bottomCell != null) { // if the button is not near the bottom 
					
						bottomCell.setBackgroundResource(R.color.transparent);
					} 
				}
			}
			else
				setBackgroundResource(R.color.transparent);
		}
	}

	/**
	 * Only an empty cell with a grid number accepts a drop; a cell still at -1 refuses.
	 */
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		return (mEmpty && mCellNumber >= 0);
	}

	/**
	 * No drop preview rectangle is offered.
	 */
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {
		return null;
	}
	
	public boolean isEmpty(){
		return mEmpty;
	}

	@Override
	public boolean performClick() {
		boolean clicked = false;
		
		// Empty cells and cells without a grid do nothing and report no click.
		if (!mEmpty && mGrid != 0) {

			int pressedButtonID;
			if(mGrid == 1){
				// Top pages hold 4 cells and bottom pages 8, so the array row is page * stride +
				// cell; e.g. bottom page 2, cell 5 reads row 21. Element [1] is the icon ID, which
				// keyPressed maps to a command.
				pressedButtonID = ConnectTV.getInstance().getButtonConfigArrayTop()[ConnectTV.getInstance().getTopGridPosition()*4+mCellNumber][1];
			}
			else{
				pressedButtonID = ConnectTV.getInstance().getButtonConfigArrayBottom()[ConnectTV.getInstance().getBottomGridPosition()*8+mCellNumber][1];
			}
	
			// get stored IP
			SharedPreferences settings = ConnectTV.getInstance().getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// A missing address, or one that is not a dotted IPv4 string, shows the not-connected
			// toast instead of sending.
			String ip = settings.getString("ip", null);
			
			if(ip != null && InetAddressUtils.isIPv4Address(ip)){
				// keyPressed gives the two strings passed on to the key request, or null for keys
				// it does not map.
				String[] commandAlphabet = ConnectTV.getInstance().keyPressed(pressedButtonID);
				if (commandAlphabet != null){
					// The request runs in an AsyncTask so the network call stays off the UI
					// thread.
					new SendKeyTask().execute(commandAlphabet[0], commandAlphabet[1]);
				}
				else{
					Toast.makeText(getContext(), R.string.key_not_implemented, Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getContext(), R.string.no_tv_connected, Toast.LENGTH_SHORT).show();
			}
			// super.performClick runs only for filled cells, so click listeners and feedback fire
			// only when a button was pressed.
			clicked = super.performClick();
		}
		
		return clicked;
	
	}

	@Override
	public boolean performLongClick() {
		// check first so we won't make touch feedback on empty button
		if (!mEmpty) {
			return super.performLongClick();
		} else {
			return false;
		}
	}

	/**
	 * Toasts must be shown from the UI thread; SendKeyTask calls this from its background thread,
	 * so the toast is posted through the activity.
	 */
	protected void showToast(final String msg, final boolean longLength) {
	        ConnectTV.getInstance().getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                Toast.makeText(getContext(), msg, (longLength) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	            }
	        });
	}

	
	/**
	 * Sends one key press; the result value is unused and a failed request is reported only by a
	 * toast.
	 */
	private class SendKeyTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... strings) {
			if(!ConnectTV.getInstance().soapKeyRequest(strings[0 ], strings[1])){
				showToast(getResources().getString(R.string.tv_not_accessible), true);
			}
			return null;
		}
	}
	
	/**
	 * Applies the finished drag to the two flat configuration arrays. It reads the origin values
	 * held in ConnectTV and the target grid and cell stored by onDrop, so it must run after
	 * onDrop; it works on a background thread and writes the arrays back when done.
	 */
	private class updateButtonConfigTask extends AsyncTask<View, Integer, Integer> {
		@Override
		protected Integer doInBackground(View... params) {
			
			// The arrays are changed in place and then handed back to ConnectTV through the
			// setters.
			int[][] bcaTop = ConnectTV.getInstance().getButtonConfigArrayTop();
			int[][] bcaBottom = ConnectTV.getInstance().getButtonConfigArrayBottom();
			
			// Grid codes: 1 top, 2 bottom, 3 the plus group, whose cell numbers index the lists of
			// available icons.
			int originGrid = ConnectTV.getInstance().getButtonGridOrigin();
			int targetGrid = ConnectTV.getInstance().getButtonGridTarget();
			
			int originCellNumber = ConnectTV.getInstance().getButtonCellNumberOrigin();
			int targetCellNumber = ConnectTV.getInstance().getButtonCellNumberTarget();
			
			
			// The style is the dragged button's, so origin and target partner slots use the same
			// offset: +1 for wide, +4 for tall.
			int buttonStyle = ConnectTV.getInstance().getDraggedButtonStyle();
			
			/*
			 * Each grid is stored as a flat array indexed by
			 * 	SELECTED PAGE * cells per page + CELL NO
			 * the inner array holds [0] free flag (1 = free), [1] icon ID, [2] button style
			 */
			if (params[0].getId() == R.id.delete_zone_view_mid || 
					params[0].getId() == R.id.delete_zone_view_top ) { // dropped on a delete zone
				// Deleting frees the origin slot and clears its icon; a big button's partner slot
				// is freed and its style reset.
				if (originGrid == 1) { // the origin is in the top group
					int originPageNumber = ConnectTV.getInstance().getTopGridPosition();
					bcaTop[(originPageNumber*4)+originCellNumber][0] = 1; // visibility
					bcaTop[(originPageNumber*4)+originCellNumber][1] = 0; // icon ID
					if (buttonStyle == 3) { // 2x1 = horizontal
						bcaTop[(originPageNumber*4)+originCellNumber+1][0] = 1;
						bcaTop[(originPageNumber*4)+originCellNumber+1][2] = 0;
					}
				}
				else if (originGrid == 2) { // the origin is in the bottom group
					int originPageNumber = ConnectTV.getInstance().getBottomGridPosition();
					bcaBottom[(originPageNumber*8)+originCellNumber][0] = 1;
					bcaBottom[(originPageNumber*8)+originCellNumber][1] = 0;
					// Example: bottom page 1, tall button at cell 2 frees rows 10 and 14.
					if (buttonStyle == 2) { // 1x2 = vertical
						bcaBottom[(originPageNumber*8)+originCellNumber+4][0] = 1;
						bcaBottom[(originPageNumber*8)+originCellNumber+4][2] = 0;
					} else if (buttonStyle == 3) { // 2x1 = horizontal
						bcaBottom[(originPageNumber*8)+originCellNumber+1][0] = 1;
						bcaBottom[(originPageNumber*8)+originCellNumber+1][2] = 0;
					}
				}
				// no changes if it's from default plus Button!
			}
			else if(targetGrid == 1 ){ // topGrid

				// Page numbers come from the current position of each grid; for a move within the
				// top grid origin and target page are the same.
				int targetpageNumber = ConnectTV.getInstance().getTopGridPosition();
				
				if (originGrid == 1) { // the drop target and the origin are in the top group
					int originPageNumber = ConnectTV.getInstance().getTopGridPosition();
					// The icon is copied to the target before the origin is cleared; in the other
					// order the target would receive icon 0.
					bcaTop[(targetpageNumber*4)+targetCellNumber][0] = 0;
					bcaTop[(targetpageNumber*4)+targetCellNumber][1] = bcaTop[(originPageNumber*4)+originCellNumber][1];
					bcaTop[(targetpageNumber*4)+targetCellNumber][2] = buttonStyle;
					bcaTop[(originPageNumber*4)+originCellNumber][0] = 1;
					bcaTop[(originPageNumber*4)+originCellNumber][1] = 0;
					bcaTop[(originPageNumber*4)+originCellNumber][2] = 0;
					if (buttonStyle == 3) { // 2x1 = horizontal
						bcaTop[(originPageNumber*4)+originCellNumber+1][0] = 1; // origin
						bcaTop[(originPageNumber*4)+originCellNumber+1][2] = 0;
						// The target partner is flagged taken with no icon and the button's style,
						// marking it as the covered half.
						bcaTop[(targetpageNumber*4)+targetCellNumber+1][0] = 0; // target
						bcaTop[(targetpageNumber*4)+targetCellNumber+1][1] = 0;
						bcaTop[(targetpageNumber*4)+targetCellNumber+1][2] = buttonStyle;
					}
				}
				else if (originGrid == 2) { // the drop target is top group; the origin is in the bottom group
					// Bottom-to-top move: the icon comes from the bottom array and the bottom
					// origin slot is freed.
					int originPageNumber = ConnectTV.getInstance().getBottomGridPosition();
					bcaTop[(targetpageNumber*4)+targetCellNumber][0] = 0;
					bcaTop[(targetpageNumber*4)+targetCellNumber][1] = bcaBottom[(originPageNumber*8)+originCellNumber][1];
					bcaTop[(targetpageNumber*4)+targetCellNumber][2] = buttonStyle;
					bcaBottom[(originPageNumber*8)+originCellNumber][0] = 1;
					bcaBottom[(originPageNumber*8)+originCellNumber][1] = 0;
					bcaBottom[(originPageNumber*8)+originCellNumber][2] = 0;
					if (buttonStyle == 2) { // 1x2 = vertical
						// set origin state
						bcaBottom[(originPageNumber*8)+originCellNumber+4][0] = 1; // origin
						bcaBottom[(originPageNumber*8)+originCellNumber+4][2] = 0;
						// set target
						bcaTop[(targetpageNumber*4)+targetCellNumber+4][0] = 0; // target
						bcaTop[(targetpageNumber*4)+targetCellNumber+4][1] = 0;
						bcaTop[(targetpageNumber*4)+targetCellNumber+4][2] = buttonStyle;
					} else if (buttonStyle == 3) { // 2x1 = horizontal
						// set origin state
						bcaBottom[(originPageNumber*8)+originCellNumber+1][0] = 1; // origin
						bcaBottom[(originPageNumber*8)+originCellNumber+1][2] = 0;
						// set target
						bcaTop[(targetpageNumber*4)+targetCellNumber+1][0] = 0; // target
						bcaTop[(targetpageNumber*4)+targetCellNumber+1][1] = 0;
						bcaTop[(targetpageNumber*4)+targetCellNumber+1][2] = buttonStyle;
					}
				}
				else if (originGrid == 3) { // the drop target is top group; the origin is in the PLUS BOTTOM GROUP
					// A button from the plus group only fills the target; there is no origin slot
					// to free.
					bcaTop[(targetpageNumber*4)+targetCellNumber][0] = 0; // target
					bcaTop[(targetpageNumber*4)+targetCellNumber][2] = buttonStyle; // buttonStyle
					if (buttonStyle == 2) { // 1x2 = vertical
						// Plus cell numbers run over the small icons, then the big, then the long
						// ones; e.g. with 10 small and 3 big icons, plus cell 11 becomes big index
						// 1 and plus cell 14 long index 1.
						originCellNumber -= ConnectTV.getInstance().getRIDs_small().length;
						bcaTop[(targetpageNumber*4)+targetCellNumber][1] = ConnectTV.getInstance().getRIDs_big()[originCellNumber];
						// set target
						bcaTop[(targetpageNumber*4)+targetCellNumber+4][0] = 0; // target
						bcaTop[(targetpageNumber*4)+targetCellNumber+4][1] = 0;
						bcaTop[(targetpageNumber*4)+targetCellNumber+4][2] = buttonStyle;
					} else if (buttonStyle == 3) { // 2x1 = horizontal
						originCellNumber = originCellNumber - ConnectTV.getInstance().getRIDs_small().length - ConnectTV.getInstance().getRIDs_big().length;
						bcaTop[(targetpageNumber*4)+targetCellNumber][1] = ConnectTV.getInstance().getRIDs_long()[originCellNumber]; // icon
						// set target
						bcaTop[(targetpageNumber*4)+targetCellNumber+1][0] = 0; // target
						bcaTop[(targetpageNumber*4)+targetCellNumber+1][1] = 0;
						bcaTop[(targetpageNumber*4)+targetCellNumber+1][2] = buttonStyle;
					} else {
						// Single buttons use the plus cell number directly as small-icon index.
						bcaTop[(targetpageNumber*4)+targetCellNumber][1] = ConnectTV.getInstance().getRIDs_small()[originCellNumber]; // icon						
					}
				}				
			} else if (targetGrid == 2) { // bottomGrid

				// Moves into the bottom grid mirror the top-grid branch with 8 cells per page.
				int targetpageNumber = ConnectTV.getInstance().getBottomGridPosition();
				
				if (originGrid == 1) { // the drop target is bottom group; the origin is in the top group
					int originPageNumber = ConnectTV.getInstance().getTopGridPosition();
					bcaBottom[(targetpageNumber*8)+targetCellNumber][0] = 0;
					bcaBottom[(targetpageNumber*8)+targetCellNumber][1] = bcaTop[(originPageNumber*4)+originCellNumber][1];
					bcaBottom[(targetpageNumber*8)+targetCellNumber][2] = buttonStyle;
					bcaTop[(originPageNumber*4)+originCellNumber][0] = 1;
					bcaTop[(originPageNumber*4)+originCellNumber][1] = 0;
					bcaTop[(originPageNumber*4)+originCellNumber][2] = 0;
					if (buttonStyle == 3) { // 2x1 = horizontal
						bcaTop[(originPageNumber*4)+originCellNumber+1][0] = 1; // origin
						bcaTop[(originPageNumber*4)+originCellNumber+1][2] = 0;
						bcaBottom[(targetpageNumber*8)+targetCellNumber+1][0] = 0; // target
						bcaBottom[(targetpageNumber*8)+targetCellNumber+1][1] = 0;
						bcaBottom[(targetpageNumber*8)+targetCellNumber+1][2] = buttonStyle;
					}
				}
				else if (originGrid == 2) { // the drop target and the origin are in the bottom group
					int originPageNumber = ConnectTV.getInstance().getBottomGridPosition();
					bcaBottom[(targetpageNumber*8)+targetCellNumber][0] = 0;
					bcaBottom[(targetpageNumber*8)+targetCellNumber][1] = bcaBottom[(originPageNumber*8)+originCellNumber][1];
					bcaBottom[(targetpageNumber*8)+targetCellNumber][2] = buttonStyle;
					bcaBottom[(originPageNumber*8)+originCellNumber][0] = 1;
					bcaBottom[(originPageNumber*8)+originCellNumber][1] = 0;
					bcaBottom[(originPageNumber*8)+originCellNumber][2] = 0;
					if (buttonStyle == 2) { // 1x2 = vertical
						// set origin state
						bcaBottom[(originPageNumber*8)+originCellNumber+4][0] = 1; // origin
						bcaBottom[(originPageNumber*8)+originCellNumber+4][2] = 0;
						// set target
						bcaBottom[(targetpageNumber*8)+targetCellNumber+4][0] = 0; // target
						bcaBottom[(targetpageNumber*8)+targetCellNumber+4][1] = 0;
						bcaBottom[(targetpageNumber*8)+targetCellNumber+4][2] = buttonStyle;
					} else if (buttonStyle == 3) { // 2x1 = horizontal
						// set origin state
						bcaBottom[(originPageNumber*8)+originCellNumber+1][0] = 1; // origin
						bcaBottom[(originPageNumber*8)+originCellNumber+1][2] = 0;
						// set target
						bcaBottom[(targetpageNumber*8)+targetCellNumber+1][0] = 0; // target
						bcaBottom[(targetpageNumber*8)+targetCellNumber+1][1] = 0;
						bcaBottom[(targetpageNumber*8)+targetCellNumber+1][2] = buttonStyle;
					}
				}
				else if (originGrid == 3) { // the drop target is bottom group; the origin is in the PLUS BOTTOM GROUP
					bcaBottom[(targetpageNumber*8)+targetCellNumber][0] = 0; // target
					bcaBottom[(targetpageNumber*8)+targetCellNumber][2] = buttonStyle; // buttonStyle
					if (buttonStyle == 2) { // 1x2 = vertical
						originCellNumber -= ConnectTV.getInstance().getRIDs_small().length;
						bcaBottom[(targetpageNumber*8)+targetCellNumber][1] = ConnectTV.getInstance().getRIDs_big()[originCellNumber];
						// set target
						bcaBottom[(targetpageNumber*8)+targetCellNumber+4][0] = 0; // target
						bcaBottom[(targetpageNumber*8)+targetCellNumber+4][1] = 0;
						bcaBottom[(targetpageNumber*8)+targetCellNumber+4][2] = buttonStyle;
					} else if (buttonStyle == 3) { // 2x1 = horizontal
						originCellNumber = originCellNumber - ConnectTV.getInstance().getRIDs_small().length - ConnectTV.getInstance().getRIDs_big().length;
						bcaBottom[(targetpageNumber*8)+targetCellNumber][1] = ConnectTV.getInstance().getRIDs_long()[originCellNumber]; // icon
						// set target
						bcaBottom[(targetpageNumber*8)+targetCellNumber+1][0] = 0; // target
						bcaBottom[(targetpageNumber*8)+targetCellNumber+1][1] = 0;
						bcaBottom[(targetpageNumber*8)+targetCellNumber+1][2] = buttonStyle;
					} else {
						bcaBottom[(targetpageNumber*8)+targetCellNumber][1] = ConnectTV.getInstance().getRIDs_small()[originCellNumber]; // icon						
					}
				}				
			}			
			// Both arrays are written back even when no branch above matched.
			ConnectTV.getInstance().setButtonConfigArrayTop(bcaTop);
			ConnectTV.getInstance().setButtonConfigArrayBottom(bcaBottom);
			
			return null;
		}
	}
	
}
