/*
 * Empty public class with no fields, methods or declared superclass.
 */
package com.selsalin.bas.fragment;

public class BCustomTbarFragment {
}
