/*
 * Contract for a form field: validation, a value and a row value, reset, its view, and one
 * listener per ListenerType.
 */
package com.selsalin.bas.view;

import android.view.View;

public interface IFiled {
	boolean isValidate();
	
	Object getRowValue();
	Object getValue();
	Object getOriginalValue();
	
	void setValue(Object value);
	void setRowValue(Object rowValue);
	
	void reset();
	
	View getView();
	
	void addListener(ListenerType key, OnListener listener);
	void fireListener(ListenerType key);
}
