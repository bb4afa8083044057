/*
 * Holds one quiz question: text, optional resource path, time limit in seconds, number, answer
 * options and correct-option strings. Two constructors take ready values, and the third reads them
 * from an XmlPullParser. It routes each non-blank text by the name of the last start tag until the
 * closing question tag. The getters return the stored lists themselves, so changes made through
 * them reach the question.
 */
package com.telvelio.android.quiz.contents;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// 質問
public class Question {
	/**
	 * One answer choice; Value holds its text exactly as given.
	 */
	public static class AnswerOption {
		public String Value = null;
		public AnswerOption(String ans) {
			Value = ans;
		}
	}

	static final String CONTENTS_TAG = "question";
	static final String QUESTION_CORRECT_OPTIONS = "question.correct_options";	// 正解
	static final String QUESTION_CORRECT_OPTION = "question.correct_option";	// 正解
	static final String QUESTION_OPTION  = "option";				// 選択肢
	static final String QUESTION_LIMIT   = "question.limit";		// 最大時間限界
	static final String QUESTION_RES     = "question.resource";	// リソース
	static final String QUESTION_TAG     = "question.text";
	
	String	text = null;			// 質問文
	String	Resource = null;		// リソースパス

	ArrayList<String>	correct_options = new ArrayList<String>();	// 正解文字列
	/**
	 * -1 until set; the XML constructor first sets it to its limit argument, and any
	 * question.limit text then overrides it.
	 */
	int		limitSec = -1;			// 制限時間
	
	public ArrayList<AnswerOption>	Answers = new ArrayList<AnswerOption>();
	int		questionNo = -1;		// 質問番号
	
	public Question( int no, String text, String resource, int limitsSec, ArrayList<String> correct_options ) {
		this.text = text;
		this.Resource = resource;
		this.limitSec = limitsSec;
		this.questionNo = no;
		this.correct_options = correct_options;
	}
	
	public Question( int no, String text, String resource, int limitsSec, ArrayList<String> answers, ArrayList<String> correct_options ) {
		this.text = text;
		this.Resource = resource;
		this.limitSec = limitsSec;
		this.questionNo = no;
		this.correct_options = correct_options;
		
		for( String answer : answers ) {
			Answers.add( new AnswerOption( answer ) );
		}
	}
	
	// コンストラクタ
	public Question( int no, XmlPullParser parser, int limit ) throws ContentsException {
		try {
			boolean bExit = false;
			
			limitSec = limit;
			questionNo = no;

			String tag = null;
			int type = parser.getEventType();
			while( type != XmlPullParser.END_DOCUMENT ) {
				switch( type ) {
				case XmlPullParser.START_TAG:
					// tag keeps this name until the next start tag; end tags do not clear it.
					tag = parser.getName();
					break;
				case XmlPullParser.TEXT:
					String value = parser.getText();
					// Whitespace between elements is skipped here, so it never overwrites text or
					// adds an empty option.
					if( value.trim().length() == 0 )
						break;
					if( QUESTION_TAG.equals( tag ) ) {
						text = value;
					} else if(  QUESTION_RES.equals( tag ) ) {
						Resource = value;
					} else if(  QUESTION_LIMIT.equals( tag ) ) {
						limitSec = Integer.valueOf( value );
					} else if(  QUESTION_CORRECT_OPTION.equals( tag ) ) {
						correct_options.add(value);
					} else if(  QUESTION_CORRECT_OPTIONS.equals( tag ) ) {
						// 親タグのテキストは無視する
					} else if(  QUESTION_OPTION.equals( tag ) ) {
						Answers.add( new AnswerOption( value ) );
					}
					break;
				case XmlPullParser.END_TAG: {
					String name = parser.getName();
					if( CONTENTS_TAG.equals( name ) ) {
						bExit = true;
					}
					break;
				}
				}
				// Leaving before next() keeps the parser on the closing tag for the caller.
				if( bExit )
					break;
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			String msg = String.format("Question: XmlPullParserException(%s)", e.getMessage() );
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, msg);
		} catch (IOException e) {
			String msg = String.format("Question: IOException(%s)", e.getMessage());
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, msg);
		}
	}

	// 質問文取得
	public String getText() {
		return	text;
	}

	// 質問のリソース
	public String getResource() {
		return	Resource;
	}
	
	// 質問のリソース持ってるか？
	public boolean hasResource() {
		return	(Resource != null && Resource.length()!=0);
	}
	
	// 正解リスト取得
	public ArrayList<String> getCorrectOptions() {
		return	correct_options;
	}
	
	// 制限時間取得
	public int getLimitSec() {
		return limitSec;
	}

	// 選択肢の配列
	public ArrayList<AnswerOption> getOptions() {
		return Answers;
	}

	// 質問番号の取得
	public int getNo() {
		return	questionNo;
	}

	// 制限時間があるか？
	public boolean HasTimeLimits() {
		return limitSec > 1;
	}

	/**
	 * Returns the first option's value, not an entry of correct_options; with no options it throws
	 * ContentsException.
	 */
	public String getCorrect() throws ContentsException {
		if (Answers.size() != 0) {
			return Answers.get(0).Value;
		} else {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CATEGORY_INDEX, "Option size is zero");
		}
	}
	
	/**
	 * Returns the first correct option beginning with COMMENT:, prefix included, or null when none
	 * does.
	 */
	public String getComment() {
		String		comment = null;
		for( String option : correct_options) {
			if( option.startsWith("COMMENT:")) {
				comment = option;
				break;
			}
		}
		
		return comment;
	}
}
