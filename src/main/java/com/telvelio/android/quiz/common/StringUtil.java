/*
 * Null-tolerant string checks: empty, whitespace-only, and getString, which turns null into an
 * empty string.
 */
package com.telvelio.android.quiz.common;

public class StringUtil {

	/**
	 * null、あるいはサイズ0かどうかを判定する
	 * @return : null、あるいはサイズ0ならtrue 違うならfalse
	 */
	public static boolean isNullOrEmpty(String str) {		
		return (str == null || str.length() == 0);		
	}

	public static boolean isNullOrWhiteSpace(String str) {
		
		// The null check runs before trim, so null never reaches trim.
		return (isNullOrEmpty(str) ? true : isNullOrEmpty(str.trim()));
		
	}
	
	public static String getString(String str) {
		
		return  (isNullOrEmpty(str) ? "" : str);
		
	}
	
}
