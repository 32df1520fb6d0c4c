package com.seldara.bigant;

import android.os.ConditionVariable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * A timed block() that times out in real time. Android's ConditionVariable measures its timeout on
 * SystemClock, which Robolectric holds still unless a test idles the main looper, so the app's
 * network threads, waiting 100 ms at a time for their connection, would never time out while the
 * main thread joins them (BTTcpClient.Shutdown on a reconnect or a logout).
 */
@Implements(ConditionVariable.class)
public class RealTimeConditionVariable {
	@RealObject
	private ConditionVariable real;

	@Implementation
	protected boolean block(long timeoutMs) {
		synchronized (real) {
			long end = System.currentTimeMillis() + timeoutMs;
			try {
				while (!opened() && (timeoutMs == 0 || System.currentTimeMillis() < end))
					real.wait(timeoutMs == 0 ? 0 : Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return opened();
		}
	}

	private boolean opened() {
		return ReflectionHelpers.<Boolean>getField(real, "mCondition");
	}
}
