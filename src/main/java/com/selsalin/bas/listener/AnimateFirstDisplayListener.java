/*
 * Image-loading listener that fades a view in over 500 ms the first time a URI finishes loading.
 * It remembers URIs in one list shared by every instance.
 */
package com.selsalin.bas.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片第一次显示时淡入，已显示过的地址记录在 displayedImages 中.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A failed load has no bitmap and is not recorded, so a later successful load of that URI
		// still fades in.
		if (loadedImage != null && !displayedImages.contains(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
			displayedImages.add(imageUri);
		}
	}
}
