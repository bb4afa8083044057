/*
 * Tracks quiz outcomes as one CategoryResult per category, each a list with one Result per
 * question, all starting as None. Callers address entries by category index and question position.
 * For isPerfect and isCanceled, index -1 means every category at once.
 */
package com.telvelio.android.quiz.contents;

import java.util.ArrayList;

public class ResultManager {
	// カテゴリごとの結果
	public class CategoryResult {
		ArrayList<Result>	Results = new ArrayList<Result>();
		
		public CategoryResult( int nQuestions ) {
			for( int i=0; i < nQuestions; i++ ) {
				Results.add( new Result() );
			}
		}
		
		public ArrayList<Result> getResults() {
			return Results;
		}
		
		public void reset() {
			for( Result ret : Results ) {
				ret.reset();
			}
		}
		
		/**
		 * True only if every result is Correct; an empty list counts as perfect.
		 */
		public boolean isPerfect() {
			for( Result ret : Results ) {
				if( ret.value != Result.ResultType.Correct ) {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Any result still None counts as canceled, so a run stopped midway reports true.
		 */
		public boolean isCanceled() {
			for( Result ret : Results ) {
				if( ret.value == Result.ResultType.None ) {
					return true;
				}
			}
			return false;
		}
		
		// 正解数
		public int getCorrectCount() {
			int	nCorrect = 0;
			for( Result ret : Results ) {
				if( ret.value == Result.ResultType.Correct ) {
					nCorrect++;
				}
			}
			return nCorrect;			
		}
		
		public int getWrongCount() {
			int	nWrong = 0;
			for( Result ret : Results ) {
				if( ret.value == Result.ResultType.Wrong ) {
					nWrong++;
				}
			}
			return nWrong;			
		}
		
		// このカテゴリのトータル回答ミリ秒
		public long getTotalMilliSec() {
			long total = 0;
			for( Result ret : Results ) {
				total += ret.getMilliSec();
			}
			return	total;
		}
		
		/**
		 * Correct count over question count, e.g. 7 of 10 gives 0.7; with assertions disabled an
		 * empty list yields NaN.
		 */
		public double getAccuracyRate() {
			assert( Results.size() != 0 );
			return (double)getCorrectCount()/Results.size();
		}
	}
	
	// カテゴリの結果リスト
	ArrayList<CategoryResult> Results = new ArrayList<CategoryResult>(); 
	
	// コンストラクタ
	public ResultManager( Contents contents ) {
		// Result lists follow the order and question counts of the contents' categories, so
		// category indexes match.
		ArrayList<Category> categorys=  contents.getCategorys();
		for( Category category : categorys ) {
			CategoryResult ret = new CategoryResult( category.getQuestionsCount() );
			Results.add( ret );
		}
	}
	
	// カテゴリが完璧か?
	public boolean isPerfect( int category ) {
		if( category == -1 ) {
			for( CategoryResult ret : Results ) {
				if( !ret.isPerfect() ) {
					return false;
				} 
			}
			return true;
		} else {
			CategoryResult ret = Results.get(category);
			return ret.isPerfect();
		}
	}
	
	// カテゴリが中断されているか?
	public boolean isCanceled( int category ) {
		if( category == -1 ) {
			for( CategoryResult ret : Results ) {
				if( ret.isCanceled() )
					return true;
			}
			return false;
		} else {
			CategoryResult ret = Results.get(category);
			return ret.isCanceled();
		}
	}

	/**
	 * Discards all categories and leaves a single one at index 0 with aQuestionCount unanswered
	 * results.
	 */
	public void newResult( int aQuestionCount ) {
		Results.clear();
		
		CategoryResult ret = new CategoryResult( aQuestionCount );
		Results.add( ret );
	}
	
	
	// カテゴリ内の正解数
	public int getCorrectCount(int category) {
		return Results.get(category).getCorrectCount();
	}

	public int getWrongCount(int category) {
		return Results.get(category).getWrongCount();
	}

	// 正解率
	public double getAccuracyRate( int category ) {
		return getResult( category ).getAccuracyRate();
	}

	// 結果を記録する
	public void setResult( int category, int question, Result ret ) {
		// Replaces the Result object at that position rather than copying into it; the list never
		// grows, so an index at or past the question count throws IndexOutOfBoundsException.
		Results.get( category ).Results.set( question, ret );
	}
	
	// カテゴリのリセット
	public void reset( int category ) {
		CategoryResult ret = getResult( category );
		ret.reset();
	}
	
	// 完全解除
	public void clearAll() {
		// Afterwards every index-based call throws until newResult adds a category, while
		// isPerfect(-1) is true and isCanceled(-1) false.
		Results.clear();
	}
	
	// カテゴリの結果を返す
	CategoryResult getResult( int category )
	{
		return Results.get(category);
	}
}
