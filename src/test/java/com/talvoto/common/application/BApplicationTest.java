/*
 * Checks that the application's onCreate keeps any default uncaught-exception handler already
 * installed, so a crash still reaches it.
 */
package com.talvoto.common.application;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BApplicationTest {

	@Test
	public void anUncaughtExceptionStillReachesTheHandlerSetBefore() {
		// A one-slot array lets the lambda record the exception while the variable stays
		// effectively final.
		final Throwable[] got = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> got[0] = ex);
		try {
			RuntimeEnvironment.getApplication().onCreate();
			RuntimeException crash = new RuntimeException("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, got[0]);
		} finally {
			// Restores the earlier handler so that other tests in the same JVM are unaffected.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
