/*
 * Robolectric tests that drive the settings tab of the main screen and check each change where
 * another party can see it: a fresh password login over a raw socket, a second user's NUI and USIM
 * frames, or the bytes served over HTTP. Before each test, setUp builds a new StandIn, logs alice
 * in and takes the BigAntSettingCenter fragment from the main activity. tearDown stops that
 * StandIn. Server replies arrive asynchronously, so results are polled with StandIn.waitFor
 * instead of being checked right after the click.
 */
package com.seldara.bigant.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;
import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.ui.BigAntAbout;
import com.seldara.bigant.ui.BigAntLoginActivity;
import com.seldara.bigant.ui.BigAntMainActivity;
import com.seldara.bigant.ui.BigAntModifyNote;
import com.seldara.bigant.ui.BigAntModifyUserInfo;
import com.seldara.bigant.ui.BigAntModifyPassword;
import com.seldara.bigant.utilites.BTStaticPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BigAntSettingCenterTest {
	private StandIn standIn;
	private BigAntMainActivity main;
	private BigAntSettingCenter settings;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
		// The third argument is the settings tab button's id. BigAntWebCenterTest passes 0 and
		// clicks its own tab afterwards.
		main = standIn.mainScreen("alice", "alice123", R.id.ib_settings);
		// The fragment is kept so that the photo test can call onActivityResult on it directly.
		settings = StandIn.fragment(main, BigAntSettingCenter.class);
	}

	@After
	public void tearDown() throws Exception {
		standIn.stop();
	}

	/**
	 * The check goes by command name only. An answer of "OK" looks for a USR frame, and any other
	 * answer looks for ERR. For example, loginAnswer(frames, "ERR") is true once any ERR frame has
	 * arrived, whatever its parameters.
	 */
	private static boolean loginAnswer(List<CTalkCommand> frames, String answer) {
		return frames.stream().anyMatch(f -> f.GetCmdName().equals(answer.equals("OK") ? "USR" : "ERR"));
	}

	@Test
	public void aChangedPasswordLogsInAndTheOldOneFails() throws Exception {
		main.findViewById(R.id.message_modify_password).performClick();
		// Robolectric only records the intent for the next activity. getNextStartedActivity takes
		// that intent, and setup() turns it into a created and resumed BigAntModifyPassword.
		BigAntModifyPassword change = Robolectric.buildActivity(BigAntModifyPassword.class, shadowOf(main).getNextStartedActivity()).setup().get();
		StandIn.settle();
		((EditText) change.findViewById(R.id.OldPwd)).setText("alice123");
		((EditText) change.findViewById(R.id.NewPwd)).setText("newpass9");
		((EditText) change.findViewById(R.id.ConfirmPwd)).setText("newpass9");
		change.findViewById(R.id.ModifyPswOkBtn).performClick();
		// A successful change is seen as the password screen starting BigAntLoginActivity, so the
		// test polls the shadow until that intent appears.
		assertTrue(StandIn.waitFor(() -> {
			Intent next = shadowOf(change).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(BigAntLoginActivity.class.getName());
		}));

		standIn.disconnectApp();
		// waitFor polls the list returned by receive, so the list is expected to fill as frames
		// arrive on the socket. The new password must get USR and the old one ERR.
		List<CTalkCommand> withNew = StandIn.receive(standIn.connect("alice", "newpass9"));
		assertTrue(StandIn.waitFor(() -> loginAnswer(withNew, "OK")));
		List<CTalkCommand> withOld = StandIn.receive(standIn.connect("alice", "alice123"));
		assertTrue(StandIn.waitFor(() -> loginAnswer(withOld, "ERR")));
	}

	@Test
	public void aChangedSignatureReachesAnotherUser() throws Exception {
		// Bob logs in before the note changes because ImServer.changeInfo sends NUI only to
		// sessions that are open at that moment.
		List<CTalkCommand> bobGets = StandIn.receive(standIn.connect("bob", "bob123"));
		main.findViewById(R.id.message_modify_note).performClick();
		BigAntModifyNote note = Robolectric.buildActivity(BigAntModifyNote.class, shadowOf(main).getNextStartedActivity()).setup().get();
		StandIn.settle();
		((EditText) note.findViewById(R.id.text)).setText("Out until Monday");
		note.findViewById(R.id.OkBtn).performClick();
		// In ImServer, NUI carries alice's full login as parameter 0 and the new note as parameter
		// 2.
		assertTrue(StandIn.waitFor(() -> bobGets.stream().anyMatch(f -> f.GetCmdName().equals("NUI")
				&& f.GetParam(0).equals("alice@corp") && f.GetParam(2).equals("Out until Monday"))));
	}

	@Test
	public void aChangedJobTitleAndEmailAreReadBackFromTheServer() throws Exception {
		main.findViewById(R.id.message_modify_userinfo).performClick();
		BigAntModifyUserInfo profile = Robolectric.buildActivity(BigAntModifyUserInfo.class, shadowOf(main).getNextStartedActivity()).setup().get();
		StandIn.settle();
		((EditText) profile.findViewById(R.id.mygroup_list_background_setting_job_title).findViewById(R.id.edittext_value)).setText("Architect");
		((EditText) profile.findViewById(R.id.mygroup_list_background_setting_email).findViewById(R.id.edittext_value)).setText("alice@new.example");
		profile.findViewById(R.id.buttonSMgr).performClick();
		StandIn.settle();
		Socket bob = standIn.connect("bob", "bob123");
		List<CTalkCommand> bobGets = StandIn.receive(bob);
		// An empty second parameter asks for the profile without ALLDEPTINFO. The two waits look
		// for a USIM frame that carries each new value.
		StandIn.command(bob, "USIM", new String[] { "alice@corp", "" });
		assertTrue(StandIn.waitFor(() -> StandIn.received(bobGets, "USIM", "Architect") != null));
		// If the check fails, the message shows the USIM frame that carries the job title.
		assertTrue(StandIn.received(bobGets, "USIM", "Architect").toString(), StandIn.received(bobGets, "USIM", "alice@new.example") != null);
	}

	@Test
	public void theOaRowShowsTheServersAppAndTriesToOpenIt() {
		assertEquals(View.VISIBLE, main.findViewById(R.id.open_oa).getVisibility());
		assertEquals("Office Assistant", ((TextView) main.findViewById(R.id.oa_name)).getText().toString());
		main.findViewById(R.id.open_oa).performClick();
		// The test expects the failure toast after the click, since no app is there to open under
		// Robolectric.
		assertEquals(main.getString(R.string.open_bigant_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersion() {
		main.findViewById(R.id.message_about_bigant).performClick();
		BigAntAbout about = Robolectric.buildActivity(BigAntAbout.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.bigant_about_version_text)).getText().toString());
	}

	/**
	 * Any exception gives "", so waitFor keeps polling until the self item's PIC can be read.
	 */
	private String selfPicture() {
		try {
			return standIn.binder().getSelfItem().getInformation().getPIC();
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void anUploadedPhotoComesBackOverHttp() throws Exception {
		Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// The crop step is skipped: the 16x16 blue bitmap is handed over as the "data" extra of a
		// GET_PHOTO_CLIPPING result.
		settings.onActivityResult(BigAntSettingCenter.GET_PHOTO_CLIPPING, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		File[] saved = new File(BTStaticPath.PHOTO_FOLDER).listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		// The saved file name holds %7B and %7D. Decoding them to braces gives the name that
		// ImServer's UPF puts at the end of "AntWeb:/Faces/" in PIC.
		String remote = saved[0].getName().replace("%7B", "{").replace("%7D", "}");
		assertTrue(StandIn.waitFor(() -> selfPicture().endsWith(remote)));
		// The encoded name is used in the URL. ImServer.http decodes the braces itself, and the
		// served bytes must match the local file exactly.
		URL url = new URL("http://127.0.0.1:" + standIn.server.imPort + "/Faces/" + saved[0].getName());
		try (InputStream in = url.openStream()) {
			assertArrayEquals(Files.readAllBytes(saved[0].toPath()), in.readAllBytes());
		}
	}

	@Test
	public void logOutLandsOnTheLoginScreen() {
		main.findViewById(R.id.exit_button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BigAntLoginActivity.class.getName(), next.getComponent().getClassName());
		// ChangeAccount must be true on the login intent, and the main activity must finish rather
		// than stay underneath.
		assertTrue(next.getBooleanExtra("ChangeAccount", false));
		assertTrue(main.isFinishing());
	}
}
