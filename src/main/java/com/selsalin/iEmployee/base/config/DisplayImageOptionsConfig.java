/*
 * Supplies a display-options builder already set to cache images both in memory and on disk, so
 * callers only add their own options and call build.
 */
package com.selsalin.iEmployee.base.config;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayImageOptionsConfig {

    public static DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
    }
}
