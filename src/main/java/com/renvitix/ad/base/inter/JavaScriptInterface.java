/*
 * Contract for registering named JavaScriptListenerInterface listeners, setting a parameter
 * string, and firing a listener by name with arguments.
 */
package com.renvitix.ad.base.inter;

import com.renvitix.ad.base.web.JavaScriptListenerInterface;

public interface JavaScriptInterface {
	void addListener(String name, JavaScriptListenerInterface listener);
	void setParams(String params);
	void fireListener(String name, Object[] params);
}
