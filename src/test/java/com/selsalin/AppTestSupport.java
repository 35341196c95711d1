/*
 * Base class for the Robolectric screen tests. Before each test it clears leftover history-list
 * registrations, starts an HrServer and writes the server's base address into the preference the
 * app reads for its server. After each test it stops that server. await is the shared wait: it
 * idles the main looper so that callbacks queued by server answers run. next and tile build on it,
 * and so does login, which goes through the splash and login screens and returns the activity
 * started after the login succeeds.
 */
package com.selsalin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsalin.bas.activity.SplashActivity;
import com.selsalin.iEmployee.quit.fragment.QuitHistoryFragment;
import com.talvoto.common.help.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.HrServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Support for the app's job tests: the HR server replacement on a free port, the app pointed at it
 * through its server-address preference, login through the app's own screens, and waiting on the
 * main looper while the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	protected HrServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Robolectric destroys no screen between tests: drop the history lists an earlier test left registered
		for (String key : new String[] {"1", "2", "4", "5"}) {
			QuitHistoryFragment.delBroadcast(key);
		}
		// Started with 0; the address below is built from server.port(), so it holds whichever
		// port the server ends up on.
		server = HrServer.start(0);
		app = RuntimeEnvironment.getApplication();
		// Written before any screen is built, so every request the app makes in this test goes to
		// this server.
		SharedPreferencesHelper.setParam(app, "_key_user_emp_state", "http://127.0.0.1:" + server.port() + "/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until done holds; fails after 10 s. */
	protected void await(Callable<Boolean> done) throws Exception {
		// The deadline is checked only after done is called, so a condition that is already true
		// returns at once; the 20 ms sleep gives the server thread time to answer between idles.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Server answers are handled by callbacks on the main looper, and idling runs them;
			// only then can done become true.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Builds, starts and shows the activity the intent names. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws Exception {
		// The class is resolved from the component's name, so intents taken from the app's queue
		// can be built; an intent with no component throws a NullPointerException here.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(cls, intent).setup().get();
	}

	private Intent started;

	/** Waits for the next activity the app starts and opens it. */
	protected <T extends Activity> T next() throws Exception {
		// A lambda cannot assign a local, so the intent goes into the started field; each call
		// takes one intent off the shadow's queue of started activities.
		await(() -> (started = shadowOf(app).getNextStartedActivity()) != null);
		return open(started);
	}

	/** Starts the app at SplashActivity and logs in on the login screen; returns the main menu. */
	protected <T extends Activity> T login(String account, String password) throws Exception {
		// SplashActivity decides which screen follows; next builds whatever it starts.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity login = next();
		((TextView) login.findViewById(R.id.account)).setText(account);
		((TextView) login.findViewById(R.id.pwd)).setText(password);
		login.findViewById(R.id.login).performClick();
		// Waits for the activity the app starts once the server accepts the login.
		return next();
	}

	/** The shown view under root whose text is text, or null. */
	protected static TextView text(View root, String text) {
		// contentEquals compares against any CharSequence, including styled text; the search is
		// depth-first and returns the first match in child order.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the main-menu tile with that name and opens the screen it starts. */
	protected <T extends Activity> T tile(Activity index, String name) throws Exception {
		((View) text(index.findViewById(R.id.menu), name).getParent()).performClick();
		// The label that text finds sits inside the tile, so the click above goes to its parent;
		// an unknown name makes text return null, and that line then throws a
		// NullPointerException.
		return next();
	}
}
