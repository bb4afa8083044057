/*
 * Checks the HistoryManager run log: totals over stored runs, switching between newest-first and
 * result order, ordering of close rates, the cap on stored runs and a save and restore through the
 * app's storage. setUp empties the list of the shared instance, and rows renders each run as mode,
 * correct/questions and time so whole lists compare as strings.
 */
package com.telvelio.android.quiz.contents;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telvelio.android.quiz.contents.ContentsManager.MODE;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {
	private final HistoryManager hm = HistoryManager.getInstance();

	@Before
	public void setUp() {
		hm.getHistories().clear();
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (HistoryManager.History h : hm.getHistories()) {
			rows.add(h.mMode + " " + h.mCorrectCount + "/" + h.mQustionCount + " " + h.mTime);
		}
		return rows;
	}

	@Test
	public void totalsCoverTheStoredRuns() {
		hm.calcTotal();
		// With no runs, the total rate is expected to be 0 rather than the NaN of 0 / 0.
		assertEquals(0.0, hm.getTotalAccuracyRate(), 0.0);
		hm.addHistory(MODE.FULL, 20, 15, 30000);
		hm.addHistory(MODE.RETRY, 5, 4, 8000);
		hm.calcTotal();

		// 20 + 5 = 25 questions, 15 + 4 = 19 correct, 6 wrong, and 19 / 25 = 0.76.
		assertEquals(25, hm.getTotalQuestionCount());
		assertEquals(19, hm.getTotalCorrectCount());
		assertEquals(6, hm.getTotalWrongCount());
		assertEquals(0.76, hm.getTotalAccuracyRate(), 1e-9);
	}

	@Test
	public void sortSwitchesBetweenDateAndResultOrder() {
		hm.addHistory(MODE.FULL, 20, 18, 7000);
		hm.addHistory(MODE.RANDOM_N, 10, 10, 5000);
		hm.addHistory(MODE.FULL, 20, 10, 9000);
		hm.addHistory(MODE.FULL, 20, 18, 9000);
		long now = System.currentTimeMillis();
		// addHistory puts the newest run at index 0, so stepping each date back a minute per index
		// keeps the stored list newest first; byDate starts with the last run added.
		for (int i = 0; i < 4; i++) {
			hm.getHistories().get(i).mDate = new Date(now - i * 60000L);
		}
		List<String> byDate = rows();
		assertEquals("FULL 18/20 9000", byDate.get(0));

		hm.sort();
		// FULL runs come by rate, then shorter time for equal rates; the 10/10 RANDOM_N run still
		// ends last, so the order is not by rate alone.
		assertEquals(List.of("FULL 18/20 7000", "FULL 18/20 9000", "FULL 10/20 9000", "RANDOM_N 10/10 5000"), rows());
		// A new run goes in by date, newest first.
		hm.addHistory(MODE.RETRY, 2, 1, 1000);
		// Adding a run after sort brings the list back to date order: the new run first, then the
		// four earlier ones as they were.
		assertEquals("RETRY 1/2 1000", rows().get(0));
		assertEquals(byDate, rows().subList(1, 5));
	}

	@Test
	public void ratesWithinAHundredthGoByTimeWithoutBreakingTheOrder() {
		// The rates are 0.81, 0.805 and 0.8, each within a hundredth of its neighbour, yet the
		// expected list is not in time order either.
		hm.addHistory(MODE.FULL, 100, 81, 3000);
		hm.addHistory(MODE.FULL, 200, 161, 2000);
		hm.addHistory(MODE.FULL, 20, 16, 1000);
		hm.sort();
		assertEquals(List.of("FULL 81/100 3000", "FULL 16/20 1000", "FULL 161/200 2000"), rows());
	}

	@Test
	public void oldestRunsGoPastOneHundredAndTheRestSurviveARestart() {
		Context context = RuntimeEnvironment.getApplication();
		// MAX_HIST + 1 runs with time i; the oldest (time 0) is dropped, leaving time 1 at the end
		// and the newest, time 100, first after the restore.
		for (int i = 0; i <= HistoryManager.MAX_HIST; i++) {
			hm.addHistory(MODE.FULL, 10, i % 10, i);
		}
		assertEquals(100, hm.getHistories().size());
		assertEquals(1, hm.getHistories().get(99).mTime);

		hm.saveAppDataToFile(context);
		hm.getHistories().clear();
		hm.restoreAppDataFromFile(context);
		assertEquals(100, hm.getHistories().size());
		assertEquals(100, hm.getHistories().get(0).mTime);
	}
}
