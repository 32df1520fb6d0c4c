/*
 * Runs the login screen, its settings screen and the forced password change under Robolectric,
 * against a StandIn fixture that each test creates and tears down. Logins go through standIn.logIn
 * or tryLogIn on a BigAntLoginActivity, and the activity they start comes back through a
 * one-element Intent array. The last test sets the static BTFunctionSwitch.mOnceModifyPWD flag. It
 * then changes the password on BigAntModifyPassword and opens a raw socket with the new password
 * to check that the change took effect.
 */
package com.seldara.bigant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;
import com.seldara.bigant.data.CTalkCommand;
import com.seldara.bigant.utilites.BTFunctionSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BigAntLoginActivityTest {
	/**
	 * A new fixture for each test, and tearDown stops it, so no test sees another's connections.
	 */
	private StandIn standIn;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
	}

	@After
	public void tearDown() throws Exception {
		standIn.stop();
	}

	@Test
	public void goodCredentialsOpenTheMainScreen() throws Exception {
		// One-element array used as an out-parameter: the test reads next[0] after the call to see
		// which activity the login started.
		Intent[] next = new Intent[1];
		standIn.logIn("alice", "alice123", next);
		assertEquals(BigAntMainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void eachTryOnOneScreenGetsItsAnswerAndTheLastOpensTheMainScreenOnce() throws Exception {
		Intent[] next = new Intent[1];
		// The same login activity is reused for later tries, so each toast and intent belongs to
		// one screen.
		BigAntLoginActivity login = standIn.logIn("alice", "nope", next);
		assertEquals(login.getString(R.string.error_code_2), ShadowToast.getTextOfLatestToast());
		// An unknown user gets the same error_code_2 toast as a wrong password.
		standIn.tryLogIn(login, "nobody", "nope", next);
		assertEquals(login.getString(R.string.error_code_2), ShadowToast.getTextOfLatestToast());
		// Two failed tries have started nothing yet.
		assertNull(next[0]);
		standIn.tryLogIn(login, "alice", "alice123", next);
		assertEquals(BigAntMainActivity.class.getName(), next[0].getComponent().getClassName());
		// After the queued work runs, no second start is pending, so the successful try opened the
		// main screen exactly once.
		StandIn.settle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anEmptyPortInTheSettingsSaysThePortIsMissing() {
		BigAntLoginSettings settings = Robolectric.buildActivity(BigAntLoginSettings.class).setup().get();
		EditText port = settings.findViewById(R.id.et_input_service_port);
		port.setText("");
		settings.findViewById(R.id.btn_ok).performClick();
		// The empty port is reported as the EditText's error text, not as a toast.
		assertEquals("Enter the server port", port.getError().toString());
	}

	@Test
	public void theDefaultPasswordMustBeChangedOnTheFirstLogin() throws Exception {
		// The flag is static and outlives this test, so the finally block below turns it off again
		// even when an assertion fails.
		BTFunctionSwitch.mOnceModifyPWD = true;
		try {
			BigAntLoginActivity login = Robolectric.buildActivity(BigAntLoginActivity.class).setup().get();
			standIn.submitLogIn(login, "dave", "Welcome1");
			// the "Init passwd" dialog, after the connecting one
			assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null));
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			Intent force = shadowOf(login).getNextStartedActivity();
			// The intent must carry forceModify=true for the password screen to run in its forced
			// mode.
			assertTrue(force.getBooleanExtra("forceModify", false));
			BigAntModifyPassword change = Robolectric.buildActivity(BigAntModifyPassword.class, force).setup().get();
			StandIn.settle();
			((EditText) change.findViewById(R.id.OldPwd)).setText("Welcome1");
			((EditText) change.findViewById(R.id.NewPwd)).setText("short");
			((EditText) change.findViewById(R.id.ConfirmPwd)).setText("short");
			change.findViewById(R.id.ModifyPswOkBtn).performClick();
			// A five-character new password is turned down with PASSWORD_IS_INVALID.
			assertEquals(change.getString(R.string.PASSWORD_IS_INVALID), ShadowToast.getTextOfLatestToast());
			((EditText) change.findViewById(R.id.NewPwd)).setText("Better2024");
			((EditText) change.findViewById(R.id.ConfirmPwd)).setText("Better2024");
			change.findViewById(R.id.ModifyPswOkBtn).performClick();
			// A valid change ends by starting the login activity again.
			assertTrue(StandIn.waitFor(() -> {
				Intent next = shadowOf(change).getNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(BigAntLoginActivity.class.getName());
			}));
		} finally {
			BTFunctionSwitch.mOnceModifyPWD = false;
		}
		// The new password is checked over a fresh socket: a USR frame in the reply shows the
		// server accepts it.
		List<CTalkCommand> answer = StandIn.receive(standIn.connect("dave", "Better2024"));
		assertTrue(StandIn.waitFor(() -> answer.stream().anyMatch(f -> f.GetCmdName().equals("USR"))));
	}
}
