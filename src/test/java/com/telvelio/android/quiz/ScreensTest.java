/*
 * Tests the history, settings and about screens, each reached through a menu item and opened with
 * Quiz.next. History totals combine a seeded run with one played here, and the settings changes
 * are checked both through SettingManager and through their effect on a new question screen.
 */
package com.telvelio.android.quiz;

import static com.telvelio.android.quiz.Quiz.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telvelio.android.quiz.Q000012.R;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.HistoryManager;
import com.telvelio.android.quiz.model.SettingManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Before
	public void setUp() {
		Quiz.freshProcess();
	}

	@Test
	public void historyShowsTotalsAndRunsAndSorts() throws Exception {
		// Seeds an earlier run of 10 right out of 10 with time 9000, dated a day back, so the
		// totals below combine it with the run played here: 30 questions, 29 right, 29 / 30 =
		// 96.7%.
		HistoryManager.getInstance().addHistory(ContentsManager.MODE.FULL, 10, 10, 9000);
		Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
		HistoryManager.getInstance().getHistories().get(0).mDate = yesterday;
		ResultActivity result = Quiz.play(Quiz.start(Quiz.launch()), 1);
		shadowOf(result).clickMenuItem(3);
		HistoryActivity history = Quiz.next(result, HistoryActivity.class);

		View screen = history.getWindow().getDecorView();
		assertEquals("30", text(screen, R.id.TxtQuestionCount));
		assertEquals("29", text(screen, R.id.TxtCorrectCount));
		assertEquals("1", text(screen, R.id.TxtWrongCount));
		assertEquals("96.7%", text(screen, R.id.TxtAccuracyRate));
		ListView list = (ListView) history.findViewById(R.id.resultList);
		View row = list.getAdapter().getView(0, null, list);
		Date played = HistoryManager.getInstance().getHistories().get(0).mDate;
		// Rows are in date order, newest first: today's run shows a time of day and yesterday's a
		// month/day, both formatted with the default locale and time zone.
		assertEquals(new SimpleDateFormat("HH:mm").format(played), text(row, R.id.IDHisDate));
		assertEquals("Full", text(row, R.id.IDHisMode));
		assertEquals("20", text(row, R.id.IDHisQuestionCount));
		assertEquals("19", text(row, R.id.IDHisCorrectCount));
		assertEquals("95.0", text(row, R.id.IDHisRate));
		assertEquals(new SimpleDateFormat("MM/dd").format(yesterday), text(list.getAdapter().getView(1, null, list), R.id.IDHisDate));

		// Sort switches to result order (higher rate first) and back to date order.
		shadowOf(history).clickMenuItem(Menu.FIRST);
		// In result order the seeded 100.0 run, time 9.0, comes first; a second FIRST returns to
		// date order, and FIRST + 1 finishes the screen.
		assertEquals("100.0", text(list.getAdapter().getView(0, null, list), R.id.IDHisRate));
		assertEquals("9.0", text(list.getAdapter().getView(0, null, list), R.id.IDHisTime));
		shadowOf(history).clickMenuItem(Menu.FIRST);
		assertEquals("95.0", text(list.getAdapter().getView(0, null, list), R.id.IDHisRate));
		shadowOf(history).clickMenuItem(Menu.FIRST + 1);
		assertTrue(history.isFinishing());
	}

	@Test
	public void settingsReachTheNextQuestions() throws Exception {
		TopActivity top = Quiz.launch();
		shadowOf(top).clickMenuItem(Menu.FIRST + 2);
		SettingsActivity settings = Quiz.next(top, SettingsActivity.class);
		ListView list = settings.getListView();
		// Clicking the first three rows turns off the three check boxes asserted below.
		for (int i = 0; i < 3; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		// Row 3 opens the time-limit edit dialog; OK stores 3 and the summary then reads 3 sec.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) limit.findViewById(android.R.id.edit)).setText("3");
		limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Quiz.idle(100);

		Preference timeLimit = settings.findPreference(settings.getString(R.string.pref_key_time_limit));
		assertEquals("3 sec", timeLimit.getSummary().toString());
		SettingManager setting = SettingManager.getInstance();
		assertFalse(setting.getEnableSound());
		assertFalse(setting.getEnableVibe());
		assertFalse(setting.getAutoTransition());
		assertEquals(3, setting.getTimeLimit());

		// A new question screen takes the 3 s limit; with auto transition off the screen stays
		// open after a correct answer, and with sound and vibration off nothing plays or vibrates.
		QuestionActivity question = Quiz.start(Quiz.launch());
		assertEquals(3000, ((ProgressBar) question.findViewById(R.id.progressBar)).getMax());
		Quiz.option(question, true).performClick();
		Quiz.idle(600);
		assertFalse(question.isFinishing());
		assertFalse(Quiz.sounds().wasResourcePlayed(R.raw.correct));
		assertFalse(shadowOf((Vibrator) question.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// The check boxes are what the settings load at the next start.
		setting.load();
		assertFalse(setting.getEnableSound());
		assertFalse(setting.getEnableVibe());
		assertFalse(setting.getAutoTransition());
	}

	@Test
	public void aboutShowsTheAppAndQuizVersions() {
		TopActivity top = Quiz.launch();
		shadowOf(top).clickMenuItem(Menu.FIRST + 4);
		AboutAppActivity about = Quiz.next(top, AboutAppActivity.class);

		// Both pages are loaded as data, so the test reads the last data given to each WebView:
		// the app name with its version, and the quiz version followed by an empty paragraph.
		String app = shadowOf((WebView) about.findViewById(R.id.IDWebViewAboutApp)).getLastLoadDataWithBaseURL().data;
		String quiz = shadowOf((WebView) about.findViewById(R.id.IDWebViewAboutQuiz)).getLastLoadDataWithBaseURL().data;
		assertTrue(app, app.contains("<h3>World Quiz</h3>\n<p>Version 1.1</p>"));
		assertTrue(quiz, quiz.contains("<p>Version 1.0</p>\n<p></p>"));
		// Menu item FIRST finishes the about screen.
		shadowOf(about).clickMenuItem(Menu.FIRST);
		assertTrue(about.isFinishing());
	}
}
