/*
 * Backs an endless ViewPager with a fixed array of views, handing the same view out again for
 * every position with the same remainder and never destroying it.
 */
package com.example.calendar.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages through a few views over and over: position p shows views[p % views.length].
 */
public class CustomViewPagerAdapter<V extends View> extends PagerAdapter {

	private V[] views;

	public CustomViewPagerAdapter(V[] views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		// Paging is effectively endless; an empty views array would make position % 0 throw
		// ArithmeticException.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so identity is the test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		// The same view serves several positions, so it leaves its old place first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// addView throws IllegalStateException for a child that still has a parent, hence the
		// removal above.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is kept: it comes back for another position.
	}

	public V[] getAllItems() {
		return views;
	}
}
