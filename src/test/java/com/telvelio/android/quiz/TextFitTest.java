package com.telvelio.android.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Text sizes that AdjustTextSizeView fits, with real font metrics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A narrow, tall screen: the option height gives a text size that long options must give up.
@Config(qualifiers = "w200dp-h900dp")
public class TextFitTest {
	@Test
	public void questionTextAndLongOptionsAreLaidOutAtTheirFittedSize() throws Exception {
		Quiz.freshProcess();
		Activity screen = Quiz.start(Quiz.launch());
		boolean shrunk = false;
		while (screen instanceof QuestionActivity) {
			QuestionActivity question = (QuestionActivity) screen;
			if (!question.getQuestion().hasResource()) {
				ScrollView scroll = (ScrollView) Quiz.questionRow(question).getChildAt(0);
				TextView text = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
				// 80 sp, fitted once and not below 80 / 3 for three lines: no question fits one line.
				assertEquals(80f / 3, text.getTextSize(), 0.01f);
				assertTrue(text.getLineCount() > 1);
				assertTrue(text.getBottom() <= scroll.getHeight());
			}
			ViewGroup options = Quiz.options(question);
			float smallest = Float.MAX_VALUE, largest = 0;
			for (int i = 0; i < options.getChildCount(); i++) {
				TextView option = (TextView) options.getChildAt(i);
				String value = option.getText().toString();
				assertEquals(value, 1, option.getLineCount());
				assertTrue(value, option.getPaint().measureText(value)
						<= option.getWidth() - option.getCompoundPaddingLeft() - option.getCompoundPaddingRight());
				smallest = Math.min(smallest, option.getTextSize());
				largest = Math.max(largest, option.getTextSize());
			}
			shrunk |= smallest < largest;
			screen = Quiz.answer(question, true);
		}
		assertTrue(shrunk);
	}
}
