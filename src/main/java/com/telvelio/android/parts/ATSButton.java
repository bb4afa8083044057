package com.telvelio.android.parts;

import android.content.Context;
import android.widget.Button;

/**
 * Button whose text shrinks to fit its width, once the view has been laid out.
 */
public class ATSButton extends Button implements AdjustTextSizeViewInterface {
	private AdjustTextSizeView mAdjustTextSizeView = new AdjustTextSizeView();

	public ATSButton(Context context) {
		super(context);
	}

	@Override
	public void adjustTextSize() {
		mAdjustTextSizeView.adjustTextSize(this);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The width is known only after layout. The fitted size is set after this pass, so that
		// it gets a measure and layout pass of its own.
		if (getWidth() > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					adjustTextSize();
				}
			});
		}
	}
}
