/*
 * Starts the welcome activity with no stored login, advances the main looper, and checks that the
 * login form opens with its user name, password and next button visible.
 */
package com.seldara.bigant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.seldara.bigant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BigAntWelcomeTest {

	@Test
	public void welcomeWithoutStoredLoginOpensTheLoginForm() {
		BigAntWelcome welcome = Robolectric.buildActivity(BigAntWelcome.class).setup().get();
		// Advances the main looper by two seconds, so work posted with a delay of up to that long
		// runs before the started activity is read.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(BigAntLoginActivity.class.getName(), next.getComponent().getClassName());

		BigAntLoginActivity login = Robolectric.buildActivity(BigAntLoginActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.userName).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.password).getVisibility());
		// isShown also requires every parent to be visible, not only the button itself.
		assertTrue(login.findViewById(R.id.nextButton).isShown());
	}
}
