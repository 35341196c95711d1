/*
 * Pager adapter that serves fragments from a list the caller builds; each position maps straight
 * to the same list index.
 */
package com.selsalin.iEmployee.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over a fixed list of fragments: page i shows fragments.get(i).
 */
public class ViewPageFragmentAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> fragments;

	public ViewPageFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		// The list is kept by reference, not copied.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for a position that has no fragment yet, and reuses
		// the existing one otherwise.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
