package com.telvelio.android.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelio.android.quiz.Q000012.R;
import com.telvelio.android.quiz.contents.HistoryManager;
import com.telvelio.android.quiz.model.SettingManager;
import com.telvelio.android.quiz.model.SoundManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Drives the app as a user does: each screen is built from the intent that the previous one
 * started.
 */
final class Quiz {
	private Quiz() {
	}

	/** The app's singletons outlive a test here, as they would not outlive a process. */
	static void freshProcess() {
		HistoryManager.getInstance().getHistories().clear();
		SettingManager.getInstance().setTimeLimit(0);
	}

	/** The sound pool that SoundManager plays from. */
	static ShadowSoundPool sounds() throws Exception {
		Field pool = SoundManager.class.getDeclaredField("sp");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(SoundManager.getInstance()));
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The manifest's launcher activity, started as the launcher starts it. */
	static TopActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return (TopActivity) open(intent);
	}

	private static ActivityController<? extends Activity> opened;

	static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// A device also gives the new window the focus.
			opened = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
			Activity activity = opened.get();
			idle(1000);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Ends the activity opened last, as a device does once it has finished. */
	static void destroy(Activity activity) {
		assertSame(activity, opened.get());
		opened.pause().stop().destroy();
	}

	/** Opens the activity that from started last, which must be of the given type. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) open(intent);
	}

	static QuestionActivity start(TopActivity top) {
		top.findViewById(R.id.btnStart).performClick();
		idle(400);
		return next(top, QuestionActivity.class);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The row that QuestionActivity builds for the question: its image, then its text. */
	static ViewGroup questionRow(QuestionActivity question) {
		return (ViewGroup) ((ViewGroup) question.findViewById(R.id.layout_question)).getChildAt(0);
	}

	static LinearLayout options(QuestionActivity question) {
		return (LinearLayout) question.findViewById(R.id.layout_options);
	}

	static Button option(QuestionActivity question, boolean correct) throws Exception {
		LinearLayout options = options(question);
		String answer = question.getQuestion().getCorrect();
		for (int i = 0; i < options.getChildCount(); i++) {
			Button button = (Button) options.getChildAt(i);
			if (answer.equals(button.getText().toString()) == correct) {
				return button;
			}
		}
		throw new AssertionError("no such option");
	}

	/** Answers and goes on as a user does: auto transition, else the popup's close button. */
	static Activity answer(QuestionActivity question, boolean correct) throws Exception {
		option(question, correct).performClick();
		idle(600);
		if (!question.isFinishing()) {
			question.resultDlg.findViewById(R.id.btn_close_popup).performClick();
		}
		Intent intent = shadowOf(question).getNextStartedActivity();
		return open(intent);
	}

	/** Plays a whole run from its first question, the given number wrong first, and returns the result screen. */
	static ResultActivity play(QuestionActivity question, int wrong) throws Exception {
		Activity screen = question;
		for (int i = 0; screen instanceof QuestionActivity; i++) {
			screen = answer((QuestionActivity) screen, i >= wrong);
		}
		return (ResultActivity) screen;
	}
}
