/*
 * Exercises content parsing from XML strings turned into a buffered UTF-8 stream. The load helper
 * puts the given contents tag and question markup inside one category titled C with a time of 7,
 * and question builds a question from plain options, so each test writes only what it varies.
 * Checks cover the version attribute, question order and shuffling, wildcard options, per-question
 * fields, ResultManager totals per category and over all, and BOM skipping.
 */
package com.telvelio.android.quiz.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telvelio.android.quiz.common.FileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentsTest {
	private static InputStream stream(String xml) {
		return new BufferedInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	private static Contents load(String contentsTag, String questions) throws ContentsException {
		Contents contents = new Contents();
		// The contents tag passed in must stay open, since this closes it; markup that closes the
		// category can open a second one, as the ResultManager test does.
		contents.load(stream(contentsTag + "<category title=\"C\" time=\"7\">" + questions + "</category></contents>"));
		return contents;
	}

	private static String question(String... options) {
		StringBuilder xml = new StringBuilder("<question><question.text>Q</question.text>");
		for (String option : options) {
			xml.append("<option>").append(option).append("</option>");
		}
		return xml.append("</question>").toString();
	}

	private static List<String> values(Question question) {
		List<String> values = new ArrayList<String>();
		for (Question.AnswerOption option : question.getOptions()) {
			values.add(option.Value);
		}
		return values;
	}

	@Test
	public void contentsTagNeedsAVersion() {
		try {
			// A contents tag without a version attribute is refused with its own error code.
			load("<contents title=\"T\">", question("A", "B"));
			fail();
		} catch (ContentsException e) {
			assertEquals(ContentsException.ErrorCode.E_INVALID_CONTENTS_VERSION, e.getCode());
		}
	}

	@Test
	public void questionsKeepTheirOrderUnlessRandom() throws Exception {
		StringBuilder questions = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			questions.append(question("A" + i, "B" + i));
		}
		// random="false" keeps file order, numbered from 1; without the attribute the order is
		// shuffled, and with 20 questions a shuffle landing on the same order has a chance of 1 in
		// 20 factorial.
		Category kept = load("<contents version=\"1\" random=\"false\">", questions.toString()).getCategorys(0);
		Category shuffled = load("<contents version=\"1\">", questions.toString()).getCategorys(0);

		List<Integer> ordered = new ArrayList<Integer>();
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < 20; i++) {
			assertEquals(i + 1, kept.getQuestions().get(i).getNo());
			ordered.add(i + 1);
			order.add(shuffled.getQuestions().get(i).getNo());
		}
		assertNotEquals(ordered, order);
		// sort puts the shuffled questions back so the first is number 1 again.
		shuffled.sort();
		assertEquals(1, shuffled.getQuestions().get(0).getNo());
	}

	@Test
	public void wildcardsTakeOtherOptionsOfTheCategoryNeverRepeatingOne() throws Exception {
		// The first question's two wildcards draw from the other options of the category: a, B, C,
		// D and " C".
		Contents contents = load("<contents version=\"1\" random=\"false\">",
				question("A", "*", "*") + question("a", "B", "C") + question("D", " C"));
		List<String> filled = values(contents.getCategorys(0).getQuestions().get(0));

		assertEquals("A", filled.get(0));
		assertNotEquals(filled.get(1), filled.get(2));
		// Both filled values must be different and among B, C and D, so neither "a" nor " C" is
		// expected as written.
		assertTrue(Set.of("B", "C", "D").containsAll(filled.subList(1, 3)));
		// With no other option in the category, the wildcard stays as it is.
		assertEquals(List.of("A", "*"), values(load("<contents version=\"1\">", question("A", "*")).getCategorys(0).getQuestions().get(0)));
	}

	@Test
	public void questionReadsItsLimitResourceAndCorrectOptions() throws Exception {
		Contents contents = load("<contents version=\"1\" random=\"false\">",
				"<question><question.text>Q</question.text><question.resource>img.png</question.resource>"
						+ "<question.limit>1</question.limit><question.correct_options>"
						+ "<question.correct_option>QUERY:x</question.correct_option>"
						+ "<question.correct_option>COMMENT:note</question.correct_option>"
						+ "</question.correct_options><option>Right</option><option>Wrong</option></question>"
						+ question("X"));
		Question first = contents.getCategorys(0).getQuestions().get(0);
		Question second = contents.getCategorys(0).getQuestions().get(1);

		// The test expects a question.limit of 1 to mean no time limit, while the second question,
		// with no limit of its own, takes the category's 7 seconds and has one.
		assertTrue(first.hasResource());
		assertFalse(first.HasTimeLimits());
		assertEquals("Right", first.getCorrect());
		// Of the two correct_option entries, only the one starting with COMMENT: comes back,
		// prefix included; the second question, with none, gives null.
		assertEquals("COMMENT:note", first.getComment());
		assertEquals(7, second.getLimitSec());
		assertTrue(second.HasTimeLimits());
		assertNull(second.getComment());
		try {
			// A question built with an empty option list has no correct option, and getCorrect
			// throws with the category-index error code.
			new Question(3, "Q", null, 5, new ArrayList<String>()).getCorrect();
			fail();
		} catch (ContentsException e) {
			assertEquals(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, e.getCode());
		}
	}

	@Test
	public void resultManagerJudgesOneCategoryOrAllAtMinusOne() throws Exception {
		// Two categories: C with one question (A) and D with two (B, C); index -1 asks about both
		// together.
		Contents contents = load("<contents version=\"1\" random=\"false\">",
				question("A") + "</category><category title=\"D\">" + question("B") + question("C"));
		ResultManager results = new ResultManager(contents);
		results.setResult(0, 0, new Result("A", "A", Result.ResultType.Correct, 500, false));
		results.setResult(1, 0, new Result("X", "B", Result.ResultType.Wrong, 700, false));

		// Category 0 has its one answer correct, so it is perfect; over all, the wrong answer in
		// category 1 rules that out.
		assertTrue(results.isPerfect(0));
		assertFalse(results.isPerfect(-1));
		assertFalse(results.isCanceled(0));
		// Category 1 has 1 of 2 answered, so it counts as canceled, and so does the whole set
		// while any category is.
		assertTrue(results.isCanceled(1));
		assertTrue(results.isCanceled(-1));
		// Rates are over the category's questions: 0 of 2 correct gives 0, and after the next
		// result 1 of 2 gives 0.5; times add up as 700 + 300 = 1000 ms.
		assertEquals(0.0, results.getAccuracyRate(1), 0.0);
		assertEquals(1, results.getWrongCount(1));
		results.setResult(1, 1, new Result("C", "C", Result.ResultType.Correct, 300, false));
		assertEquals(0.5, results.getAccuracyRate(1), 0.0);
		assertEquals(1000, results.getResult(1).getTotalMilliSec());
		// All three questions now have results, so the set as a whole is no longer canceled.
		assertFalse(results.isCanceled(-1));
	}

	@Test
	public void utf8BomIsSkippedAndOtherBytesKept() throws Exception {
		InputStream bom = stream("\uFEFF<x/>");
		// eatBom must drop the three BOM bytes, and on plain input leave the first byte unread,
		// since both streams must still give '<' next.
		FileUtil.eatBom(bom);
		assertEquals('<', bom.read());
		InputStream plain = stream("<x/>");
		FileUtil.eatBom(plain);
		assertEquals('<', plain.read());
	}
}
