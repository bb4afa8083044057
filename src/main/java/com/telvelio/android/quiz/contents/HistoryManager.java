/*
 * Keeps a newest-first list of up to 100 finished quiz sessions, each with its mode, counts, rate,
 * time and creation date, and saves it to a private app file using Java serialization. The list
 * and its current sort order live together in HistoryData, which is the object written and read
 * back, so restoring replaces both. Adding or restoring does not update the totals; calcTotal must
 * be called to refresh them before the getters are read.
 */
package com.telvelio.android.quiz.contents;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class HistoryManager implements Serializable {

	private static final long serialVersionUID = 74830903398318680L;
	private final String TAG = "HistoryManager";
	
	// 保存ファイル名
	private static final String FILENAME = "histories";
	
	// 履歴データ(Serializable化する)
	private HistoryData mHistoryData = new HistoryData();
	public HistoryData getHistoryData() { return mHistoryData; }
	
	// 履歴合計回答数
	private int mTotalQuestionCount = 0;
	// 履歴合計正解数
	private int mTotalCorrectCount = 0;
	// 履歴合計不正解数
	private int mTotalWrongCount = 0;
	// 合計正解率
	private double mTotalAccuracyRate = 0;
	
	private static HistoryManager instance = new HistoryManager();
	private HistoryManager() {
		mHistoryData = new HistoryData();
		mTotalQuestionCount = 0;
		mTotalCorrectCount = 0;
		mTotalWrongCount = 0;
		mTotalAccuracyRate = 0;
	}
	public static HistoryManager getInstance() {
		return instance;
	}
	
	public static final int MAX_HIST = 100;
	
	/**
	 * Restores date order before inserting, so index 0 is the newest entry and the last entry is
	 * the oldest; when a 101st entry is added, the oldest one is dropped to keep the cap.
	 */
	public void addHistory(ContentsManager.MODE aMode,
			int aQuestionCount, int aCorrectCount, long aTime) {
		History history = new History(aMode, aQuestionCount, aCorrectCount, aTime);
		// 日付順で入れる
		sort(ESortType.DATE);
		mHistoryData.mHistories.add(0, history);
		// 上限を超えたら古い物から削除
		if (mHistoryData.mHistories.size() > MAX_HIST) {
			mHistoryData.mHistories.remove(mHistoryData.mHistories.size() - 1);
		}
		
	}
	
	private enum ESortType {
		DATE,		// 日付
		RESULT,		// 結果
	}
	
	class ComparatorResult implements Comparator {
		// ・「モード」の種類で並べ替え
		// ・「モード」が同じ場合は正解率の高い順
		// ・「正解率」が同じ場合は所要時間の短い順を表示
		@Override
		public int compare(Object s, Object t) {
			History sh = (History)s;
			History th = (History)t;
			// Ordinals order the groups FULL, RETRY, RANDOM_N.
			int r = sh.mMode.ordinal() - th.mMode.ordinal();
			if (r == 0) {
				// Higher rate comes first, each rate truncated to hundredths. Rates 0.805 and 0.8
				// both give 80, so time decides.
				r = (int)(th.mRate * 100) - (int)(sh.mRate * 100);
				if (r == 0) {
					r = (int)(sh.mTime - th.mTime);
				}
			}
			return r;
		}
	}

	class ComparatorDate implements Comparator{
		@Override
		public int compare(Object s, Object t) {
			Date sd = ((History)s).mDate;
			Date td = ((History)t).mDate;
			// Negating compareTo puts later dates first.
			return sd.compareTo(td) * -1;
		}
	}
	
	public void sort(ESortType aSortType) {
		// Sorting runs only when the requested type differs from the stored one, which relies on
		// the list already being in the stored order.
		if ( mHistoryData.mESortType != aSortType ) {
			mHistoryData.mESortType = aSortType;
			if (aSortType == ESortType.DATE) {
				// 日付順でソート
				Collections.sort(mHistoryData.mHistories, new ComparatorDate());
			} else {
				// 結果順でソート
				Collections.sort(mHistoryData.mHistories, new ComparatorResult());
			}
		}
	}

	/**
	 * Switches between date order and result order on each call.
	 */
	public void sort() {
		sort((mHistoryData.mESortType == ESortType.DATE) ? ESortType.RESULT
				: ESortType.DATE);	
	}
	
	public int getTotalQuestionCount() {
		return mTotalQuestionCount;
	}
	
	public int getTotalCorrectCount() {
		return mTotalCorrectCount;
	}
	
	public int getTotalWrongCount() {
		return mTotalWrongCount;
	}
	
	public double getTotalAccuracyRate() {
		return mTotalAccuracyRate;
	}
	
	public void calcTotal() {
		mTotalQuestionCount = 0;
		mTotalCorrectCount = 0;
		for (History history : mHistoryData.mHistories) {
			mTotalQuestionCount += history.mQustionCount;
			mTotalCorrectCount += history.mCorrectCount;
		}
		mTotalWrongCount = mTotalQuestionCount - mTotalCorrectCount;
		// Recomputed from scratch over the stored list; an empty list gives a rate of 0 instead of
		// dividing by zero, and 7 correct out of 10 questions gives 3 wrong and a rate of 0.7.
		mTotalAccuracyRate = (mTotalQuestionCount == 0) ? 0
				: (double)mTotalCorrectCount / (double)mTotalQuestionCount;
	}
	
	public ArrayList<History> getHistories() {
		return mHistoryData.mHistories;
	}
	
	/**
	 * アプリ固有のデータを端末に保存する
	 * 
	 * @param aContext アプリケーションのコンテキスト
	 */
	public synchronized void saveAppDataToFile(Context aContext) {
		try (FileOutputStream fos = aContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			// HistoryData and History are inner classes, so serializing them also writes the
			// enclosing HistoryManager, which implements Serializable so that this write can
			// succeed; any failure is only printed.
			oos.writeObject(mHistoryData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 端末に保存したアプリ固有のデータを読み込む
	 * 
	 * @param aContext アプリケーションのコンテキスト
	 */
	public synchronized void restoreAppDataFromFile(Context aContext) {
		try (FileInputStream fis = aContext.openFileInput(FILENAME);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			// Replaces the whole HistoryData, sort type included; any failure, including an absent
			// file, deletes the file and keeps the data already in memory.
			mHistoryData = (HistoryData)ois.readObject();
		} catch (Exception e) {
			// 読み込めない場合は保存ファイルを削除
			try {
				aContext.deleteFile(FILENAME);
			} catch (Exception e2) {
				
			}
		}
	}
	
	/**
	 * 履歴データクラス
	 * （Serializable化するためにクラスに切り出す）
	 */
	public class HistoryData implements Serializable {
		private static final long serialVersionUID = 1302353984239614015L;
		// 履歴リスト
		public ArrayList<History> mHistories = new ArrayList<History>();
		// ソート種別
		private ESortType mESortType = ESortType.DATE;
	}
	/**
	 * 履歴クラス
	 */
	public class History implements Serializable {
		private static final long serialVersionUID = -4489588920655213582L;
		// 日時
		public Date mDate = new Date();
		// モード
		public ContentsManager.MODE mMode;
		// 回答数
		public int mQustionCount;
		// 正解数
		public int mCorrectCount;
		// 正解率
		public double mRate;
		// 回答時間
		public long mTime;
		
		public History(ContentsManager.MODE aMode, int aQuestionCount, int aCorrectCount, long aTime) {
			mMode = aMode;
			mQustionCount = aQuestionCount;
			mCorrectCount = aCorrectCount;
			// The rate is fixed at creation; zero questions give 0, and 7 correct out of 10 gives
			// 0.7.
			mRate = (mQustionCount == 0) ? 0
					: (double)aCorrectCount / (double)mQustionCount;
			mTime = aTime;
		}
	}
}
