/*
 * Gives every implementing class one shared static ADUtility constant named mADUtility.
 */
package com.telvelio.android.ad;

public interface ADInterface {
	ADUtility mADUtility = new ADUtility();
}
