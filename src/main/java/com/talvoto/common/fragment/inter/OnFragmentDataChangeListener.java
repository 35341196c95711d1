/*
 * Callback that receives changed data as an untyped Object.
 */
package com.talvoto.common.fragment.inter;

public interface OnFragmentDataChangeListener {
	
	void onDataChange(Object data);

}
