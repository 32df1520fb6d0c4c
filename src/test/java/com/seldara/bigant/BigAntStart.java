/*
 * Launches the app under Robolectric after writing the server address and port into the "BigAnt"
 * preferences, then follows the chain of activities it starts. Each activity is built and set up,
 * the main looper runs for two seconds of looper time, and the visible view tree is printed. The
 * next activity is whichever one that screen started, up to five screens.
 */
package com.seldara.bigant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its host would: the server setting points at this machine
 * (-Dbigant.server, -Dbigant.port), the manifest's launcher activity starts, and each screen it
 * goes on to is started in turn and its visible text printed.
 */
@RunWith(RobolectricTestRunner.class)
public class BigAntStart {

	@Test
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("BigAnt", Context.MODE_PRIVATE).edit()
				.putString("Server", System.getProperty("bigant.server", "127.0.0.1"))
				.putInt("Port", Integer.getInteger("bigant.port", 6660)).commit();

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Stops when a screen starts nothing or after five screens.
		for (int screens = 0; intent != null && screens < 5; screens++) {
			Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// The started intent names its activity class, which must be on the test classpath.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View view) {
		// Hidden views are skipped along with their whole subtrees.
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An EditText with no text prints its hint; other TextViews print their text.
			CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0)
				System.out.println("  " + shown);
		} else if (view.getContentDescription() != null) {
			System.out.println("  [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i));
		}
	}
}
