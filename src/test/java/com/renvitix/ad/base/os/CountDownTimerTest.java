/*
 * Drives CountDownTimer on Robolectric's main looper and records every callback, including the
 * start and cancel listeners, in one event list. idle moves the looper's clock forward by a set
 * time, so ticks fire at fixed points. Three runs check a full count, a cancel partway through,
 * and a zero-length timer.
 */
package com.renvitix.ad.base.os;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {

	/**
	 * All timers in a test share this list; it is cleared between runs so each assertion sees only
	 * one timer's events.
	 */
	private final List<String> events = new ArrayList<String>();

	private CountDownTimer timer(long millis, long interval) {
		CountDownTimer timer = new CountDownTimer(millis, interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				events.add("tick " + millisUntilFinished);
			}

			@Override
			public void onFinish() {
				events.add("finish");
			}
		};
		timer.setOnStartListener(new CountDownTimer.OnStartListener() {
			@Override
			public void onStart() {
				events.add("start");
			}
		});
		timer.setOnCancelListener(new CountDownTimer.OnCancelListener() {
			@Override
			public void onCancel() {
				events.add("cancel");
			}
		});
		return timer;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void ticksFinishesAndCancels() {
		// Ticks at 1000 and 600 ms left; the last 200 ms pass without a tick.
		timer(1000, 400).start();
		idle(2000);
		assertEquals(Arrays.asList("start", "tick 1000", "tick 600", "finish"), events);

		events.clear();
		CountDownTimer cancelled = timer(1000, 400).start();
		// After 500 ms, the ticks at 1000 and 600 ms left have fired. Cancelling then means no
		// finish follows, even after 2000 ms more.
		idle(500);
		cancelled.cancel();
		idle(2000);
		assertEquals(Arrays.asList("start", "tick 1000", "tick 600", "cancel"), events);

		// Nothing to count down: it finishes at once and the start listener is not told.
		events.clear();
		// There is no idle here: the finish event must already have been delivered by the time
		// start returns.
		timer(0, 400).start();
		assertEquals(Arrays.asList("finish"), events);
	}
}
