package com.seldara.bigant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.seldara.bigant.R;
import com.seldara.bigant.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BigAntLoginActivityTest {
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
		Intent[] next = new Intent[1];
		standIn.logIn("alice", "alice123", next);
		assertEquals(BigAntMainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void eachTryOnOneScreenGetsItsAnswerAndTheLastOpensTheMainScreenOnce() throws Exception {
		Intent[] next = new Intent[1];
		BigAntLoginActivity login = standIn.logIn("alice", "nope", next);
		assertEquals(login.getString(R.string.error_code_2), ShadowToast.getTextOfLatestToast());
		standIn.tryLogIn(login, "nobody", "nope", next);
		assertEquals(login.getString(R.string.error_code_2), ShadowToast.getTextOfLatestToast());
		assertNull(next[0]);
		standIn.tryLogIn(login, "alice", "alice123", next);
		assertEquals(BigAntMainActivity.class.getName(), next[0].getComponent().getClassName());
		StandIn.settle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anEmptyPortInTheSettingsSaysThePortIsMissing() {
		BigAntLoginSettings settings = Robolectric.buildActivity(BigAntLoginSettings.class).setup().get();
		EditText port = settings.findViewById(R.id.et_input_service_port);
		port.setText("");
		settings.findViewById(R.id.btn_ok).performClick();
		assertEquals("Enter the server port", port.getError().toString());
	}
}
