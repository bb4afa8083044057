/*
 * Parses a quiz XML stream into a title, a version, a random flag and an ordered list of
 * categories, then post-processes the questions. load walks the document once: the contents tag
 * sets the header attributes, and each category tag hands the parser to a Category constructor,
 * which reads that element. After parsing, every category is shuffled when random is on. Each
 * category's wildcard options are then filled from the other option texts in the same category,
 * and the option objects are edited in place.
 */
package com.telvelio.android.quiz.contents;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Contents {

	final static String CONTENTS_TAG = "contents";
	final static String ATTR_VER = "version";
	final static String ATTR_TITLE = "title";
	final static String ATTR_RANDOM = "random";
	
	final static String CONTENTS_VERSION = "1.0";
	
	public static final int DEFAULT_TIME_LIMITS = 5;
	
	/**
	 * Random stays true unless the contents tag sets it; Boolean.valueOf gives true only for the
	 * text true in any letter case, so any other value turns it off.
	 */
	boolean    bRandom = true;
	String     title = null;
	String     version = null;
	ArrayList<Category> categorys = new ArrayList<Category>();

	public boolean isRandom() {
		return this.bRandom;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getVersion() {
		return this.version;
	}
	
	public ArrayList<Category> getCategorys() {
		return this.categorys;
	}

	public int getCategoryCount() {
		return this.categorys.size();
	}

	public Category getCategorys(int index) {
		return this.categorys.get(index);
	}

	public int getQuestionCount(int category) {
		return getCategorys(category).getQuestionsCount();
	}

	/**
	 * Only the categories and the title are reset; version and the random flag keep their last
	 * values.
	 */
	public void clear() {
		this.categorys.clear();
		this.title = null;
	}

	public void load(InputStream is) throws ContentsException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// The reader uses the platform default charset.
			InputStreamReader isr = new InputStreamReader(is);
			parser.setInput(isr);
			// Tags other than contents and category are passed over; a document with no contents
			// tag loads without error and leaves version null.
			for (int eventtype = parser.getEventType(); eventtype != XmlPullParser.END_DOCUMENT; eventtype = parser.next()) {
				switch (eventtype) {
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (CONTENTS_TAG.equals(tag)) {
						LoadContentsTag(parser);
					} else if (Category.CONTENTS_TAG.equals(tag)) {
						categorys.add(new Category(parser));
					}
					break;
				default:
					break;
				}
			}

			// ランダムの場合、カテゴリー内の問題をシャッフル
			if (bRandom) {
				// Every category is shuffled once here at load, and ContentsManager shuffles again
				// when a category is reset.
				for (Category category : categorys) {
					category.shuffle();
				}
			}

			// ワイルドカード対応
			for (Category category : categorys) {
				// Runs after all categories are read, so each category's pool is complete;
				// categories never share candidates.
				replaceWildcard(category);
			}
			
		} catch (XmlPullParserException e) {
			String message = String.format("Contents: XmlPullParserException(%s)", e.getMessage());
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, message);
		} catch (IOException e) {
			String message = String.format("Contents: IOException(%s)", e.getMessage());
			throw new ContentsException(ContentsException.ErrorCode.E_LOAD_CONTENTS, message);
		} catch (ContentsException e) {
			throw e;
		}
	}

    /**
     * Fills each "*" option with the text of another option from the same category. Duplicates
     * count as equal once half-width and full-width spaces are removed, so "A B" and "AB" become
     * one entry and the earlier one stays. A wildcard that no entry of the pool can fill stays "*".
     */
    private void replaceWildcard(Category aCategory) {
		// カテゴリー内のワイルドカードを探す
		ArrayList<Question> questions = aCategory.getQuestions();
		ArrayList<String> values = new ArrayList<String>();
        for (Question question : questions) {
    		// ワイルドカード以外の選択肢の文字列を取得
            ArrayList<Question.AnswerOption>options = question.getOptions();
            for (Question.AnswerOption option : options) {
            	String value = option.Value;
            	if ( value.equals("*") ) continue;
            	values.add(value);
            }
        }
        // 重複を削除
        for ( int i = values.size() - 2; i >= 0; i--) {
            // Walks i backwards and removes every later j that is equal to it, so the earlier
            // index survives; for ["A B", "X", "AB"], i=0 meets j=2 and removes "AB", leaving ["A
            // B", "X"]. Unlike the later candidate check, this comparison is case-sensitive.
            for ( int j = values.size() - 1; j > i; j-- ) {
                String s1 = values.get(i).replace(" ", "").replace("　", "");
                String s2 = values.get(j).replace(" ", "").replace("　", "");
                if (s1.equals(s2)) {
                	values.remove(j);
                }
            }
        }
        // ワイルドカードに置換
		for (Question question : questions) {
    		// 選択肢に含まれるワイルドカードのfor
            ArrayList<Question.AnswerOption> options = question.getOptions();
            // pos is shared by all wildcards of this question, so each candidate is tried at most
            // once per question and a rejected candidate is not offered to the next wildcard; pos
            // restarts at 0 for the next question.
            int pos = 0;
        	// ランダムに並び替え
        	Collections.shuffle(values);
            for (Question.AnswerOption option : options) {
            	String value = option.Value;
            	if (value.equals("*")) {
            		// ワイルドカードを他の選択肢に挿入
            		while (pos < values.size()) {
                		// 候補がほかの選択肢と同じでないかチェック
                    	String s1 = values.get(pos++);
                    	boolean bContain = false;
                    	for (Question.AnswerOption option2 : options) {
                    		// The pool holds this question's own options too, so a candidate
                    		// matching any of them, ignoring case and spaces as above, is skipped.
                    		// Options already filled are included in the check, which keeps two
                    		// wildcards from getting the same text.
                    		if (s1.replace(" ", "").replace("　", "").equalsIgnoreCase(option2.Value.replace(" ", "").replace("　", ""))) {
                    			bContain = true;
                    		}
                    	}
                    	if (!bContain) {
                    		// Writes straight into the option object, so the filled text is what
                    		// Category.getQuestions returns from then on.
                    		option.Value = s1;
                    		break;
                    	}
            		}
            	}
            }
        }
    }

	/**
	 * Reads version, title and random from the contents tag; version is the only required
	 * attribute, and if it is absent E_INVALID_CONTENTS_VERSION is raised after all attributes
	 * have been read.
	 */
	private void LoadContentsTag(XmlPullParser parser) throws ContentsException {
		int nattr = parser.getAttributeCount();
		for (int i = 0; i < nattr; i++) {
			if (ATTR_VER.equals(parser.getAttributeName(i))) {
				this.version = parser.getAttributeValue(i);
			}
			if (ATTR_TITLE.equals(parser.getAttributeName(i))) {
				this.title = parser.getAttributeValue(i);
			}
			if (ATTR_RANDOM.equals(parser.getAttributeName(i))) {
				this.bRandom = Boolean.valueOf(parser.getAttributeValue(i));
			}
		}
		
		String message = null;
		if (this.version == null) {
			message = "version null";
		}
		
		if (message != null) {
			throw new ContentsException(ContentsException.ErrorCode.E_INVALID_CONTENTS_VERSION, message);
		}
	}
}
