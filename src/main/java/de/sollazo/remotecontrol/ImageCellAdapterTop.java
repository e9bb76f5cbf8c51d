/*
 * Adapter for one top grid page of four cells, built from the button config table in ConnectTV.
 * The page index set in the constructor picks the rows: row = page*4 + cell, so page 2, cell 1
 * reads row 9. If a row's column 0 is 0, the cell holds a button: column 1 is its image (0 leaves
 * the cell invisible), and column 2 equal to 3 doubles its width. Any other value in column 0
 * makes a visible empty cell.
 */
package de.sollazo.remotecontrol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageCellAdapterTop extends BaseAdapter {
    /**
     * Fixed cell count per page, matching the four rows read for each page.
     */
    public static final int DEFAULT_NUM_IMAGES = 4;

    private Context mContext;


    public ViewGroup mParentView = null;
    private int position;

    private int cellwidth;
    private int cellheight;

    public ImageCellAdapterTop(Context c) {
        mContext = c;
        position = 0;
    }

    public ImageCellAdapterTop(Context c,int position) {
        mContext = c;
        this.position = position;
    }

    public int getCount() {
        return DEFAULT_NUM_IMAGES;
    }

    /**
     * No item object is returned; cells are built straight from the table.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        mParentView = parent;

        // Cells are a quarter of the screen width minus 10 px, with height half of that. On a 1080
        // px wide screen this gives 260 x 130.
        cellwidth = ConnectTV.getInstance().getScreenWidth()/4-10;
        cellheight =  cellwidth/2;

        int[][] bcat = ConnectTV.getInstance().getButtonConfigArrayTop();

        ImageCell cell;
        // A new cell is made on every call and convertView is not reused, so each cell's state
        // comes straight from the current table.
        cell = new ImageCell(mContext);
        cell.setLayoutParams(new AbsListView.LayoutParams(cellwidth, cellheight));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if(bcat[this.position*4+position][0] == 0){
            cell.mEmpty = false;
            if (bcat[this.position*4+position][1] != 0) {
                // double width for buttons of type 3
                if(bcat[this.position*4+position][2] == 3){
                    cell.setLayoutParams(new AbsListView.LayoutParams(cellwidth*2, cellheight));
                }
                cell.setImageResource(bcat[this.position*4+position][1]);
                cell.setVisibility(View.VISIBLE);
            } else {
                cell.setVisibility(View.INVISIBLE);
            }
        } else {
            cell.mEmpty = true;
            cell.setVisibility(View.VISIBLE);
        }

        cell.mbuttonStyle = ConnectTV.getInstance().getDraggedButtonStyle();
        cell.mCellNumber = position;
        cell.mGrid = 1;
        cell.setBackgroundResource(R.color.transparent);
        // The context must implement View.OnLongClickListener, otherwise this cast throws
        // ClassCastException.
        cell.setOnLongClickListener((View.OnLongClickListener) mContext);
        return cell;
    }
}
