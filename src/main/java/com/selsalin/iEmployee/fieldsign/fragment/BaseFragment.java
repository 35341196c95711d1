/*
 * Base fragment for the module that resolves the photo picker and photo viewer fragment classes by
 * key through reflection.
 */
package com.selsalin.iEmployee.fieldsign.fragment;

import com.renvitix.ad.base.fragment.BFragment;

import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends BFragment {

	@Override
	protected void beforeInit() {
		super.beforeInit();
	}

	public Class<?> getRefClass(String key) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("photoPicker",
				"com.renvitix.ad.module.photopicker.CPhotoPickerFragment");
		map.put("cPhotoView",
				"com.renvitix.ad.module.photopicker.CPhotoViewFragment");

		Class<?> cls = null;

		try {
			// A class missing from the classpath is caught and returns null, so callers passing
			// the result on must handle null.
			cls = Class.forName(map.get(key));
		} catch (ClassNotFoundException e) {
		}
		return cls;
	}
}
