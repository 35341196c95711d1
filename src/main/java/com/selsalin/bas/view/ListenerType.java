/*
 * Keys for field listeners: a value was set, or validation failed.
 */
package com.selsalin.bas.view;

public enum ListenerType {
	setvalue,
	blankvalue
}
