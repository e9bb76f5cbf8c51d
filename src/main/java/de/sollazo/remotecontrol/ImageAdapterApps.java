package de.sollazo.remotecontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Shows the icons of the TV apps in the apps page's grid.
 */
public class ImageAdapterApps extends BaseAdapter {
	private Context		mContext;
	private int			count;
	private Bitmap[]	bitmaps;

	public ImageAdapterApps(Context c) {
		mContext = c;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setBitmap(Bitmap[] bitmaps) {
		this.bitmaps = bitmaps;
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		return bitmaps[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		// A failed download left a null bitmap, which shows as an empty cell.
		imageView.setImageBitmap(bitmaps[position]);
		return imageView;
	}
}
