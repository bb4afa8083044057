/*
 * Sets up the app's singletons when the process starts. It loads contents.xml and selects the
 * first category, then loads settings from quiz_setting and applies the sound and vibration
 * switches. After that it loads sounds and restores history, and settings are saved again in
 * onTerminate.
 */
package com.telvelio.android.quiz;

import android.app.Application;

import com.telvelio.android.quiz.common.QLog;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.HistoryManager;
import com.telvelio.android.quiz.model.SettingManager;
import com.telvelio.android.quiz.model.SoundManager;
import com.telvelio.android.quiz.model.VibeManager;

public class QuizApplication extends Application {
	@Override
	public void onCreate() {
		// Steps run in order, and settings load before the sound and vibration switches read them.
		// The first failure is logged and skips all later steps.
		try {
			// コンテンツ設定...
			ContentsManager con = ContentsManager.getInstance();
			con.load(getResources(), "contents.xml");
			con.selectCategory(0);

			SettingManager setting = SettingManager
					.getInstance(getApplicationContext());
			setting.setFileName("quiz_setting");
			setting.load();

			// サウンド設定...
			SoundManager.getInstance().setEnable(setting.getEnableSound());

			// バイブ設定...
			VibeManager.getInstance().setEnable(setting.getEnableVibe());

			// サウンド読込...
			SoundManager sm = SoundManager.getInstance();
			sm.load(getApplicationContext());

			// 履歴管理ファイル読込...
			HistoryManager hm = HistoryManager.getInstance();
			hm.restoreAppDataFromFile(getApplicationContext());
		} catch (Exception ex) {
			QLog.e(this, ex.getMessage());
		}
	}

	@Override
	public void onTerminate() {
		try {
			// 設定保存...
			SettingManager.getInstance().save();
		} catch (Exception ex) {
			QLog.e(this, ex.getMessage());
		}
	}
}
