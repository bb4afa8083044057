/*
 * Shrinks a TextView's text size once, so that its text fits on one line within the view's usable
 * width. The size never goes below the original size divided by the configured line count.
 */
package com.telvelio.android.parts;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

class AdjustTextSizeView {

	private int mTextOffset = 0;
	/**
	 * Set after the first run; later calls do nothing, so later changes to the text or width are
	 * not refitted.
	 */
	private boolean mAdjusted = false;
	private int mViewLines = 2;

	public void setViewLines(int aViewLines) {
		mViewLines = aViewLines;
	}

	public void adjustTextSize(TextView aView) {
		if (!mAdjusted) {

			// view幅取得
			Drawable[] da = aView.getCompoundDrawables();
			mTextOffset = 0;
			for (Drawable d : da) {
				if (d != null) {
					// Each compound drawable counts its width plus the drawable padding on both
					// sides.
					mTextOffset += (d.getBounds().width() + aView.getCompoundDrawablePadding() * 2);
				}
			}
			mTextOffset += (aView.getPaddingLeft() + aView.getPaddingRight());
			Paint paint = new Paint();
			// Must run after layout, because getWidth is 0 before that and the text would then
			// shrink to the floor.
			int viewWidth = aView.getWidth() - mTextOffset;
			float textSize = aView.getTextSize();
			// With the default of 2 lines, a 40px size can shrink to no less than 20px.
			float minTextSize = textSize / mViewLines;

			paint.setTextSize(textSize);
			String text = aView.getText().toString();
			float textWidth = paint.measureText(text);

			// Shrink the text one pixel at a time until it fits, but not below the minimum size
			while (viewWidth < textWidth) {
				if (minTextSize >= textSize) {
					textSize = minTextSize;
					break;
				}
				textSize -= 1.0f;
				paint.setTextSize(textSize);
				textWidth = paint.measureText(text);
			}
			// The size is applied in pixels, the same unit that getTextSize returned.
			aView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			mAdjusted = true;
		}

	}
}
