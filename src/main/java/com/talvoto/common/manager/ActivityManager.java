/*
 * Process-wide singleton list of activities. Every method locks the instance, and the finishing
 * methods work on a copy so they can change the list while walking it.
 */
package com.talvoto.common.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live BActivity and CustomFragmentActivity screens, in order of creation.
 */
public class ActivityManager {

	private static final ActivityManager instance = new ActivityManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return instance;
	}

	public synchronized void regist(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Only forgets the activity (called from onDestroy).
	 */
	public synchronized void unregist(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes and forgets every registered activity of this class.
	 */
	public synchronized void unregist(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Exact class match, so subclasses of cls are left running.
			if (activity.getClass() == cls) {
				activities.remove(activity);
				activity.finish();
			}
		}
	}

	/**
	 * Finishes and forgets every registered activity.
	 */
	public synchronized void unregistAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Cleared after finishing, so a later unregist(activity) from onDestroy finds nothing to
		// remove.
		activities.clear();
	}

	/**
	 * The last registered activity that is not finishing, or null.
	 */
	public synchronized Activity getCurrentActivity() {
		// Walks back from the newest, e.g. [A, B finishing] returns A.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) {
				return activities.get(i);
			}
		}
		return null;
	}
}
