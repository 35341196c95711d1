/*
 * Declares a public class with no fields or methods.
 */
package com.renvitix.ad.base.util;

public class TextViewUtil {

}
