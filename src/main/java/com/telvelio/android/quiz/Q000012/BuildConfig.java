package com.telvelio.android.quiz.Q000012;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
