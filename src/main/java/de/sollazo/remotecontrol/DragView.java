package de.sollazo.remotecontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The floating image of the dragged view, drawn on the DragLayer under the finger.
 */
public class DragView extends View {
	private Bitmap	mBitmap;

	public DragView(Context context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	/**
	 * Adds the image to the layer with its top left corner at x, y of the layer.
	 */
	public void show(ViewGroup layer, int x, int y) {
		layer.addView(this, new FrameLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight()));
		move(x, y);
	}

	public void move(int x, int y) {
		setTranslationX(x);
		setTranslationY(y);
	}

	public void remove() {
		((ViewGroup) getParent()).removeView(this);
	}
}
