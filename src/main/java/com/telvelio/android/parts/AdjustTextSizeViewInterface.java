/*
 * Declares a no-argument adjustTextSize hook for views that refit their text.
 */
package com.telvelio.android.parts;

interface AdjustTextSizeViewInterface {
	void adjustTextSize();
}
