/*
 * Drives the shared ContentsManager through full, retry and random-N runs and reads back its
 * counters. Each test first calls a reset method for its mode, then uses answer to fetch each next
 * question and record one result of 1000 ms, so times and counts follow directly from the booleans
 * passed. The expected numbers rest on the shipped first category, which the full run shows has 20
 * questions.
 */
package com.telvelio.android.quiz.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manager as the app loads it at start: assets/contents.xml, category 0. */
@RunWith(RobolectricTestRunner.class)
public class ContentsManagerTest {
	private final ContentsManager con = ContentsManager.getInstance();

	/**
	 * The retry flag of each Result follows the manager's current mode, so the same helper serves
	 * retry runs; every answer adds 1000 ms, so 20 answers give the 20000 expected later.
	 */
	private void answer(boolean... correct) throws ContentsException {
		for (boolean c : correct) {
			con.getNext();
			con.setResult(new Result("a", "b", c ? Result.ResultType.Correct : Result.ResultType.Wrong, 1000,
					con.getMode() == ContentsManager.MODE.RETRY));
		}
	}

	@Test
	public void fullRunCountsEveryQuestion() throws Exception {
		con.resetNormal();
		assertEquals(20, con.getQuestionsCount());
		answer(true, false, true, true, false);
		// After 5 of 20 answers the run counts as canceled; the check near the end shows this
		// clears once all 20 are answered.
		assertTrue(con.isCanceled());
		answer(true, true, true, true, true, true, true, true, true, true, true, true, true, true);
		// 5 + 14 = 19 questions answered, so the run is not yet on its last question; the next
		// answer makes it so.
		assertFalse(con.isLast());
		answer(true);

		assertTrue(con.isLast());
		assertEquals(20, con.getCurrentQuestionIndex());
		// Correct answers: 3 in the first group of five, 14 and then 1 more, 18 in all; 18 / 20
		// gives the 0.9 rate.
		assertEquals(18, con.getCorrectCount());
		assertEquals(2, con.getWrongCount());
		assertEquals(0.9, con.getAccuracyRate(), 1e-9);
		assertEquals(20000, con.getTime());
		assertFalse(con.isPerfect());
		assertFalse(con.isCanceled());
		// Once the last question is answered, getNext gives null instead of wrapping around.
		assertNull(con.getNext());
	}

	@Test
	public void retryServesOnlyTheWrongAnswers() throws Exception {
		con.resetNormal();
		// Wrong answers sit at zero-based positions 1 and 4, which is why the retry run has 2
		// questions and serves those two in that order.
		answer(true, false, true, true, false, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true);
		con.resetRetry();

		assertEquals(2, con.getQuestionsCount());
		assertSame(con.getCurrentCategory().getQuestions().get(1), con.getNext());
		// The index counts served questions from 1: it throws before the first getNext, is 1 after
		// one, and 20 after twenty.
		assertEquals(1, con.getCurrentQuestionIndex());
		assertFalse(con.isLast());
		con.setResult(new Result("b", "b", Result.ResultType.Correct, 1000, true));
		assertSame(con.getCurrentCategory().getQuestions().get(4), con.getNext());
		assertTrue(con.isLast());
		assertEquals(1, con.getCorrectCount());
		assertEquals(1, con.getWrongCount());
		assertEquals(0.5, con.getAccuracyRate(), 1e-9);
		assertFalse(con.isPerfect());
	}

	@Test
	public void randomRunCountsOverN() throws Exception {
		// Accuracy here is over the N chosen questions: 2 correct of 3 gives 2/3.
		con.resetRandomN(3);
		assertEquals(3, con.getQuestionsCount());
		answer(true, false);
		assertFalse(con.isLast());
		answer(true);

		assertTrue(con.isLast());
		assertEquals(2, con.getCorrectCount());
		assertEquals(2.0 / 3.0, con.getAccuracyRate(), 1e-9);
		assertNull(con.getNext());
	}

	@Test
	public void badIndexesAndFilesAreRefused() throws Exception {
		con.resetNormal();
		try {
			// Right after resetNormal no question has been served, so there is no current index to
			// report.
			con.getCurrentQuestionIndex();
			fail();
		} catch (ContentsException e) {
			assertEquals(ContentsException.ErrorCode.E_INVALID_QUESTION_INDEX, e.getCode());
		}
		try {
			// The test expects category index 1 to be refused, so the shipped contents have only
			// category 0.
			con.selectCategory(1);
			fail();
		} catch (ContentsException e) {
			assertEquals(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, e.getCode());
		}
		try {
			con.load(RuntimeEnvironment.getApplication().getResources(), "missing.xml");
			fail();
		} catch (ContentsException e) {
			assertEquals(ContentsException.ErrorCode.E_LOAD_CONTENTS, e.getCode());
		}
	}
}
