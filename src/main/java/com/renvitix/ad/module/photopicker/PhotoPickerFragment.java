/*
 * Shows the device's images in a grid, newest first, with a camera cell at the top, and lets the
 * user pick up to limit of them. doView finds the grid, then doHandler reads the arguments, builds
 * the image list and the adapter, and wires the adapter's callback. In that callback, onSelect
 * enforces the limit both for picks and for photos, photo starts the camera into a new file under
 * DCIM/Camera, and onSelected passes the selection on to onPhotoSelected for subclasses.
 */
package com.renvitix.ad.module.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.renvitix.ad.base.fragment.BFragment;
import com.renvitix.ad.base.helper.ToastHelper;
import com.renvitix.ad.module.photopicker.adapter.PhotoPickerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器：列出设备中的图片，最多选择limit张，第一格拍照。
 * "data":已选图片路径；"limit":最多张数（-1不限）。布局由子类提供，需包含R.id.photopicker_grid
 */
public class PhotoPickerFragment extends BFragment {

    protected GridView mGridView;
    protected PhotoPickerAdapter mAdapter;
    /**
     * 最多可选张数，-1为不限
     */
    protected int limit = -1;
    /**
     * 打开时已选中的图片（全路径）
     */
    protected List<String> selectedImgs = new ArrayList<String>();
    /**
     * 拍照保存的文件路径（请求码1000）
     */
    protected String path;

    @Override
    protected void doView() {
        super.doView();
        // Must run before doHandler, which calls setAdapter on this grid.
        mGridView = findView(R.id.photopicker_grid);
    }

    @Override
    protected void doHandler(Bundle bundle) {
        super.doHandler(bundle);
        limit = bundle.getInt("limit", -1);
        if (bundle.containsKey("data")) {
            for (String img : bundle.getStringArrayList("data")) {
                selectedImgs.add(img.replace("file://", ""));
            }
        }
        // The images come with their full paths minus the leading "/", so the adapter's
        // dirPath + "/" + name with an empty dirPath gives the full path back.
        mAdapter = new PhotoPickerAdapter(getActivity(), queryImages(), "", selectedImgs);
        mAdapter.setPhotoPickerSelect(new PhotoPickerAdapter.OnPhotoPickerSelect() {

            @Override
            public void photo(List<String> selectedImages) {
                // A new photo counts as one more pick, so the camera is not opened once the limit
                // is reached.
                if (!onSelect(selectedImages)) {
                    return;
                }
                File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
                dir.mkdirs();
                // The millisecond timestamp names the file; the path goes into the field rather
                // than a local, so it outlives this callback.
                path = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                startActivityForResult(i, 1000);
            }

            @Override
            public boolean onSelect(List<String> selectedImages) {
                // Checked before a pick is added: with limit 3, two selected passes and three
                // selected is refused; limit 0 refuses every pick.
                if (limit != -1 && selectedImages.size() >= limit) {
                    ToastHelper.show(getActivity(), "最多只能选择" + limit + "张图片");
                    return false;
                }
                return true;
            }

            @Override
            public void onSelected(List<String> selectedImages) {
                onPhotoSelected(selectedImages);
            }
        });
        mGridView.setAdapter(mAdapter);
    }

    /**
     * 选中的图片有变化
     *
     * @param photos 已选图片的全路径
     */
    public void onPhotoSelected(List<String> photos) {
    }

    /**
     * 设备中的图片，新的在前；第一项为null，即拍照的格子
     */
    private List<String> queryImages() {
        List<String> imgs = new ArrayList<String>();
        // The null head is the camera cell, so real images start at index 1.
        imgs.add(null);
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // E.g. "/sdcard/a.jpg" is stored as "sdcard/a.jpg".
                imgs.add(cursor.getString(0).substring(1));
            }
            cursor.close();
        }
        return imgs;
    }
}
