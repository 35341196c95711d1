/*
 * Starts display options that keep each loaded image in both the memory and the disk cache;
 * callers add settings, then build.
 */
package com.renvitix.ad.base.config;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayImageOptionsConfig {

	
	
	public static DisplayImageOptions.Builder builder(){
		
		return new  DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.cacheOnDisk(true);
	}
}
