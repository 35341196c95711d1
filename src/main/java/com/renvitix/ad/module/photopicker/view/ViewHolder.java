/*
 * Caches a row's views by storing itself in the row's tag. get inflates and tags a new row when
 * none is recycled, and otherwise reads the holder back from the tag. The setters fill ImageViews
 * found through the inherited getView.
 */
package com.renvitix.ad.module.photopicker.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvitix.ad.base.helper.ImageLoaderHelper;

/**
 * 列表行的控件缓存，保存在行布局的tag中
 */
public class ViewHolder extends com.renvitix.ad.base.adapter.ViewHolder {

    private final Context mContext;
    private final View mConvertView;

    private ViewHolder(Context context, View convertView) {
        super(convertView);
        this.mContext = context;
        this.mConvertView = convertView;
        // get reads this tag back, so the row must keep it for as long as it is recycled.
        convertView.setTag(this);
    }

    /**
     * 复用convertView中的ViewHolder，没有时加载布局新建
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            // attachToRoot is false: parent only supplies layout params, and the list adds the row
            // itself.
            return new ViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        // A convertView that was not created by this method has some other tag and fails this
        // cast.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public void setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
    }

    /**
     * 加载本地图片
     *
     * @param path 图片文件的全路径（不带"file://"）
     */
    public void setImageByUrl(int viewId, String path) {
        ImageView view = getView(viewId);
        ImageLoaderHelper.getInstance(mContext).displayImage("file://" + path, view);
    }
}
