/*
 * Returns an image loader configuration builder with caching, threading and download settings
 * already set, which ImageLoaderHelper completes with its own disk cache and builds. Images are
 * decoded for memory at up to 480x800, three lowered-priority threads load them newest request
 * first, and downloads give up after 5 s connecting or 30 s reading.
 */
package com.renvitix.ad.base.config;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ImageLoaderConfigurationConfig {
	

	
	public static ImageLoaderConfiguration.Builder  builder(Context context){
		return new ImageLoaderConfiguration.Builder(context)
		.memoryCacheExtraOptions(480, 800)
		.diskCacheExtraOptions(480, 800, null)   
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 2) 
		.discCacheFileNameGenerator(new Md5FileNameGenerator())  
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.denyCacheImageMultipleSizesInMemory()  
		.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)  
		.memoryCacheSizePercentage(13)
		.diskCacheSize(150 * 1024 * 1024)  
		.diskCacheFileCount(10000) // 守护最大缓存数目  
		.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间  
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.writeDebugLogs();
	}

}
