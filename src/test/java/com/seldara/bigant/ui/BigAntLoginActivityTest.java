package com.seldara.bigant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
	private BigAntLoginActivity login;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
		login = Robolectric.buildActivity(BigAntLoginActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		standIn.server.stop();
	}

	private void logIn(String user, String password) {
		((EditText) login.findViewById(R.id.userName)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.nextButton).performClick();
		standIn.runStartedService();
	}

	@Test
	public void goodCredentialsOpenTheMainScreen() throws Exception {
		logIn("alice", "alice123");
		final Intent[] next = new Intent[1];
		assertTrue(StandIn.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
		assertEquals(BigAntMainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
		logIn("alice", "nope");
		assertTrue(StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(login.getString(R.string.error_code_2), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
