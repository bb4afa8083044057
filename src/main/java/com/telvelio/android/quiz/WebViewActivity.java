package com.telvelio.android.quiz;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at the "URL" extra, or the "DATA" extra as a page, in a WebView.
 */
public class WebViewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);

		Bundle extras = getIntent().getExtras();
		String url = extras.getString("URL");
		if (url != null) {
			webView.loadUrl(url);
		} else {
			webView.loadDataWithBaseURL(null, extras.getString("DATA"), "text/html", "utf-8", null);
		}
	}
}
