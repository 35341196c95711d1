/*
 * An empty class with no fields or methods.
 */
package com.selsalin.bas.constant;

public class HttpConstant_ {
}
