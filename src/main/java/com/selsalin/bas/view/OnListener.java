/*
 * Callback run when a field fires the listener registered under a ListenerType.
 */
package com.selsalin.bas.view;

public interface OnListener {
	void fireListener();
}
