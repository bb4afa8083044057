package com.telvelio.android.quiz;

import android.app.Activity;
import android.os.Bundle;

import com.telvelio.android.ad.ADInterface;
import com.telvelio.android.ad.ADUtility;

/**
 * Each activity has its own mADUtility, which hides the one that ADInterface shares, so that
 * pausing and resuming reach this activity's own ad.
 */
public class BaseActivity extends Activity implements ADInterface {
	protected final ADUtility mADUtility = new ADUtility();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		if (mADUtility != null) {
			// The ad pauses before the superclass pause; on resume it restarts after
			// super.onResume.
			mADUtility.pause();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mADUtility != null) {
			mADUtility.resume();
		}
	}

	@Override
	protected void onDestroy() {
		if (mADUtility != null) {
			this.mADUtility.destroy();
		}
		super.onDestroy();
	}

}
