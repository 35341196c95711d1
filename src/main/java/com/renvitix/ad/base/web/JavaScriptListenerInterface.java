/*
 * Named callback that fireListener runs with whatever argument array it receives.
 */
package com.renvitix.ad.base.web;

public interface JavaScriptListenerInterface {

	public void doListener(Object obj[]);
}
