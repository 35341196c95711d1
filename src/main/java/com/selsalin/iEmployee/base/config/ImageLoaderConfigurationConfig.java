package com.selsalin.iEmployee.base.config;

/**
 * The app's image loader configuration: the same settings as the base library's, whose static
 * builder(Context) this class inherits.
 */
public class ImageLoaderConfigurationConfig extends com.renvitix.ad.base.config.ImageLoaderConfigurationConfig {
}
