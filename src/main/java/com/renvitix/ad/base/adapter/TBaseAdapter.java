/*
 * Generic list adapter: getView inflates a row only when no recycled view is offered, stores a
 * ViewHolder in the row's tag, and leaves the binding of each row to the subclass's doHandler.
 */
package com.renvitix.ad.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the caller's own list. Each row is inflated once from itemLayoutRes and keeps
 * a ViewHolder in its tag; doHandler binds it.
 */
public abstract class TBaseAdapter<T> extends BaseAdapter {

	private Context context;

	private int itemLayoutRes;

	/**
	 * The caller's list itself is held, so changes made to it show only after notifyDataSetChanged
	 * or updateData.
	 */
	private List<T> listData;

	public TBaseAdapter(Context context, int itemLayoutRes, List<T> listData) {
		this.context = context;
		this.itemLayoutRes = itemLayoutRes;
		this.listData = listData;
	}

	public abstract void doHandler(ViewHolder holder, int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public T getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows still show the previous item's values, so doHandler has to set every view
		// it uses each time.
		doHandler(holder, position, convertView, parent);
		return convertView;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Replaces the list and redraws.
	 */
	public void updateData(List<T> listData) {
		this.listData = listData;
		notifyDataSetChanged();
	}
}
