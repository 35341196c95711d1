/*
 * Lazily creates one shared helper whose constructor configures the global Universal Image Loader
 * once. It uses an unlimited disk cache under the app's own cache directory. The context passed on
 * the first call is the one kept; later calls ignore their argument. getImageLoader returns the
 * global loader, not a per-helper instance.
 */
package com.selsalin.iEmployee.base.helper;

import android.content.Context;

import com.selsalin.iEmployee.base.config.ImageLoaderConfigurationConfig;
import com.renvitix.ad.base.helper.OsHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderHelper {

	private static ImageLoaderHelper instance;

	private Context mContext;
	private String mCachePath;

	public static ImageLoaderHelper getInstance(Context context) {
		// Locking on the class makes concurrent first calls build the helper, and so run init,
		// only once.
		synchronized (ImageLoaderHelper.class) {
			if(instance == null) {
				// Always passes a null cache path, so the default path from _init is used.
				instance = new ImageLoaderHelper(context, null);
			}
			return instance;
		}
	}

	private ImageLoaderHelper(Context context, String cachePath) {
		mContext = context;
		mCachePath = cachePath;
		_init();
	}


	private void _init() {
		if(mCachePath == null) {
			// The relative path is the package value from OsHelper followed by
			// "/imageloader/cache/", resolved by StorageUtils.getOwnCacheDirectory.
			mCachePath = OsHelper.getPackage(mContext) + "/imageloader/cache/";
		}
		File cacheDir = StorageUtils.getOwnCacheDirectory(mContext, mCachePath);
		ImageLoaderConfiguration configuration = ImageLoaderConfigurationConfig
				.builder(mContext)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
}
