package com.telvelio.android.quiz.common.animation;

import android.app.Activity;
import android.view.animation.Animation;

/**
 * AnimationListener with empty callbacks, so callers override only the ones they need. The
 * activity given at construction is handed back by getActivity.
 */
public class ListenerAdapter implements Animation.AnimationListener {
	private Activity mActivity = null;

	public ListenerAdapter() {
	}

	public ListenerAdapter(Activity aActivity) {
		mActivity = aActivity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
