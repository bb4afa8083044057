/*
 * Skips a UTF-8 byte order mark at the start of a stream by reading three bytes and rewinding
 * unless the first is 0xEF.
 */
package com.telvelio.android.quiz.common;

import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * BOMをイートイン
	 * @param inputStream : 入力ストリーム
	 */
	public static void eatBom(InputStream inputStream) {
		
		try {
			inputStream.mark(0);
	    
			final byte[] bom = new byte[3];			    
			inputStream.read(bom);
			if ((bom[0] & 0xFF) != 0xEF) {
				inputStream.reset();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
