/*
 * Drives the main service end to end through a StandIn session, using its binder, its server and
 * its socket helpers. The tests cover a new login after a dropped connection, the logout dialog,
 * the update offer and download, wake lock release after the screen-off alarm, and vibration
 * settings. Time is advanced with the Robolectric main looper and with real sleeps, because the
 * server work runs on other threads. setUp creates a fresh StandIn and tearDown stops it, so no
 * test inherits another test's session.
 */
package com.seldara.bigant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.TextView;

import com.seldara.bigant.R;

import com.seldara.bigant.StandIn;
import com.seldara.bigant.ui.BigAntConfigs;
import com.seldara.bigant.ui.BigAntLoginActivity;
import com.seldara.bigant.ui.BigAntMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;

import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.UUID;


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

	/**
	 * Used as a polling predicate: binder calls that throw while the service is between
	 * connections count as not connected yet.
	 */
	private boolean loggedInAndConnected() {
		try {
			return standIn.binder().isUserLogined() && !standIn.binder().isDropped();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A null latest message or a binder failure throws inside the try and yields false, so waitFor
	 * simply polls again.
	 */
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
		// Every connection is cut from the server side; the service must notice the loss and log
		// in again on its own.
		standIn.server.disconnectAll();
		StandIn.settle();
		assertTrue(StandIn.waitFor(this::loggedInAndConnected));
		// A message sent after the drop must arrive, which shows the new login is actually live
		// and not just flagged.
		standIn.sendMessage("bob", "bob123", "alice", "still there?");
		assertTrue(StandIn.waitFor(() -> latestFromBob("still there?")));
	}

	@Test
	public void beingLoggedOutByTheServerShowsTheLogoutDialog() throws Exception {
		Intent[] next = new Intent[1];
		// logIn fills next[0] with an intent, and that intent is used to open the main activity so
		// a dialog has a screen to appear on.
		standIn.logIn("alice", "alice123", next);
		Robolectric.buildActivity(BigAntMainActivity.class, next[0]).setup();
		// A second connection under the same account is what the test expects to make the server
		// log out the first session.
		standIn.connect("alice", "alice123");
		// the service stops itself a second after the notice, so the clock moves in small steps
		boolean shown = false;
		// Up to 50 rounds of 10 ms of looper time plus a 20 ms real sleep let background threads
		// post their work before each check.
		for (int i = 0; i < 50 && !shown; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(20);
			Dialog dialog = ShadowDialog.getLatestDialog();
			shown = dialog != null && dialog.isShowing();
		}
		assertTrue(shown);
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
		// The update descriptor is written before the login screen starts, so the version check
		// reads it. The test expects Ver 1102 to be shown as 1.1.02 in the title.
		Files.writeString(standIn.data.resolve("Update/Android.xml"), "<update Ver='1102' Path='Update/Bigant.apk' Enforce='0'/>\n");
		Robolectric.buildActivity(BigAntLoginActivity.class).setup();
		assertTrue(StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version 1.1.02", shadowOf(offer).getTitle().toString());
		// Accepting the offer starts the download; idling the looper runs the posted work so the
		// progress dialog exists before it is fetched.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog downloading = ShadowDialog.getLatestDialog();
		assertTrue(StandIn.waitFor(() -> !downloading.isShowing()));
		// The percent label reads 100% once the dialog has closed itself after the download.
		assertEquals("100%", ((TextView) downloading.findViewById(R.id.tv_percent)).getText().toString());
	}

	@Test
	public void theWakeLockOfTheScreenOffAlarmIsReleased() throws Exception {
		standIn.logIn("alice", "alice123", new Intent[1]);
		Application app = RuntimeEnvironment.getApplication();
		// Turning the screen off schedules the alarm whose PendingIntent is fired below.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		StandIn.settle();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, BigAntMainService.class);
		// The activity manager shadow is told the service is running, so any code that queries
		// running services finds it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		// One main-looper task delivers the alarm, which takes the wake lock. settle then lets the
		// following work finish, after which the lock must be released.
		shadowOf(Looper.getMainLooper()).runOneTask();
		PowerManager.WakeLock wakeUp = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeUp.isHeld());
		StandIn.settle();
		assertFalse(wakeUp.isHeld());
	}

	@Test
	public void aNoticeVibratesAsTheNoticeSettingSaysAndAMessageAsTheMessageSettingSays() throws Exception {
		standIn.logIn("alice", "alice123", new Intent[1]);
		BigAntConfigs configs = BigAntAppManager.getInstance().getConfigs();
		// Notice vibration is switched off and message vibration on, then saved, so the service
		// reads these values for the two incoming messages.
		configs.mNewNoticeVibrate = false;
		configs.mNewMessageVibrate = true;
		configs.saveConfigs();
		Application app = RuntimeEnvironment.getApplication();
		ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
		Socket bob = standIn.connect("bob", "bob123");
		StandIn.command(bob, "MSG", new String[] { "alice@corp" }, "Content-Type", "Text/Text", "Subject", "Notice", "msgtype", "3",
				"MsgID", "{" + UUID.randomUUID() + "}", "", "The office is closed on Friday");
		// Waiting for the OnNoticeReceived broadcast makes sure the notice was handled before the
		// test asserts that nothing vibrated.
		assertTrue(StandIn.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "OnNoticeReceived".equals(i.getAction()))));
		assertEquals(0, vibrator.getMilliseconds());
		StandIn.send(bob, "alice", "are you there?");
		// The ordinary message must vibrate for 200 ms, because message vibration is on.
		assertTrue(StandIn.waitFor(() -> vibrator.getMilliseconds() == 200));
	}
}
