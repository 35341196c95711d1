/*
 * Company site address and relative request path prefixes; the dictionary request in
 * SpinnerActivity begins with the same text as PERSONNAL_RUL.
 */
package com.selsalin.bas.constant;

public class HttpConstant {
    public static final String COMPANY_WEB_SITE ="http://www.company.example";
    public static final String BASE_URL="mobile/";
    public static final String LEAVE_URL="mobileLeave2/";
    public static final String PERSONNAL_RUL="mobilePersonnel/";
}
