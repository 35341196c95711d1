/*
 * Caches the child views of one list row by id in a SparseArray, so each findViewById happens once
 * per row.
 */
package com.renvitix.ad.base.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Views of one list row, looked up once per id and kept.
 */
public class ViewHolder {

	private View convertView;

	private SparseArray<View> views = new SparseArray<View>();

	public ViewHolder(View convertView) {
		this.convertView = convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		View view = views.get(id);
		// An id that is not found is stored as null and looked up again on the next call.
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}
}
