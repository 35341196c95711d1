/*
 * Sets up the global ImageLoader once and displays images through it. getInstance creates the
 * single helper, whose construction builds a configuration from ImageLoaderConfigurationConfig
 * with an unlimited disk cache in the app's own cache directory and initializes the loader.
 * displayImage builds plain cached options on every call, while displayCircleImage builds
 * circle-displayer options once and reuses them.
 */
package com.renvitix.ad.base.helper;

import android.content.Context;
import android.widget.ImageView;

import com.renvitix.ad.base.config.DisplayImageOptionsConfig;
import com.renvitix.ad.base.config.ImageLoaderConfigurationConfig;
import com.renvitix.ad.base.widget.expand.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderHelper {

	/**
	 * Creation is synchronized on the class, so only one helper is made; the context passed on the
	 * first call is kept and later contexts are ignored.
	 */
	public static ImageLoaderHelper getInstance(Context context){
		synchronized (ImageLoaderHelper.class) {
			if(instance==null){
				instance = new ImageLoaderHelper(context,null);
			}
		}
		return instance;
	}
	
	private static ImageLoaderHelper instance;
	
	private Context mContext;
	
	private String mCachePath;
	
	private ImageLoaderHelper(Context context,String path){
		this.mContext = context;
		this.mCachePath = path;
		_init();
	}
	
	private void _init(){
		if(mCachePath==null){
			// The default path is whatever OsHelper.getPackage returns followed by
			// /imageloader/cache/.
			mCachePath = OsHelper.getPackage(mContext) + "/imageloader/cache/";
		}
		File cacheDir = StorageUtils.getOwnCacheDirectory(mContext,mCachePath);
		// 配置图片缓存大小，下载等配置信息，应用程序初使化中一次性设置
		ImageLoaderConfiguration config = ImageLoaderConfigurationConfig.builder(mContext)
				.diskCache(new UnlimitedDiscCache(cacheDir)).build();
		// Runs once per process, because only the single instance runs _init.
		ImageLoader.getInstance().init(config);
	}
	
	public ImageLoader getImageLoader(){
		return ImageLoader.getInstance();
	}
	
	/**
	 * 显示普通图片
	 * @param uri
	 * @param imageView
	 */
	public void displayImage(String uri,ImageView imageView){
		DisplayImageOptions options = DisplayImageOptionsConfig.builder().build();
		getImageLoader().displayImage(uri, imageView,options);
	}
	
	DisplayImageOptions options;
	/**
	 * The circle options are built on the first call and reused after that.
	 */
	public void displayCircleImage(String uri,ImageView imageView){
		if(options==null){
			options = DisplayImageOptionsConfig.builder().displayer(new CircleBitmapDisplayer()).build();
		}
		getImageLoader().displayImage(uri, imageView,options);
	}
}
