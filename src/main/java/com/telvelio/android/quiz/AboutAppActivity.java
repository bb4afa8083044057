/*
 * Shows an about screen made of two WebViews, filled from HTML templates in assets. Placeholders
 * in the templates are replaced by the app's label and version, and by the quiz contents' version.
 * Each template is read by loadFromAssets, filled by setAppInfo or setQuizInfo, and then rendered.
 * The activity also starts the banner ad and offers a back menu item that closes it.
 */
package com.telvelio.android.quiz;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.telvelio.android.quiz.Q000012.R;
import com.telvelio.android.quiz.contents.ContentsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutAppActivity extends BaseActivity {
	private WebView mWebViewAboutApp = null;
	private WebView mWebViewAboutQuiz = null;
	private final int MENU_ID_BACK = Menu.FIRST;
	private String mUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);

		String str = "";

		mWebViewAboutApp = (WebView) findViewById(R.id.IDWebViewAboutApp);
		mWebViewAboutQuiz = (WebView) findViewById(R.id.IDWebViewAboutQuiz);

		// With this base URL, relative paths in the templates, such as images, resolve inside
		// assets/about/.
		String base = "file:///android_asset/about/";

		// アプリ情報 ........................................................................................
		str = loadFromAssets("about/app.html");
		str = setAppInfo(str);
		mWebViewAboutApp.loadDataWithBaseURL(base, str, "text/html", "utf-8",
				null);

		// クイズ情報 ........................................................................................
		str = loadFromAssets("about/quiz.html");
		str = setQuizInfo(str);
		mWebViewAboutQuiz.loadDataWithBaseURL(base, str, "text/html", "utf-8",
				null);

		// 広告......
		mADUtility.showAD(this, R.id.IDViewAdMob);
	}

	/**
	 * Replaces every $title and $versionname in the template. If either package lookup fails, both
	 * placeholders are left untouched, because the replacements come after both lookups.
	 */
	private String setAppInfo(String aTemplate) {
		String str = aTemplate;
		try {
			// Title取得....
			PackageManager pm = getPackageManager();
			String title = (pm.getApplicationLabel(pm.getApplicationInfo(
					getPackageName(), 0))).toString();

			// バージョン...
			String versionName = pm.getPackageInfo(getPackageName(), 0).versionName;

			// 置き換え....
			str = str.replace("$title", title);
			str = str.replace("$versionname", versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Fills $versionname from the contents manager. $info is always replaced with an empty string,
	 * so that placeholder vanishes from the page.
	 */
	private String setQuizInfo(String aTemplate) {
		String str = aTemplate;
		ContentsManager con = ContentsManager.getInstance();

		// バージョン...
		String versionName = con.getVersion();

		// データコンテンツ情報...
		String info = "";

		// 置き換え....
		str = str.replace("$versionname", versionName);
		str = str.replace("$info", info);
		return str;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_BACK, Menu.NONE, R.string.menu_back)
				.setIcon(android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		// Back finishes this activity; any other id goes to the base class.
		case MENU_ID_BACK:
			finish();
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊ Assetsから対象ファイルを文字列で取得する
	 * ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊<br>
	 * ＊ 引数 ＊ String aFile ファイルのパス ＊ 返り値 ＊ String ファイルの内容
	 * 取得に失敗時は""を返す
	 * ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	 */
	private String loadFromAssets(String aFile) {
		// Returns the file with every line ending in a newline, the last line included. On a read
		// error it returns what was read so far, which is empty if the file could not be opened.
		String str = "";

		// テキストを取り出すAssetManagerを生成
		AssetManager assets = getResources().getAssets();
		try {
			// InputStreamオブジェクトを生成
			InputStream is = assets.open(aFile);
			// テキストファイルを読み込むオブジェクトを生成
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			// 読み込んだテキストを一行ずつString strに格納
			while (true) {
				String line;
				line = br.readLine();
				if (line == null) {
					break;
				}
				str += line + "\n";
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
}
