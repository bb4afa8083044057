/*
 * Converts between Bitmap and Drawable using the stored Context's resources, and overlays one
 * bitmap on top of another.
 */
package com.telvelio.android.imagelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageFactory {

	private Context mContext = null;

	public ImageFactory(Context aContext) {
		mContext = aContext;
	}

	/**
	 * The result takes the first bitmap's size, and both bitmaps are scaled to fill it. For
	 * example, a 50x50 second bitmap over a 100x100 first one is stretched to 100x100.
	 */
	public Bitmap merge(Bitmap first, Bitmap second) {
		Bitmap merged = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(merged);
		Rect rectMerged = new Rect(0, 0, merged.getWidth(), merged.getHeight());
		Rect rectFirst = new Rect(0, 0, first.getWidth(), first.getHeight());
		Rect rectSecond = new Rect(0, 0, second.getWidth(), second.getHeight());

		canvas.drawBitmap(first, rectFirst, rectMerged, null);
		// The second bitmap is drawn last, so it lies on top of the first.
		canvas.drawBitmap(second, rectSecond, rectMerged, null);
		return merged;
	}

	/**
	 * Works only for a BitmapDrawable; any other Drawable type makes the cast throw
	 * ClassCastException.
	 */
	public Bitmap toBitmap(Drawable aDrawable) {
		return ((BitmapDrawable) aDrawable).getBitmap();
	}

	public Drawable toDrawable(Bitmap aBitmap) {
		return new BitmapDrawable(mContext.getResources(), aBitmap);
	}

}
