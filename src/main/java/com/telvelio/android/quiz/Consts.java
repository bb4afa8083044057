/*
 * Holds the base package name as a shared string constant.
 */
package com.telvelio.android.quiz;

public interface Consts {
	 String BASEPACKNAME = "com.telvelio.android.quiz";
}
