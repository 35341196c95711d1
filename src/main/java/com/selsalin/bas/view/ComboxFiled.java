/*
 * Selection field that can't be typed into; unlike TextFiled, validity depends on a set value, not
 * the shown text.
 */
package com.selsalin.bas.view;

import android.widget.EditText;

public class ComboxFiled extends TextFiled {
	
	public ComboxFiled(EditText v, Model model) {
		super(v, model);
		
		v.setFocusable(false);
		v.setFocusableInTouchMode(false);
	}
	@Override
	public boolean isValidate() {
		return model.value != null || model.allowBlank;
	}
}
