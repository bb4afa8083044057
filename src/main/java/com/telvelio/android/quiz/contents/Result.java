/*
 * Records how one question was answered: outcome, elapsed milliseconds, the given and the correct
 * answer, and a retry flag; None marks a question not yet answered.
 */
package com.telvelio.android.quiz.contents;

public class Result {
	public enum ResultType {
		None,
		Correct,
		Wrong,
	};
	
	ResultType	value = ResultType.None;
	
	private boolean mRetry = false;
	
	public ResultType getValue() {
		return	value;
	}
	
	public boolean isRetry() {
		return mRetry;
	}
	
	public void setRetry( boolean aRetry ) {
		mRetry = aRetry;
	}

	long milliSec = 0;
	
	String correct = null;
	public String getCorrect() {
		return correct;
	}
	
	String answer = null;
	public String getAnswer() {
		// Never returns null; an unset answer reads as an empty string.
		return answer == null ? "" : answer;
	}
	
	public Result()
	{
		value = ResultType.None;
		milliSec = 0;
	}
	
	public Result(String answer, String correct, ResultType value, long time, boolean aRetry)
	{
		this.value = value;
		this.milliSec = time;
		this.correct = correct;
		this.answer = answer;
		this.mRetry = aRetry;
	}
	

	public long getMilliSec() {
		return	milliSec;
	}

	/**
	 * Returns to the unanswered state but keeps the retry flag.
	 */
	public void reset() {
		value = ResultType.None;
		milliSec = 0;
		
		correct = null;
		answer = null;
	}
}
