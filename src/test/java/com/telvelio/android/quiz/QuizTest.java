/*
 * Drives the quiz end to end through the Quiz helper: each test launches the top screen, starts a
 * run, and moves screen to screen by opening the intent the previous screen started, checking
 * recorded results, popups, sounds, timers and menus on the way. Results are read back from
 * ContentsManager by position, so assertions depend on answering in a known order; Quiz.play
 * answers the first N questions wrong and the rest right. setUp resets the shared singletons
 * first, because they would otherwise carry one test's histories and time limit into the next.
 */
package com.telvelio.android.quiz;

import static com.telvelio.android.quiz.Quiz.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvelio.android.parts.ATSButton;
import com.telvelio.android.quiz.Q000012.R;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.HistoryManager;
import com.telvelio.android.quiz.contents.Question;
import com.telvelio.android.quiz.contents.Result;
import com.telvelio.android.quiz.model.SettingManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	/**
	 * Singleton the activities also use; the result list and the current category are read through
	 * it after the screens have recorded them.
	 */
	private final ContentsManager contents = ContentsManager.getInstance();

	@Before
	public void setUp() {
		// Without this, histories and a time limit left by an earlier test would change the counts
		// and timers checked here.
		Quiz.freshProcess();
	}

	/**
	 * The index is the question's place in the run, since results are read in answer order; get
	 * throws if fewer questions have been answered.
	 */
	private Result result(int index) throws Exception {
		return contents.getResult().getResults().get(index);
	}

	/**
	 * Drawables carry no resource id of their own, so they are compared by the id the shadow
	 * recorded when each one was created.
	 */
	private static int drawableRes(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** A question with an asset image shows it beside the text. */
	private static QuestionActivity shown(QuestionActivity question) {
		// Only questions whose hasResource is true get the image check; the image is the first
		// child of the question row, and 64 is the intrinsic width the asset is expected to load
		// at.
		if (question.getQuestion().hasResource()) {
			ViewGroup row = Quiz.questionRow(question);
			assertEquals(64, ((ImageView) row.getChildAt(0)).getDrawable().getIntrinsicWidth());
		}
		return question;
	}

	@Test
	public void normalQuizRecordsEachAnswerAndEndsOnTheResults() throws Exception {
		// Launch then start follows the path a user takes with the start button, so question 1 of
		// 20 is on screen.
		QuestionActivity question = shown(Quiz.start(Quiz.launch()));
		Question first = question.getQuestion();

		// The pattern needs a full-width space before the count and one decimal of seconds, for
		// example "1/20 (0.0 sec)".
		assertTrue(text(question.getWindow().getDecorView(), R.id.TxtTitle).matches("World Geography　1/20 \\(\\d+\\.\\d sec\\)"));
		assertEquals(4, Quiz.options(question).getChildCount());
		assertTrue(Quiz.options(question).getChildAt(0) instanceof ATSButton);
		// The answer is recorded inside the click itself, so result 0 can be read without running
		// the looper.
		Quiz.option(question, false).performClick();

		assertEquals(Result.ResultType.Wrong, result(0).getValue());
		assertEquals(first.getCorrect(), result(0).getCorrect());
		Dialog popup = question.resultDlg;
		assertTrue(popup.isShowing());
		// A wrong answer shows the wrong icon and the direction to go on by hand, and the correct
		// option gets the circle icon in its left compound-drawable slot.
		assertEquals(R.drawable.wrong, drawableRes((ImageView) popup.findViewById(R.id.result_icon)));
		assertEquals(R.drawable.direction_wrong_next, drawableRes((ImageView) popup.findViewById(R.id.direction_icon)));
		Button correct = Quiz.option(question, true);
		assertEquals(R.drawable.option_icon_circle, shadowOf(correct.getCompoundDrawables()[0]).getCreatedFromResId());
		// The default settings, which freshProcess leaves alone apart from the time limit, are
		// expected to play the wrong sound and vibrate.
		ShadowSoundPool sounds = Quiz.sounds();
		assertTrue(sounds.wasResourcePlayed(R.raw.wrong));
		Vibrator vibrator = (Vibrator) question.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		// The close button moves on, also before a correct answer moves on by itself after 500 ms.
		popup.findViewById(R.id.btn_close_popup).performClick();
		// next checks that the close button started a QuestionActivity and opens it; the title now
		// ends in 2/20.
		question = shown(Quiz.next(question, QuestionActivity.class));
		assertTrue(question.getTitle().toString().endsWith("2/20"));
		Quiz.option(question, true).performClick();
		assertEquals(Result.ResultType.Correct, result(1).getValue());
		assertEquals(R.drawable.direction_correct_auto, drawableRes((ImageView) question.resultDlg.findViewById(R.id.direction_icon)));
		assertTrue(sounds.wasResourcePlayed(R.raw.correct));
		// Closing at once and then idling 600 ms, past the 500 ms auto step, tests that the two
		// ways to move on do not both fire.
		question.resultDlg.findViewById(R.id.btn_close_popup).performClick();
		Quiz.idle(600);
		QuestionActivity second = question;
		question = shown(Quiz.next(question, QuestionActivity.class));
		// next took the one intent the close button started; none is left, so the auto transition
		// did not start a second screen.
		assertNull(shadowOf(second).getNextStartedActivity());

		// Starts at 2 because two questions are done: this answers questions 3 to 19, each answer
		// waiting 600 ms and opening whatever screen was started.
		for (int i = 2; i < 19; i++) {
			question = shown((QuestionActivity) Quiz.answer(question, true));
		}
		// The 20th answer shows the result direction and hides the extender, so the last question
		// offers no extended menu.
		Quiz.option(question, true).performClick();
		assertEquals(R.drawable.direction_result, drawableRes((ImageView) question.resultDlg.findViewById(R.id.direction_icon)));
		assertEquals(View.GONE, question.resultDlg.findViewById(R.id.btn_extender).getVisibility());
		// Idling past the auto step and then pressing close must still leave ResultActivity as the
		// first started screen, which next asserts.
		Quiz.idle(600);
		question.resultDlg.findViewById(R.id.btn_close_popup).performClick();
		Quiz.next(question, ResultActivity.class);
	}

	/**
	 * Advances both real time and looper time past the 3 s limit, so it passes whichever clock the
	 * timer reads; the 200 ms idle processes the expiry and its transition.
	 */
	private static QuestionActivity timeOut(QuestionActivity question) throws InterruptedException {
		Thread.sleep(3300);
		Quiz.idle(200);
		return question;
	}

	@Test
	public void timeLimitRecordsWrongAndMovesOn() throws Exception {
		// A 3 s limit shows the progress bar with a max of 3000, so the bar counts milliseconds.
		SettingManager.getInstance().setTimeLimit(3);
		QuestionActivity question = Quiz.start(Quiz.launch());
		ProgressBar progress = (ProgressBar) question.findViewById(R.id.progressBar);

		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(3000, progress.getMax());
		// After the timeout the bar is full, result 0 is Wrong with an empty answer, and the next
		// question was started with no click.
		question = Quiz.next(timeOut(question), QuestionActivity.class);
		assertEquals(3000, progress.getProgress());
		assertEquals(Result.ResultType.Wrong, result(0).getValue());
		assertEquals("", result(0).getAnswer());

		// Answers questions 2 to 19 right, then lets the 20th time out, which must lead to the
		// results and also be recorded Wrong.
		for (int i = 1; i < 19; i++) {
			question = (QuestionActivity) Quiz.answer(question, true);
		}
		Quiz.next(timeOut(question), ResultActivity.class);
		assertEquals(Result.ResultType.Wrong, result(19).getValue());
	}

	@Test
	public void resultPopupOffersTheExtendedMenu() throws Exception {
		QuestionActivity question = Quiz.start(Quiz.launch());
		Quiz.option(question, true).performClick();
		// After a correct answer the extender stays hidden, and idling 600 ms lets the auto
		// transition start question 2.
		assertEquals(View.GONE, question.resultDlg.findViewById(R.id.btn_extender).getVisibility());
		Quiz.idle(600);
		question = Quiz.next(question, QuestionActivity.class);

		// Wrong answers until a question with a comment: next, menu, settings and comment.
		Dialog popup;
		// Each pass answers wrong, opens the extender and checks the five extended buttons; the
		// comment button shows only for a non-null comment. The loop relies on some later question
		// having a comment, else next fails once the results screen is reached.
		do {
			Quiz.option(question, false).performClick();
			popup = question.resultDlg;
			popup.findViewById(R.id.btn_extender).performClick();
			for (int id : new int[] { R.id.btn_next, R.id.btn_menu, R.id.btn_settings, R.id.btn_result, R.id.btn_exit }) {
				assertEquals(View.VISIBLE, popup.findViewById(id).getVisibility());
			}
			boolean comment = question.getQuestion().getComment() != null;
			assertEquals(comment ? View.VISIBLE : View.GONE, popup.findViewById(R.id.btn_comment).getVisibility());
			if (comment) {
				break;
			}
			popup.findViewById(R.id.btn_next).performClick();
			question = Quiz.next(question, QuestionActivity.class);
		} while (true);
		// The popup stays usable across these clicks: comment opens WebViewActivity, settings
		// opens SettingsActivity, menu shows a dialog titled with the correct answer, and result
		// opens ResultActivity and finishes the question screen.
		popup.findViewById(R.id.btn_comment).performClick();
		Quiz.next(question, WebViewActivity.class);
		popup.findViewById(R.id.btn_settings).performClick();
		Quiz.next(question, SettingsActivity.class);
		popup.findViewById(R.id.btn_menu).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question.getQuestion().getCorrect(), shadowOf(menu).getTitle().toString());
		menu.dismiss();
		popup.findViewById(R.id.btn_result).performClick();
		Quiz.next(question, ResultActivity.class);
		assertTrue(question.isFinishing());

		// A fresh run checks that exit finishes the question screen and starts nothing.
		question = Quiz.start(Quiz.launch());
		Quiz.option(question, false).performClick();
		question.resultDlg.findViewById(R.id.btn_extender).performClick();
		question.resultDlg.findViewById(R.id.btn_exit).performClick();
		assertTrue(question.isFinishing());
		assertNull(shadowOf(question).getNextStartedActivity());
	}

	@Test
	public void backKeyAsksBeforeLeavingTheQuiz() throws Exception {
		// A 30 s limit keeps a timer running, so the first part can check that the timer stops
		// along with the screen.
		SettingManager.getInstance().setTimeLimit(30);
		QuestionActivity question = Quiz.start(Quiz.launch());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// Back raises a dialog: negative keeps the quiz open, positive finishes it without
		// starting another screen.
		question.dispatchKeyEvent(back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Quiz.idle(200);
		assertFalse(question.isFinishing());

		question.dispatchKeyEvent(back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Quiz.idle(200);
		assertTrue(question.isFinishing());
		assertNull(shadowOf(question).getNextStartedActivity());
		// Once the screen is gone, its timer posts no more ticks.
		Quiz.destroy(question);
		// After destroy, idling and a real sleep leave the looper empty, so the timer queued no
		// further ticks.
		Quiz.idle(200);
		Thread.sleep(300);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

		// Nothing answered yet: the results screen goes straight back to the top screen.
		question = Quiz.start(Quiz.launch());
		question.dispatchKeyEvent(back);
		// Neutral leads to the results screen, which with nothing answered starts TopActivity at
		// once and adds no history entry.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Quiz.idle(200);
		ResultActivity result = Quiz.next(question, ResultActivity.class);
		Quiz.next(result, TopActivity.class);
		assertTrue(HistoryManager.getInstance().getHistories().isEmpty());
	}

	@Test
	public void resultScreenCountsListsAndRecordsTheRun() throws Exception {
		// Seeds the stored high score so the run below, one wrong of 20, is compared against it.
		SettingManager.getInstance().setHighScore(1);
		// One wrong then 19 right gives 19 of 20, and 19 / 20 = 95.0 %.
		ResultActivity result = Quiz.play(Quiz.start(Quiz.launch()), 1);
		View screen = result.getWindow().getDecorView();

		assertEquals("20", text(screen, R.id.TxtQuestionCount));
		assertEquals("19", text(screen, R.id.TxtCorrectCount));
		assertEquals("1", text(screen, R.id.TxtWrongCount));
		assertEquals("95.0 %", text(screen, R.id.TxtAccuracyRate));
		ListView list = (ListView) result.findViewById(R.id.resultList);
		assertEquals(20, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is the wrong answer, marked × with its correct option in red; row 1 was right and
		// shows blue.
		assertEquals("×", text(row, R.id.CorrectOrNot));
		assertEquals(Color.RED, ((TextView) row.findViewById(R.id.Correct)).getCurrentTextColor());
		assertEquals(Color.BLUE, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.Correct)).getCurrentTextColor());
		// The finished run adds exactly one history entry and opens the upload popup.
		assertEquals(1, HistoryManager.getInstance().getHistories().size());
		assertTrue(result.uploadDlg.isShowing());
		// A better rate with a slower time keeps the stored best time, and shows no badge.
		assertEquals(View.INVISIBLE, result.uploadDlg.findViewById(R.id.HighScoreImg).getVisibility());
		assertEquals(1, SettingManager.getInstance().getHighScore());
		// The upload popup is closed before the screen behind it is used.
		result.btnCancel.performClick();

		// A result row opens the answer menu with Check; restart starts TopActivity, menu item 3
		// starts HistoryActivity, and quit finishes the screen.
		list.performItemClick(row, 0, 0);
		assertTrue(menuItems(ShadowAlertDialog.getLatestAlertDialog()).contains("Check"));
		result.findViewById(R.id.btnRestart).performClick();
		Quiz.next(result, TopActivity.class);
		shadowOf(result).clickMenuItem(3);
		Quiz.next(result, HistoryActivity.class);
		result.findViewById(R.id.btnQuit).performClick();
		assertTrue(result.isFinishing());

		// The same rate again is no new high score.
		result = Quiz.play(Quiz.start(Quiz.launch()), 1);
		// A second run with the same rate opens no upload popup, so uploadDlg stays null; back
		// from the results starts TopActivity.
		assertNull(result.uploadDlg);
		result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Quiz.next(result, TopActivity.class);
	}

	/**
	 * Copies the item labels to strings so they can be compared and looked up by position.
	 */
	private List<String> menuItems(AlertDialog menu) {
		List<String> items = new ArrayList<String>();
		for (CharSequence item : shadowOf(menu).getItems()) {
			items.add(item.toString());
		}
		return items;
	}

	/** Opens the answer menu on the result row of the question whose text starts so, and picks an item. */
	private Intent pick(ResultActivity result, String questionText, String item) throws Exception {
		ListView list = (ListView) result.findViewById(R.id.resultList);
		List<Question> questions = contents.getCurrentCategory().getQuestions();
		// Assumes the result rows follow the current category's question order; if no question
		// text matches the prefix, get throws once row passes the end.
		int row = 0;
		while (!questions.get(row).getText().startsWith(questionText)) {
			row++;
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the item by its label's position, so the test does not depend on menu order; the
		// returned intent is null if the item started nothing.
		shadowOf(menu).clickOnItem(menuItems(menu).indexOf(item));
		return shadowOf(result).getNextStartedActivity();
	}

	@Test
	public void answerMenuOpensWhatTheCorrectOptionNames() throws Exception {
		// A run with no wrong answer shows the high-score badge; the popup is dismissed so the
		// list can be used.
		ResultActivity result = Quiz.play(Quiz.start(Quiz.launch()), 0);
		assertEquals(View.VISIBLE, result.uploadDlg.findViewById(R.id.HighScoreImg).getVisibility());
		result.uploadDlg.dismiss();

		// Homepage and Map build their target from the correct option with spaces turned into plus
		// signs, while the France question's Map gives a geo: URI instead.
		assertEquals("http://en.wikipedia.org/wiki/Tokyo", pick(result, "What is the capital of Japan", "Homepage").getDataString());
		assertEquals("http://maps.google.com/maps?q=Tokyo", pick(result, "What is the capital of Japan", "Map").getDataString());
		assertEquals("geo:0,0?q=Paris", pick(result, "What is the capital of France", "Map").getDataString());
		assertEquals("http://en.wikipedia.org/wiki/Mount+Everest", pick(result, "Which is the highest", "Homepage").getDataString());
		// Search sends a web-search intent whose query is the correct option, or the question text
		// itself for the continent question.
		Intent search = pick(result, "What is the capital of Japan", "Search");
		assertEquals("android.intent.action.WEB_SEARCH", search.getAction());
		assertEquals("Tokyo", search.getStringExtra("query"));
		assertEquals("How many continents are there?", pick(result, "How many", "Search").getStringExtra("query"));
		// Comment hands WebViewActivity either inline text as the DATA extra or a page as the URL
		// extra, the two inputs it reads.
		assertEquals("Canberra was built as the capital, as a compromise between Sydney and Melbourne.",
				pick(result, "What is the capital of Australia", "Comment").getStringExtra("DATA"));
		assertEquals("http://en.wikipedia.org/wiki/Nile", pick(result, "Which is the longest river", "Comment").getStringExtra("URL"));

		// Check shows the question with its correct option in red, and no timer.
		QuestionActivity check = (QuestionActivity) Quiz.open(pick(result, "What is the capital of Japan", "Check"));
		assertEquals("Tokyo", check.getQuestion().getCorrect());
		Button first = (Button) Quiz.options(check).getChildAt(0);
		assertEquals("Tokyo (correct)", first.getText().toString());
		assertEquals(Color.RED, first.getCurrentTextColor());
		assertNull(check.timer);
		Quiz.options(check).getChildAt(1).performClick();
		assertEquals(List.of("Homepage", "Search", "Map"), menuItems(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void retryReplaysOnlyTheMistakes() throws Exception {
		// Questions 1 and 2 answered wrong leave two mistakes for the top screen's retry button.
		ResultActivity result = Quiz.play(Quiz.start(Quiz.launch()), 2);
		result.findViewById(R.id.btnRestart).performClick();
		TopActivity top = Quiz.next(result, TopActivity.class);
		Button retry = (Button) top.findViewById(R.id.IDButtonRetryStart);

		assertEquals("Retry mistakes (2)", retry.getText().toString());
		assertTrue(retry.isEnabled());
		retry.performClick();
		QuestionActivity question = Quiz.next(top, QuestionActivity.class);
		// Retry plays only the two mistakes, so the title counts 1/2 and the first question shown
		// is the category's first.
		assertTrue(question.getTitle().toString().endsWith("1/2"));
		assertEquals(contents.getCurrentCategory().getQuestions().get(0), question.getQuestion());
		result = Quiz.play(question, 0);

		assertEquals("2", text(result.getWindow().getDecorView(), R.id.TxtQuestionCount));
		assertEquals("2", text(result.getWindow().getDecorView(), R.id.TxtCorrectCount));
		ListView list = (ListView) result.findViewById(R.id.resultList);
		// Row 1, the second retried question now right, is blue, while row 2, not part of this
		// run, is gray.
		assertEquals(Color.BLUE, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.Correct)).getCurrentTextColor());
		assertEquals(Color.GRAY, ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.Correct)).getCurrentTextColor());
	}

	@Test
	public void randomPlaysTheChosenNumberOfQuestions() throws Exception {
		TopActivity top = Quiz.launch();
		Button random = (Button) top.findViewById(R.id.IDButtonRandomStart);

		// The dialog offers 10 or 20; each choice relabels the random button, and the last one,
		// 10, is what SettingManager stores.
		top.findViewById(R.id.IDButtonRandomSetting).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(List.of("10 questions", "20 questions"), menuItems(dialog));
		shadowOf(dialog).clickOnItem(1);
		assertEquals("Random 20", random.getText().toString());
		top.findViewById(R.id.IDButtonRandomSetting).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Random 10", random.getText().toString());
		assertEquals(10, SettingManager.getInstance().getRandomNCount());

		// The random button plays 10 questions in RANDOM_N mode; all right gives 10 / 10 = 100.0
		// %.
		random.performClick();
		QuestionActivity question = Quiz.next(top, QuestionActivity.class);
		assertTrue(question.getTitle().toString().endsWith("1/10"));
		ResultActivity result = Quiz.play(question, 0);
		assertEquals(ContentsManager.MODE.RANDOM_N, contents.getMode());
		assertEquals("10", text(result.getWindow().getDecorView(), R.id.TxtQuestionCount));
		assertEquals("100.0 %", text(result.getWindow().getDecorView(), R.id.TxtAccuracyRate));
	}
}
