/*
 * Pairs a fragment class and its argument bundle, both fixed once constructed, with an instance
 * slot that may start null and that setInstance can replace later.
 */
package com.talvoto.common.model;

import android.os.Bundle;

import com.talvoto.common.fragment.BFragment;

/**
 * A fragment class with its bundle and, once created, its instance.
 */
public class FragmentModel {
	private BFragment instance;

	private Class<?> cls;

	private Bundle bundle;

	public FragmentModel(BFragment instance, Class<?> cls, Bundle bundle) {
		this.instance = instance;
		this.cls = cls;
		this.bundle = bundle;
	}

	public BFragment getInstance() {
		return instance;
	}

	public void setInstance(BFragment instance) {
		this.instance = instance;
	}

	public Class<?> getCls() {
		return cls;
	}

	public Bundle getBundle() {
		return bundle;
	}
}
