/*
 * Loads an AdMob banner into a view found in the given activity and forwards pause and resume to
 * that banner. Until showAD has run, pause and resume do nothing because no AdView is held.
 */
package com.telvelio.android.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ADUtility {
	private AdView mViewAdMob = null;
	private Activity mActivity = null;
	private int mIDViewAdMob = 0;

	public ADUtility() {
	}

	public void showAD(Activity aActivity, int aIDViewAdMob) {
		mActivity = aActivity;
		mIDViewAdMob = aIDViewAdMob;

		// AdMob の AdView の参照保持
		mViewAdMob = (AdView) mActivity.findViewById(mIDViewAdMob);

		// Requests from the emulator and from the listed device id are marked as test requests.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("YOUR_TEST_DEVICE_ID").build();

		mViewAdMob.loadAd(adRequest);
	}

	public void destroy() {
	}

	public void pause() {
		if (mViewAdMob != null) {
			mViewAdMob.pause();
		}
	}

	public void resume() {
		if (mViewAdMob != null) {
			mViewAdMob.resume();
		}
	}
}
