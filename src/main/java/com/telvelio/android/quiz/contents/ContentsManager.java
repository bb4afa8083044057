/*
 * Holds the single loaded quiz and runs one session over a chosen category in one of three modes.
 * The expected order is load, then selectCategory, then resetNormal, resetRandomN or resetRetry,
 * then repeated getNext calls with setResult for each answer and isLast to detect the end, and
 * finally the count and rate queries. The shared state is the current category and question
 * indexes, the mode, the retry list and the ResultManager. Each query reads that state according
 * to the mode: FULL covers the whole category, RANDOM_N the first N questions in the category's
 * current order, and RETRY only the questions answered wrong.
 */
package com.telvelio.android.quiz.contents;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.telvelio.android.quiz.common.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ContentsManager {
	
	public enum MODE {
		FULL,
		RETRY,
		RANDOM_N,
	}

	// コンテンツ
	Contents   Contents = null;
	
	// 現在の問題
	int        currentQuestion = -1;
	
	// 現在選択しているカテゴリー
	int        currentCategory = -1;
	
	// 回答結果
	ResultManager  Results = null;

	/**
	 * The constructor is private and the instance is created eagerly, so getInstance always
	 * returns this one object.
	 */
	private ContentsManager() {}  
    private static ContentsManager instance = new ContentsManager();  
    
    // モード
    private MODE mMode = MODE.FULL;
    public MODE getMode() {
    	return mMode;
    }
    public void initMode() {
    	mMode = MODE.FULL;
    }
    
    // もう一度解くモード
    private int mRetryIndex = 0;
    // ランダムモード
    private int mRandomNCount = 0;
    // もう一度解くモードの問題番号リスト
    private ArrayList<Integer> mRetryQuestions = new ArrayList<Integer>();

    public static ContentsManager getInstance() {  
        return instance;  
    }  

    // カテゴリーの選択
	public void selectCategory(int category) throws ContentsException {
		if (Contents == null) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX,
					"Contents is null");
		}
		int ncat = Contents.getCategoryCount();
		// Rejects every index when the category list is empty, and any index that reaches the
		// count; selecting also discards the question position but keeps the mode and the results.
		if (ncat == 0 || category >= ncat) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX,
					String.format("Category count is %d", ncat));
		}
		this.currentCategory = category;
		this.currentQuestion = -1;
	}

	// 通常モードのリセット
	public void resetNormal() throws ContentsException {
		mMode = MODE.FULL;
		// A fresh ResultManager is built on each call, which drops answers from any earlier
		// session before reset clears this category.
		Results = new ResultManager(Contents);
		reset();
	}
	/**
	 * Needs a selected category and a result manager created by load; when the content is random
	 * it reshuffles the category, so each new session gets a new order.
	 */
	private void reset() throws ContentsException {
		if (currentCategory == -1) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX,
					"currentCategory is -1");
		}

		// 結果をリセット
		Results.reset(currentCategory);

		this.currentQuestion = -1;

		// ランダムの場合、カテゴリー内の問題をシャッフル
		if (Contents.isRandom()) {
			this.getCurrentCategory().shuffle();
		}
	}

	// もう一度解くモードのリセット
	public void resetRetry() throws ContentsException {
		mMode = MODE.RETRY;
		
		if (currentCategory == -1) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX,
					"currentCategory is -1");
		}

		this.currentQuestion = -1;
		
		// もう一度問題を選択
		mRetryQuestions.clear();
		// Results still hold the previous session, so every answer marked Wrong becomes a retry
		// and its category position is recorded; for results [Correct, Wrong, Wrong] the list is
		// [1, 2].
		for (int i = 0; i < getResult().getResults().size(); i++) {
			if (getResult().getResults().get(i).getValue() == Result.ResultType.Wrong) {
				getResult().getResults().get(i).setRetry(true);
				mRetryQuestions.add(i);
			} else {
				getResult().getResults().get(i).setRetry(false);
			}
		}
		
		// Starts at -1 so that the first getNext moves it to 0; it counts positions in the retry
		// list, while currentQuestion keeps positions in the category.
		this.mRetryIndex = -1;
	}

	// ランダム nモードのリセット
	public void resetRandomN(int aCount) throws ContentsException {
		mRandomNCount = aCount;
		mMode = MODE.RANDOM_N;
		// newResult is called with the count before reset runs; both calls need Results to exist,
		// which load ensures.
		Results.newResult(mRandomNCount);
		reset();
	}
	
	// 結果が全部正解
	public boolean isPerfect() throws ContentsException {
		if (Results == null) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_RESULT_OP,
					"Result is null");
		}
		// Only a full session can be perfect; retry and random-N sessions always report false.
		if(mMode == MODE.FULL) {
			return Results.isPerfect(this.currentCategory);
		} else {
			return false;
		}
	}

	// 結果アイテムが無い（キャンセル時に処理中断した場合）
	public boolean isCanceled() throws ContentsException {
		if (Results == null) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_RESULT_OP,
					"Result is null");
		}
		return Results.isCanceled(this.currentCategory);
	}
	
	public void clear() {
		if (this.Contents != null) {
			this.Contents.clear();
		}
		if (this.Results != null) {
			this.Results.clearAll();
		}
	}

	public void load(Resources res, String path) throws ContentsException {
		try {
			// A new Contents replaces the old one before loading, while Results is rebuilt only
			// after parsing succeeds.
			Contents = new Contents();

			// contentsをロード
			AssetManager asset = res.getAssets();
			String localedPath = getLocalizedFilename(asset, path);
			try (InputStream is = asset.open(localedPath)) {
				// BOM削除
				FileUtil.eatBom(is);
				// Parsing reads the same stream after FileUtil.eatBom has read from it, so that
				// call must come first.
				Contents.load(is);
			}

            // 結果マネージャを生成
            Results = new ResultManager(Contents);

		} catch (IOException e) {
			String message = String.format(
					"ContentsManager load: IOException(%s)", e.getMessage());
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, message);
		} catch (ContentsException e) {
			throw e;
		}
	}

	public void setResult(Result ret) {
		// Passes currentQuestion, which in retry mode holds the original category position, so the
		// answer is recorded against that question.
		this.Results.setResult(this.currentCategory, currentQuestion, ret);
	}

	public Category getCurrentCategory() throws ContentsException {
		if (this.currentCategory == -1) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX,
					"currentCategory is -1");
		}
		return this.Contents.getCategorys(this.currentCategory);
	}

	public boolean isLast() throws ContentsException {
		boolean bIslast = false;
		if (this.currentQuestion == -1) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_QUESTION_INDEX,
					"currentQuestion is -1");
		}
		// Last means the final slot of the session: index N-1 in random-N mode, the final retry
		// entry in retry mode, and the final question of the category otherwise.
		if (mMode == MODE.RANDOM_N) {
			bIslast = (this.currentQuestion == mRandomNCount - 1);
		} else if (mMode == MODE.RETRY ) {
			bIslast = (this.mRetryIndex == mRetryQuestions.size() - 1);
		} else {
			bIslast = (this.currentQuestion == this.getCurrentCategory()
					.getQuestionsCount() - 1);
		}
		return bIslast;
	}

	public Question getNext() throws ContentsException {
		// 現在のカテゴリーの次の問題を取得
		Question qu = null;
		// currentQuestion advances first in every mode, and the session ends with null when it
		// reaches N in random-N mode or the category count in any mode. In retry mode it is then
		// overwritten with the next recorded position: with retry list [1, 2] and three questions,
		// the first two calls return questions 1 and 2, and the third call sees 3 and returns
		// null.
		this.currentQuestion++;
		if ((mMode == MODE.RANDOM_N && this.currentQuestion == mRandomNCount)
				|| (this.currentQuestion == this
						.getCurrentCategory().getQuestionsCount())) {
			// 次問なし
		} else {
			if (mMode == MODE.RETRY) {
				mRetryIndex++;
				// An exhausted retry list also ends the session, which covers an empty list on the
				// first call.
				if (mRetryIndex == mRetryQuestions.size()) {
					// 次問なし
				} else {
					this.currentQuestion = mRetryQuestions.get(mRetryIndex);
					qu = this.getCurrentCategory().getQuestions()
							.get(this.currentQuestion);
				}
			} else {
				qu = this.getCurrentCategory().getQuestions()
						.get(this.currentQuestion);
			}
		}
		return qu;
	}

	// 現在の問題の番号
	public int getCurrentQuestionIndex() throws ContentsException {
		if (this.currentQuestion == -1) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_QUESTION_INDEX,
					"currentQuestion is -1");
		}
		
		int retcount = 0;
		// Returns a 1-based number within the session; in retry mode it counts retry entries
		// rather than category positions.
		if ( mMode == MODE.RETRY ) {
			retcount = mRetryIndex + 1;
		} else {
			retcount = this.currentQuestion + 1;
		}
		return retcount;
	}

	// 問題数
	public int getQuestionsCount() throws ContentsException {
		if (this.currentCategory == -1) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX,
					"currentCategory is -1");
		}
		int rescount = 0;
		if (mMode == MODE.RETRY) {
			rescount = mRetryQuestions.size();
		} else if (mMode == MODE.RANDOM_N ) {
			rescount = mRandomNCount;
		} else {
			rescount = this.getCurrentCategory().getQuestionsCount();
		}
		return rescount;
	}

	// 正解の数
	public int getCorrectCount() throws ContentsException {
		int rescount = 0;
		if (this.currentCategory == -1) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX,
					"currentCategory is -1");
		}
		if (mMode == MODE.RETRY) {
			rescount = checkRetryResultCount(Result.ResultType.Correct);
		} else {
			rescount = this.Results.getCorrectCount(this.currentCategory);
		}
		return rescount;
	}

	private int checkRetryResultCount(Result.ResultType aType) throws ContentsException {
		int rescount = 0;
		for(int i = 0; i < mRetryQuestions.size(); i++) {
			int retry = mRetryQuestions.get(i);
			// Counts the given result type only at the recorded retry positions, so answers
			// outside the retry list are ignored.
			rescount += (getResult().getResults().get(retry).getValue() == aType) ? 1 : 0;
		}
		return rescount;
	}
	
	// 不正解の数
	public int getWrongCount() throws ContentsException {
		int rescount = 0;
		if (this.currentCategory == -1) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX,
					"currentCategory is -1");
		}
		if (mMode == MODE.RETRY) {
			rescount = checkRetryResultCount(Result.ResultType.Wrong);
		} else {
			rescount = this.Results.getWrongCount(this.currentCategory);
		}
		return rescount;
	}

	// 正解率
	public double getAccuracyRate() throws ContentsException {
		double rescount = 0;
		if (this.currentCategory == -1) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX,
					"currentCategory is -1");
		}
		// The retry rate is correct retries divided by the retry count, and an empty list gives
		// 0.0/0.0, which is NaN; random-N divides the category's correct count by N, so 3 correct
		// out of 5 gives 0.6.
		if (mMode == MODE.RETRY) {
			rescount = 
				(double)getCorrectCount() / (double)mRetryQuestions.size();
		} else if (mMode == MODE.RANDOM_N) {
			rescount = 
					(double)Results.getCorrectCount(currentCategory) / (double)mRandomNCount;
		} else {
			rescount = this.Results.getAccuracyRate(this.currentCategory);
		}
		return  rescount;
	}

	public ResultManager.CategoryResult getResult() throws ContentsException {
		if (this.currentCategory == -1) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX,
					"currentCategory is -1");
		}
		return this.Results.getResult(this.currentCategory);
	}

	// 時間取得
	public long getTime() throws ContentsException {
		if (this.currentCategory == -1) {
			throw new ContentsException(
					ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX,
					"currentCategory is -1");
		}
		return this.Results.getResult(this.currentCategory).getTotalMilliSec();
	}

	public String getVersion() {
		return Contents.getVersion();
	}
	
	// ローカライズされたcontents名を返す
	private String getLocalizedFilename(AssetManager asset, String filename) {
		String lang = Locale.getDefault().getLanguage();
		// Every dot is replaced, so contents.xml with language ja becomes contents-ja.xml; the
		// file is opened and closed only to test that it exists, and any IOException falls back to
		// the given name.
		String localfilename = filename.replace(".", "-" + lang + ".");
		try {
			InputStream is = asset.open(localfilename);
			is.close();
		} catch (IOException e) {
			// ファイル無しの場合は既定のファイル名
			localfilename = filename;
		}
		return localfilename;
	}	
}
