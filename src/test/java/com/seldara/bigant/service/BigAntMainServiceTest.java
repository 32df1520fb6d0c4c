package com.seldara.bigant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.seldara.bigant.StandIn;
import com.seldara.bigant.ui.BigAntLoginActivity;
import com.seldara.bigant.ui.BigAntMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class BigAntMainServiceTest {
	private StandIn standIn;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
	}

	@After
	public void tearDown() throws Exception {
		standIn.stop();
	}

	private boolean loggedInAndConnected() {
		try {
			return standIn.binder().isUserLogined() && !standIn.binder().isDropped();
		} catch (Exception e) {
			return false;
		}
	}

	private boolean latestFromBob(String text) {
		try {
			return text.equals(standIn.binder().getLastestMessage("bob@corp").getContent());
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void aDroppedConnectionIsFollowedByANewLogin() throws Exception {
		standIn.logIn("alice", "alice123", new Intent[1]);
		standIn.server.disconnectAll();
		StandIn.settle();
		assertTrue(StandIn.waitFor(this::loggedInAndConnected));
		standIn.sendMessage("bob", "bob123", "alice", "still there?");
		assertTrue(StandIn.waitFor(() -> latestFromBob("still there?")));
	}

	@Test
	public void beingLoggedOutByTheServerShowsTheLogoutDialog() throws Exception {
		Intent[] next = new Intent[1];
		standIn.logIn("alice", "alice123", next);
		Robolectric.buildActivity(BigAntMainActivity.class, next[0]).setup();
		standIn.connect("alice", "alice123");
		// the service stops itself a second after the notice, so the clock moves in small steps
		boolean shown = false;
		for (int i = 0; i < 50 && !shown; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(20);
			Dialog dialog = ShadowDialog.getLatestDialog();
			shown = dialog != null && dialog.isShowing();
		}
		assertTrue(shown);
	}

	@Test
	public void aNewerVersionOnTheServerOffersTheUpdate() throws Exception {
		Files.writeString(standIn.data.resolve("Update/Android.xml"), "<update Ver='1102' Path='Update/Bigant.apk' Enforce='0'/>\n");
		Robolectric.buildActivity(BigAntLoginActivity.class).setup();
		assertTrue(StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version 1.1.02", shadowOf(offer).getTitle().toString());
	}
}
