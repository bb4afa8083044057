/*
 * Wraps android.util.Log at each level, tagging every message with the caller's simple class name
 * and putting "(null)" in place of a null caller or message. IS_PRODUCT is a compile-time switch
 * that silences all output when true; it is false here, so every call logs.
 */
package com.telvelio.android.quiz.common;

import android.util.Log;

// ゲーム用なのでログ出力をこちらで制御
public class QLog {

	private final static boolean IS_PRODUCT = false;
	
	public static void d(Object objcaller, String msg)
	{
		if (IS_PRODUCT) return;

		Log.d((objcaller == null? "(null)" : objcaller.getClass().getSimpleName()),
				(msg == null? "(null)" : msg));
	}


	public static void v(Object objcaller, String msg)
	{
		if (IS_PRODUCT) return;

		Log.v((objcaller == null? "(null)" : objcaller.getClass().getSimpleName()),
				(msg == null? "(null)" : msg));
	}

	public static void i(Object objcaller, String msg)
	{
		if (IS_PRODUCT) return;
		
		Log.i((objcaller == null? "(null)" : objcaller.getClass().getSimpleName()),
				(msg == null? "(null)" : msg));

	}

	public static void w(Object objcaller, String msg)
	{
		if (IS_PRODUCT) return;
		
		Log.w((objcaller == null? "(null)" : objcaller.getClass().getSimpleName()),
				(msg == null? "(null)" : msg));
	}

	public static void e(Object objcaller, String msg)
	{
		if (IS_PRODUCT) return;
		
		Log.e((objcaller == null? "(null)" : objcaller.getClass().getSimpleName()),
				(msg == null? "(null)" : msg));
	}
}
