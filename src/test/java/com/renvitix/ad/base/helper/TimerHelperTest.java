/*
 * Starts a TimerHelper with a 20ms period on a main-looper handler and checks that ticks arrive
 * numbered from 1 and stop after cancel.
 */
package com.renvitix.ad.base.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerHelperTest {

	private final List<Object> ticks = new ArrayList<Object>();

	private void waitAndIdle(long millis) throws InterruptedException {
		// A real sleep lets the timer post, then idle runs the queued messages.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void countsTicksOnTheHandlerThreadUntilCancelled() throws InterruptedException {
		TimerHelper helper = TimerHelper.newInstance();
		helper.schedule(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ticks.add(msg.obj);
			}
		}, 20);
		// At most 100 rounds of 20ms, about two seconds, to collect three ticks.
		for (int i = 0; i < 100 && ticks.size() < 3; i++) {
			waitAndIdle(20);
		}
		assertEquals(Arrays.<Object>asList(1L, 2L, 3L), ticks.subList(0, 3));

		helper.cancel();
		// The first wait drains ticks already queued; after it the count must stay unchanged.
		waitAndIdle(100);
		int count = ticks.size();
		waitAndIdle(100);
		assertEquals(count, ticks.size());
	}
}
