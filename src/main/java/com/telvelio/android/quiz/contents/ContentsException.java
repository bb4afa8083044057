/*
 * A checked exception for loading and navigation errors that carries an ErrorCode; the only
 * constructor sets the code from its argument, replacing the E_UNKNOWN default.
 */
package com.telvelio.android.quiz.contents;

public class ContentsException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public enum ErrorCode {
		E_LOAD_CONTENTS,
		E_INVALID_CONTENTS_VERSION,
		E_INVALID_CATEGORY_INDEX,
		E_INVALID_QUESTION_INDEX,
		E_INVALID_RESULT_OP,
		E_UNKNOWN,
	}
	
	ErrorCode  code = ErrorCode.E_UNKNOWN;
	
	public ContentsException(ErrorCode code, String message) {
		super(message);
		this.code = code;
	}

	ErrorCode getCode() {
		return this.code;
	}
}
