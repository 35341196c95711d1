// Small stand-in for xUtils 2 written for this project: the handle HttpUtils returns for a request it has started.
package com.lidroid.xutils.http;

/**
 * Has no members in this stub, so the handle can neither cancel nor report on its request, unlike
 * xUtils, whose HttpHandler has cancel().
 */
public class HttpHandler<T> {
}
