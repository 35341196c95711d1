/*
 * Counts down from a fixed duration on the handler's thread, calling onTick about once per
 * interval and onFinish once the end time has passed. start() records an absolute end time on the
 * elapsedRealtime clock and posts the first message. Each message then works out the time left
 * from that end time, so late delivery does not make the finish drift. cancel() removes pending
 * messages and sets a flag that stops a new message being posted after an onTick that is already
 * running. start() and the handler both lock on the timer instance.
 */
package com.renvitix.ad.base.os;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 计时器工具.
 */
public abstract class CountDownTimer {

	private final long mMillisInFuture;

	private final long mCountdownInterval;

	/**
	 * Absolute end time on the elapsedRealtime clock, set by start(); the time left is always
	 * worked out from it, never by counting ticks.
	 */
	private long mStopTimeInFuture;

	/**
	 * Checked after onTick, so a cancel() made from inside onTick keeps the handler from posting
	 * the next message.
	 */
	private boolean mCancelled = false;

	OnStartListener startListener;

	OnCancelListener cancelListener;

	public interface OnCancelListener {
		public void onCancel();
	}

	public interface OnStartListener {
		public void onStart();
	}

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to {@link #start()} until the
	 *            countdown is done and {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)} callbacks.
	 */
	public CountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	/**
	 * Cancel the countdown.
	 */
	public final void cancel() {
		mHandler.removeMessages(MSG);
		mCancelled = true;
		if (cancelListener != null) {
			cancelListener.onCancel();
		}
	}

	/**
	 * Start the countdown.
	 */
	public synchronized final CountDownTimer start() {
		// A zero or negative duration finishes at once on the caller's thread, without calling the
		// start listener and without posting anything.
		if (mMillisInFuture <= 0) {
			onFinish();
		} else {
			if (startListener != null) {
				startListener.onStart();
			}
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
			// Sent with no delay, so the first onTick arrives with nearly the full duration still
			// left.
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
			mCancelled = false;
		}
		return this;
	}

	public void setOnCancelListener(OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setOnStartListener(OnStartListener startListener) {
		this.startListener = startListener;
	}

	/**
	 * Callback fired on regular interval.
	 * 
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 */
	public abstract void onTick(long millisUntilFinished);

	/**
	 * Callback fired when the time is up.
	 */
	public abstract void onFinish();

	private static final int MSG = 1;

	// handles counting down
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (CountDownTimer.this) {
				final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					// Reached once the end time has passed; no further message is posted here, so
					// the countdown stops.
					onFinish();
				} else if (millisLeft < mCountdownInterval) {
					// no tick, just delay until done
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);
					// take into account user's onTick taking time to execute
					long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();
					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0) {
						// Example: with an interval of 1000 and an onTick that took 2500 ms, delay
						// starts at -1500 and ends at 500, so missed ticks are skipped rather than
						// run back to back.
						delay += mCountdownInterval;
					}

					if (!mCancelled) {
						sendMessageDelayed(obtainMessage(MSG), delay);
					}
				}
			}
		}
	};
}
