/*
 * Robolectric tests for the documents tab when BTFunctionSwitch.mOa is set: the tab's WebView must
 * load the office address with the login token, and the page's openTalk JavaScript interface must
 * open the date-time picker. mOa is a static flag, so tearDown clears it before the next test
 * class runs.
 */
package com.seldara.bigant.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;
import com.seldara.bigant.ui.BigAntMainActivity;
import com.seldara.bigant.utilites.BTFunctionSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BigAntWebCenterTest {
	private StandIn standIn;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
		// the office switch on: the office page takes the documents' tab
		BTFunctionSwitch.mOa = true;
		// Passing 0 as the tab id means the test opens the documents tab itself with the click
		// below.
		BigAntMainActivity main = standIn.mainScreen("alice", "alice123", 0);
		StandIn.settle();
		main.findViewById(R.id.ib_document).performClick();
		StandIn.settle();
		web = (WebView) main.findViewById(R.id.web_view);
	}

	@After
	public void tearDown() throws Exception {
		BTFunctionSwitch.mOa = false;
		standIn.stop();
	}

	@Test
	public void theOfficeTabLoadsTheOfficeAddressWithTheTokenWhichTheServerServes() throws Exception {
		String token = standIn.binder().getToken();
		// ImServer.http drops the query, so the same URL with the token also fetches
		// Office/index.html from standIn.data.
		assertEquals("http://127.0.0.1:" + standIn.server.imPort + "/Office/index.html?token=" + token, shadowOf(web).getLastLoadedUrl());
		try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			assertArrayEquals(Files.readAllBytes(standIn.data.resolve("Office/index.html")), page.readAllBytes());
		}
	}

	@Test
	public void thePagesOpenTalkCallOpensTheDateTimePicker() throws Exception {
		Object openTalk = shadowOf(web).getJavascriptInterface("openTalk");
		// The interface is called by reflection, as the page's script would call it, with a date
		// string, 0 and a name.
		openTalk.getClass().getMethod("showDateTimePicker", String.class, int.class, String.class).invoke(openTalk, "2026-12-17 10:30", 0, "picked");
		StandIn.settle();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertNotNull(picker);
		assertTrue(picker.isShowing());
		assertNotNull(picker.findViewById(R.id.date_pick));
	}
}
