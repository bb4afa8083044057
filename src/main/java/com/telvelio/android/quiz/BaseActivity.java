package com.telvelio.android.quiz;

import android.app.Activity;
import android.os.Bundle;

import com.telvelio.android.ad.ADInterface;

/**
 * Implementing ADInterface gives every activity the same shared mADUtility.
 */
public class BaseActivity extends Activity implements ADInterface {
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
