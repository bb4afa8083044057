package com.telvelio.android.parts;

import static org.junit.Assert.assertEquals;

import android.util.TypedValue;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdjustTextSizeViewTest {
	private static float laidOut(TextView view, String text, int width) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
		view.setText(text);
		view.layout(0, 0, width, 40);
		return view.getTextSize();
	}

	@Test
	public void textShrinksToFitOnceButNotBelowSizeOverLines() {
		String wide = "A text far wider than its view";
		assertEquals(30f, laidOut(new ATSButton(RuntimeEnvironment.getApplication()), "Fits", 200), 0f);
		assertEquals(15f, laidOut(new ATSButton(RuntimeEnvironment.getApplication()), wide, 10), 0f);

		ATSTextView text = new ATSTextView(RuntimeEnvironment.getApplication());
		text.setViewLines(3);
		assertEquals(10f, laidOut(text, wide, 10), 0f);
		// Adjusted once: a later layout leaves the size alone.
		assertEquals(30f, laidOut(text, wide, 12), 0f);
	}
}
