/*
 * Grid adapter that shows image file names from one folder and keeps a selection of full paths,
 * each built as mDirPath + "/" + name. A null item is an "add" cell: it shows the add drawable and
 * no marker, and a tap on it passes the selection to the listener's photo callback. A tap on a
 * real image toggles its path; the listener's onSelect may refuse an add, and onSelected follows
 * each change. Because paths are stored in full, the selection survives notifyDirPathAndData
 * switching folders.
 */
package com.renvitix.ad.module.photopicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.renvitix.ad.module.photopicker.R;
import com.renvitix.ad.module.photopicker.view.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片选择器的适配器
 *
 */
public class PhotoPickerAdapter extends TAdapter<String> {
    /**
     * 文件夹路径
     */
    private String mDirPath;
    /**
     * 已选中图片文件路径
     */
    private List<String> mSelectedImage = new LinkedList<>();

    /**
     * Optional listener; with none set, taps on images still toggle selection freely.
     */
    OnPhotoPickerSelect select;

    public PhotoPickerAdapter(Context context, List<String> data, String dirPath) {
        super(context, data, R.layout.item_activity_photopicker);
        this.mDirPath = dirPath;
    }

    public PhotoPickerAdapter(Context context, List<String> data, String dirPath, List<String> checked) {
        this(context, data, dirPath);
        if (checked != null && !checked.isEmpty()) {
            // Entries must be full paths, or they will never match the paths built from mDirPath
            // and item.
            mSelectedImage.addAll(checked);
        }
    }

    @Override
    public void convert(final ViewHolder helper, final String item) {
        // Resets image, marker and tint first, so only items found in mSelectedImage end up dimmed
        // below.
        helper.setImageResource(R.id.item_image, R.drawable.pictures_no);
        helper.setImageResource(R.id.item_select, R.drawable.shape_photopicker_unselected);
        final ImageView mImageView = (ImageView) helper.getView(R.id.item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.item_select);
        mImageView.setColorFilter(null);
        mSelect.setVisibility(item == null ? View.GONE : View.VISIBLE);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            // 选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v) {
                if(select!=null&&item==null){
                    select.photo(mSelectedImage);
                    return;
                }
                // With mDirPath "/sd/DCIM" and item "a.jpg", the key checked and removed is
                // "/sd/DCIM/a.jpg".
                if (mSelectedImage.contains(mDirPath + "/" + item)) {
                    mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.shape_photopicker_unselected);
                    mImageView.setColorFilter(null);
                } else {
                    // Only adding can be refused; onSelect sees the list before the new path is
                    // added, and removal never asks it.
                    if (select!=null&&!select.onSelect(mSelectedImage)){
                        return;
                    }
                    mSelectedImage.add(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.shape_photopicker_selected);
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                }
                // Runs after both add and remove, with the updated list.
                if (select!=null){
                    select.onSelected(mSelectedImage);
                }
            }
        });
        //设置ImageView的图像
        if (item == null) {
            helper.setImageResource(R.id.item_image, R.drawable.photo_add);
        } else {
            helper.setImageByUrl(R.id.item_image, mDirPath + "/" + item);
            // Reapplies the selected marker and dim tint to items selected earlier.
            if (mSelectedImage.contains(mDirPath + "/" + item)) {
                mSelect.setImageResource(R.drawable.shape_photopicker_selected);
                mImageView.setColorFilter(Color.parseColor("#77000000"));
            }
        }
    }

    /**
     * 设置文件夹路径，更新数据
     *
     * @param dirPath 文件夹路径
     * @param imgs    图片文件的名称
     */
    public void notifyDirPathAndData(String dirPath, List<String> imgs) {
        // Copies first: if imgs were mData itself, clearing would leave nothing to add.
        List<String> mImgs = new ArrayList<>(imgs);
        this.mDirPath = dirPath;
        mData.clear();
        mData.addAll(mImgs);
        this.notifyDataSetChanged();
    }


    /**
     * 获取已选择的图片的文件路径列表（全路径）
     *
     * @return
     */
    public List<String> getSelectedImages() {
        // Returns the live list, so changes made by the caller change the adapter's selection.
        return mSelectedImage;
    }

    /**
     * 添加需要选择的图片文件
     *
     * @param imgPath 图片文件路径
     */
    public void addSelectedImg(String imgPath) {
        // Adds without a duplicate check; one tap removes only one copy.
        this.mSelectedImage.add(imgPath);
    }

    public void setPhotoPickerSelect(OnPhotoPickerSelect select){
        this.select = select;
    }

    public interface OnPhotoPickerSelect {
        void photo(List<String> selectedImages);
        boolean onSelect(List<String> selectedImages);
        void onSelected(List<String> selectedImages);
    }
}
