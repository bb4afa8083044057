/*
 * Tests score upload and the ranking page against a local HTTP server: setUp picks a free port and
 * points the server setting at it, and each test either starts RankingServer there or leaves the
 * port empty so the upload fails. rankingPage rebuilds the page address from the same settings the
 * app reads, so it must match what the app opens.
 */
package com.telvelio.android.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.telvelio.android.quiz.model.SettingManager;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ranking.RankingServer;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {
	private HttpServer server;
	private int port;

	@Before
	public void setUp() throws Exception {
		Quiz.freshProcess();
		// Port 0 lets the system choose a free port, released when the socket closes so the server
		// can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The serverAddr setting points the app at this machine.
		SettingManager.getInstance().setServer("http://127.0.0.1:" + port + "/ranking/");
	}

	@After
	public void tearDown() {
		// server stays null in tests that never start one.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Presses Upload and waits out the upload task's 5 s. */
	private static void upload(ResultActivity result, String name) throws Exception {
		result.edUserName.setText(name);
		result.btnUpload.performClick();
		// Polls up to 100 times at 100 ms, 10 s in all, until the upload task clears uploadDlg,
		// running the looper each time so its result is delivered.
		for (int i = 0; i < 100 && result.uploadDlg != null; i++) {
			Thread.sleep(100);
			Quiz.idle(10);
		}
	}

	private String rankingPage() {
		return "http://127.0.0.1:" + port + "/ranking/select.php?packageID=Q000012&userID="
				+ SettingManager.getInstance().getUserID() + "&country=" + SettingManager.getCountry() + "&ad=";
	}

	@Test
	public void uploadStoresTheScoreAndOpensTheRankingPage() throws Exception {
		server = RankingServer.start(port);
		ResultActivity result = Quiz.play(Quiz.start(Quiz.launch()), 1);

		// A blank name is refused with a toast and the popup stays open.
		result.edUserName.setText("  ");
		result.btnUpload.performClick();
		assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
		assertTrue(result.uploadDlg.isShowing());
		upload(result, "Alice");

		Intent page = shadowOf(result).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(rankingPage(), page.getStringExtra("URL"));
		try (InputStream in = new URL(page.getStringExtra("URL")).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// Fetches the page from the local server to check that the upload stored the name with
			// its 95.0 % rate.
			assertTrue(html, html.contains("<li class=\"me\"><b>Alice 95.0 % "));
		}
	}

	@Test
	public void failedUploadShowsTheStatus() throws Exception {
		// No server is started, so the upload fails, the popup closes, the toast shows status -1,
		// and no page is opened.
		ResultActivity result = Quiz.play(Quiz.start(Quiz.launch()), 1);
		upload(result, "Bob");

		assertNull(result.uploadDlg);
		assertEquals("Could not upload the score [-1]", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(result).getNextStartedActivity());
	}

	@Test
	public void menuRankingOpensTheRankingPage() {
		TopActivity top = Quiz.launch();
		// Menu item FIRST + 1 on the top screen opens the same ranking page in WebViewActivity.
		shadowOf(top).clickMenuItem(Menu.FIRST + 1);

		WebViewActivity page = Quiz.next(top, WebViewActivity.class);
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(rankingPage(), shadowOf(web).getLastLoadedUrl());
	}
}
