/*
 * Subclass that only passes its arguments on to the base pager adapter, so both packages page
 * through fragment lists in exactly the same way.
 */
package com.selsalin.iEmployee.emp_entry.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Same adapter as com.selsalin.iEmployee.base.adapter.ViewPageFragmentAdapter.
 */
public class ViewPageFragmentAdapter extends com.selsalin.iEmployee.base.adapter.ViewPageFragmentAdapter {

	public ViewPageFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm, fragments);
	}
}
