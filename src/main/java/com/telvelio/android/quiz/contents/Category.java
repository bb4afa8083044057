/*
 * Builds one quiz category from a pull parser that is positioned on the category's start tag. The
 * title and time limit are read first, so every question built from the following question tags
 * gets that limit. Questions are numbered from 1 in document order. shuffle reorders the stored
 * list in place, and sort puts it back in numbered order.
 */
package com.telvelio.android.quiz.contents;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Category {

	final static String CONTENTS_TAG = "category";
	final static String ATTR_TITLE = "title";
	final static String ATTR_TIME = "time";

	String         title = null;      // カテゴリータイトル
	/**
	 * A default of 5 seconds applies when the tag has no time attribute; a non-numeric value makes
	 * Integer.parseInt throw NumberFormatException, which leaves this constructor unconverted.
	 */
	int            limitSec = 5;      // 制限秒数
	ArrayList<Question> questions = new ArrayList<Question>();	// 問題

	public Category(XmlPullParser parser) throws ContentsException {
		try {
			int nattr = parser.getAttributeCount();
			for (int i = 0; i < nattr; i++) {
				if (ATTR_TITLE.equals(parser.getAttributeName(i))) {
					this.title = parser.getAttributeValue(i);
				}
				if (ATTR_TIME.equals(parser.getAttributeName(i))) {
					this.limitSec = Integer.parseInt(parser.getAttributeValue(i));
				}
			}
			boolean bExit = false;
			// The loop starts on the current event, which is the category start tag itself and is
			// skipped because its name is not question; reading stops at the first END_TAG this
			// loop receives after the question constructors return.
			for (int eventtype = parser.getEventType(); eventtype != XmlPullParser.END_DOCUMENT; eventtype = parser.next()) {
				switch (eventtype) {
				case XmlPullParser.START_TAG:
					if ("question".equals(parser.getName())) {
						questions.add(new Question(questions.size() + 1, parser, this.limitSec));
					}
					break;
				case XmlPullParser.END_TAG:
					// 終了タグでカテゴリーの読み込みを終える
					bExit = true;
					break;
				default:
					break;
				}
				if (bExit)
					break;
			}
		} catch (XmlPullParserException e) {
			String message = String.format("Category: XmlPullParserException(%s)", e.getMessage());
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, message);
		} catch (IOException e) {
			String message = String.format("Category: IOException(%s)", e.getMessage());
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, message);
		} catch (ContentsException e) {
			throw e;
		}
	}

	public Category(String title) {
		this.title = title;
	}

	public Category(String title, int limits) {
		this.title = title;
		this.limitSec = limits;
	}

	public String getTitle() {
		return this.title;
	}
	
	public int getLimitsSec() {
		return this.limitSec;
	}

	public int getQuestionsCount() {
		return this.questions.size();
	}

	/**
	 * Returns the stored list, not a copy, so shuffle and sort also change the list that earlier
	 * callers hold.
	 */
	public ArrayList<Question> getQuestions() {
		return this.questions;
	}

	public void shuffle() {
		Collections.shuffle(questions);
	}

	public void sort() {
		Collections.sort(questions,
		        new Comparator<Question>(){
					@Override
					public int compare(Question t1, Question t2) {
						return t1.getNo() - t2.getNo();
					}
		        }
		);
	}
	
}
