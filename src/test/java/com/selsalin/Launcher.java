/*
 * Runs the app as a command-line program. main starts HrServer on port 8080 and, when no account
 * property is given, takes the account and password of the first user in the server data. It then
 * runs the nested App class through JUnitCore and exits with 0 or 1 depending on the result.
 * App.run builds the launcher activity and then each activity the previous one starts: settle
 * waits until another activity is started or the screen goes quiet, and print writes the screen
 * out. On the first quiet screen that has a password field and a login button, run types the
 * properties in and clicks.
 */
package com.selsalin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.HrServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README start: starts the HR server replacement on 127.0.0.1:8080 (the manifest's
 * REMOTE_ADDRESS), then runs the app with Robolectric as its host: the manifest's launcher
 * activity, then each activity it starts, logging in on the login screen with -Daccount and
 * -Dpassword (default: the data file's first user); with -Dcandidate=true it presses the login
 * screen's switch first, so a pre-entry candidate logs in. Prints each screen it reaches with its
 * title and visible texts. App classes and ids are found by name at run time.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		// Set before JUnitCore starts the Robolectric runner, so that it applies to the run below.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		HrServer server = HrServer.start(8080);
		// An empty or missing users list fails here, before any screen runs.
		JSONObject first = server.data.getJSONArray("users").getJSONObject(0);
		// Only a missing account brings in the defaults; a given account keeps whatever password
		// property was passed, or none.
		if (System.getProperty("account") == null) {
			System.setProperty("account", first.getString("account"));
			System.setProperty("password", first.getString("password"));
		}
		// Runs App in this JVM under its RobolectricTestRunner; each failure's stack trace is
		// printed before the exit.
		Result result = JUnitCore.runClasses(App.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The app under Robolectric; not a test (surefire takes no nested class). */
	@RunWith(RobolectricTestRunner.class)
	public static class App {

		private Application app;
		/**
		 * Number of toasts already reported, so that print reports only a toast shown since the
		 * previous screen.
		 */
		private int toasts = 0;

		@Test
		public void run() throws Exception {
			app = RuntimeEnvironment.getApplication();
			// The manifest's launcher activity, the same intent a home screen uses to start the
			// app.
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			boolean loggedIn = false;
			// An intent with no component, such as a browser view intent, ends the loop and is
			// printed below instead of being built.
			while (next != null && next.getComponent() != null) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				// settle both waits for the screen's server answers and returns its next start, so
				// the screen is printed with its answers already in.
				next = settle(activity);
				print(activity);
				View account = activity.findViewById(id("account")), password = activity.findViewById(id("pwd")), login = activity.findViewById(id("login"));
				// Login is tried only once, and only on a screen that settled without starting
				// another; the instanceof check also rules out a missing password view.
				if (next == null && !loggedIn && password instanceof TextView && login != null) {
					// the login screen: type the account and password and press the button
					loggedIn = true;
					if (Boolean.getBoolean("candidate")) {
						// a pre-entry candidate: the switch turns the button into 预入职登录
						activity.findViewById(id("login_switch")).performClick();
					}
					((TextView) account).setText(System.getProperty("account"));
					((TextView) password).setText(System.getProperty("password"));
					login.performClick();
					// If the login starts nothing, for example when it is rejected, the screen is
					// printed again to show the toast or dialog, and the loop then ends because
					// next is null.
					next = settle(activity);
					if (next == null) {
						print(activity);
					}
				}
			}
			// Only an intent with no component can be left here; it is printed as it is.
			if (next != null) {
				System.out.println("=> " + next);
			}
		}

		private int id(String name) {
			// Ids are looked up by name, so this class needs no generated R; an unknown name gives
			// 0.
			return app.getResources().getIdentifier(name, "id", app.getPackageName());
		}

		/**
		 * Idles the main looper while the server answers: returns the next started activity, or null
		 * once the screen has not changed for 2 s (at most 20 s).
		 */
		private Intent settle(Activity activity) throws InterruptedException {
			String last = null;
			// quiet marks the last change of the snapshot. Example: a progress dialog at 0.5 s and
			// the answer at 1.2 s make settle return null at about 3.2 s.
			long start = System.currentTimeMillis(), quiet = start;
			// The 20 s cap ends the wait on a screen that never stays unchanged.
			while (System.currentTimeMillis() - start < 20000) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null) {
					return next;
				}
				StringBuilder now = new StringBuilder();
				texts(activity.getWindow().getDecorView(), now);
				// The snapshot holds the visible texts plus the toast count and the latest
				// dialog's string form, so a new toast or a new dialog counts as a change even
				// when the texts stay the same.
				now.append(ShadowToast.shownToastCount()).append(ShadowDialog.getLatestDialog());
				if (!now.toString().equals(last)) {
					last = now.toString();
					quiet = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - quiet > 2000) {
					return null;
				}
				Thread.sleep(50);
			}
			return null;
		}

		/** The screen: class, title, visible texts, then new toasts and an open dialog. */
		private void print(Activity activity) {
			String title = activity.getIntent().getStringExtra("__title_");
			System.out.println("== " + activity.getClass().getName() + " [" + (title != null ? title : activity.getTitle()) + "]");
			StringBuilder out = new StringBuilder();
			texts(activity.getWindow().getDecorView(), out);
			// ShadowToast counts toasts across the whole run, so comparing with toasts reports
			// only a new one.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				out.append("   toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			// getLatestDialog still returns a dismissed dialog, so isShowing decides whether it is
			// printed.
			if (dialog != null && dialog.isShowing()) {
				out.append("   dialog:\n");
				texts(dialog.getWindow().getDecorView(), out);
			}
			System.out.print(out);
		}

		/** Appends the non-empty text of each shown TextView under view, as displayed, one a line. */
		private static void texts(View view, StringBuilder out) {
			// isShown is false for every child of a hidden view, so the whole subtree is skipped.
			if (!view.isShown()) {
				return;
			}
			if (view instanceof TextView) {
				TextView tv = (TextView) view;
				// The transformation is applied so that fields such as passwords print as
				// displayed rather than as typed.
				CharSequence text = tv.getTransformationMethod() == null ? tv.getText() : tv.getTransformationMethod().getTransformation(tv.getText(), tv);
				if (text.length() > 0) {
					out.append("   ").append(new StringBuilder(text)).append('\n');
				}
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts(((ViewGroup) view).getChildAt(i), out);
				}
			}
		}
	}
}
