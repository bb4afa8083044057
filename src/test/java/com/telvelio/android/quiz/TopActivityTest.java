/*
 * Checks the top screen right after launch, with Quiz.freshProcess run before each test. The first
 * case reads the title, the start button, the ad view's class and the retry and random buttons'
 * labels and states, then taps expand. The second runs under the ja qualifier and expects the
 * title in Japanese, so the content loaded follows the device locale.
 */
package com.telvelio.android.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.telvelio.android.quiz.Q000012.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
	@Before
	public void setUp() {
		Quiz.freshProcess();
	}

	@Test
	public void startShowsTheQuizOnTheTopScreen() {
		TopActivity top = Quiz.launch();

		assertEquals("World Geography", ((TextView) top.findViewById(R.id.TxtTitle)).getText().toString());
		assertTrue(top.findViewById(R.id.btnStart).isShown());
		assertTrue(top.findViewById(R.id.IDViewAdMob) instanceof AdView);
		Button retry = (Button) top.findViewById(R.id.IDButtonRetryStart);
		// On a fresh process the test expects a retry count of 0 in the label and the button
		// disabled, with nothing to retry yet.
		assertEquals("Retry mistakes (0)", retry.getText().toString());
		assertFalse(retry.isEnabled());
		Button random = (Button) top.findViewById(R.id.IDButtonRandomStart);
		assertEquals("Random 10", random.getText().toString());
		assertTrue(random.isEnabled());

		top.findViewById(R.id.IDButtonExpand).performClick();
		// GONE, not INVISIBLE: the expand button also gives up its layout space after the tap, and
		// the random button, already expected enabled, must now be shown.
		assertEquals(View.GONE, top.findViewById(R.id.IDButtonExpand).getVisibility());
		assertTrue(random.isShown());
	}

	@Test
	@Config(qualifiers = "ja")
	public void startLoadsTheContentsOfTheLocaleLanguage() {
		TopActivity top = Quiz.launch();

		assertEquals("世界の地理", ((TextView) top.findViewById(R.id.TxtTitle)).getText().toString());
	}
}
