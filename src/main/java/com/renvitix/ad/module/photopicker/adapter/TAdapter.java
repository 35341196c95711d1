/*
 * Base adapter over a list. getView asks ViewHolder for a recycled or newly inflated row of the
 * single layout, then hands that row and the item at the position to the subclass's convert.
 */
package com.renvitix.ad.module.photopicker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvitix.ad.module.photopicker.view.ViewHolder;

import java.util.List;

/**
 * 通用适配器：每行布局只加载一次，由子类在convert中绑定数据
 */
public abstract class TAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    protected final int mItemLayoutId;

    public TAdapter(Context context, List<T> data, int itemLayoutId) {
        this.mContext = context;
        this.mData = data;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        // convert must set every view of the row, since a recycled row still shows its previous
        // item.
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);
}
