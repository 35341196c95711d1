/*
 * Module constants: a static map image URL whose two %f slots callers fill with longitude then
 * latitude, and keys for reflective class lookup.
 */
package com.selsalin.iEmployee.fieldsign.constant;

public class ModuleFieldSignConstant {
	public static final String PACKAGE = "com.selsalin.iEmployee.fieldsign";
	public static final String BDMAP_STATIC_IMAGE = "http://api.map.baidu.com/staticimage?width=185&height=160&center=%f,%f&zoom=10&copyright=1";

	public static enum RefClass {
		photoPicker, cPhotoView
	}
}
