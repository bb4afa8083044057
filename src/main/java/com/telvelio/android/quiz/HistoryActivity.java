/*
 * Shows quiz history: totals of questions, correct and wrong answers and the accuracy rate at the
 * top, with a list of past sessions below that drops in with a bounce. HistoryManager supplies the
 * totals and the list that the adapter displays. The sort menu item sorts through HistoryManager
 * and then refreshes the adapter. Each row shows a time or date, the mode, question and correct
 * counts, the rate as a percentage and the time in seconds.
 */
package com.telvelio.android.quiz;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelio.android.quiz.Q000012.R;
import com.telvelio.android.quiz.common.QLog;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.HistoryManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryActivity extends BaseActivity {
	private static final String TAG = "HistoryActivity";
	private ListView mListView = null;
	private HistoryListAdapter mAdapter = null;

	private final int MENU_ID_SORT = Menu.FIRST;
	private final int MENU_ID_BACK = Menu.FIRST + 1;

	/**
	 * Maps a mode to its label; any other mode gives an empty string.
	 */
	private String cnvModeToString(ContentsManager.MODE aMode) {
		String r = "";
		if (aMode == ContentsManager.MODE.FULL) {
			r = getString(R.string.mode_full);
		} else if (aMode == ContentsManager.MODE.RANDOM_N) {
			r = getString(R.string.mode_random);
		} else if (aMode == ContentsManager.MODE.RETRY) {
			r = getString(R.string.mode_retry);
		}
		return r;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is logged with its message, and the screen stays as far as it
		// got.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_history);

			HistoryManager hm = HistoryManager.getInstance();
			// Called before the totals below are read.
			hm.calcTotal();
			setValue(R.id.TxtQuestionCount, hm.getTotalQuestionCount());
			setValue(R.id.TxtCorrectCount, hm.getTotalCorrectCount());
			setValue(R.id.TxtWrongCount, hm.getTotalWrongCount());
			// The rate is a fraction shown as a percent with one decimal, so 0.8523 shows as
			// 85.2%.
			setValue(R.id.TxtAccuracyRate, String.format("%.1f%%",
					hm.getTotalAccuracyRate() * 100));

			mListView = (ListView) findViewById(R.id.resultList);
			mAdapter = new HistoryListAdapter(this, hm.getHistories());
			mListView.setAdapter(mAdapter);
			mListView.setScrollingCacheEnabled(false);
			mListView.setFadingEdgeLength(0);

			// 明示的アニメーション...
			{
				// ListView
				View list = findViewById(R.id.MainListView);
				// Slides the list from 1500 pixels above into place over one second; fill-after
				// keeps it at the end position.
				TranslateAnimation translate = new TranslateAnimation(0, 0,
						-1500, 0);
				translate.setDuration(1000);
				translate.setInterpolator(new BounceInterpolator());
				translate.setFillAfter(true);
				list.startAnimation(translate);
			}
			// 広告......
			mADUtility.showAD(this, R.id.IDViewAdMob);

		} catch (Exception e) {
			QLog.e(this, e.getMessage());
		}
	}

	/**
	 * Shows any value through String.valueOf, so numbers and strings share one helper.
	 */
	private <T> void setValue(int id, T value) {
		TextView txt = (TextView) findViewById(id);
		txt.setText(String.valueOf(value));
	}

	public Context getContext() {
		return this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_SORT, Menu.NONE, R.string.menu_sort)
				.setIcon(android.R.drawable.ic_menu_sort_by_size);
		menu.add(Menu.NONE, MENU_ID_BACK, Menu.NONE, R.string.menu_back)
				.setIcon(android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case MENU_ID_SORT:
			sort();
			ret = true;
			break;
		case MENU_ID_BACK:
			finish();
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Sorts in HistoryManager, then asks the adapter to redraw from its list.
	 */
	private void sort() {
		HistoryManager hm = HistoryManager.getInstance();
		hm.sort();
		mAdapter.notifyDataSetChanged();
	}

	private class HistoryListAdapter extends BaseAdapter {
		ArrayList<HistoryManager.History> mHistories = null;
		private LayoutInflater inflater;
		/**
		 * Captured once when the adapter is built, so the check for today compares against that
		 * moment rather than draw time.
		 */
		Date mNow;

		public HistoryListAdapter(Context context,
				ArrayList<HistoryManager.History> aHistories) {
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mHistories = aHistories;
			mNow = new Date();
		}

		@Override
		public int getCount() {
			return mHistories.size();
		}

		@Override
		public Object getItem(int position) {
			return mHistories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view and inflates a new one only when none is given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.history_list, null);
			}

			int color = Color.BLACK;
			String str;

			HistoryManager.History his = mHistories.get(position);

			// Today's entries show the time, older ones the date
			String s;
			// Year, month and day must all match the adapter's creation time. A match on the day
			// of the month alone, a month earlier, still takes the MM/dd branch.
			if (his.mDate.getYear() == mNow.getYear()
					&& his.mDate.getMonth() == mNow.getMonth()
					&& his.mDate.getDate() == mNow.getDate()) {
				s = "HH:mm";

			} else {
				s = "MM/dd";
			}
			// A new formatter is made for each row, using the default locale and time zone.
			DateFormat df = new SimpleDateFormat(s);
			String strDate = df.format(his.mDate);
			setValue(convertView, R.id.IDHisDate, color, strDate);

			str = cnvModeToString(his.mMode);
			setValue(convertView, R.id.IDHisMode, color, str);

			str = Integer.toString(his.mQustionCount);
			setValue(convertView, R.id.IDHisQuestionCount, color, str);

			str = Integer.toString(his.mCorrectCount);
			setValue(convertView, R.id.IDHisCorrectCount, color, str);

			// The rate is shown as a percent without the sign, so 0.75 gives 75.0.
			str = String.format("%.1f", his.mRate * 100);
			setValue(convertView, R.id.IDHisRate, color, str);

			// Time is held in milliseconds and shown in seconds, so 12345 gives 12.3.
			str = String.format("%.1f", his.mTime / 1000.0);
			setValue(convertView, R.id.IDHisTime, color, str);

			return convertView;
		}

		private <T> void setValue(View convertView, int id, int color,
				T value) {
			TextView txt = (TextView) convertView.findViewById(id);
			txt.setTextColor(color);
			txt.setText(String.valueOf(value));
		}
	}
}
