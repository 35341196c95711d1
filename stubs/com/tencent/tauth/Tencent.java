/*
 * Stand-in for the QQ SDK's Tencent: no QQ app is reached; shareToQzone accepts each share,
 * keeps its parameters in qzoneShares and reports it complete to the listener, so the caller's
 * code runs and what was shared can be read back.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {

	public final List<Bundle> qzoneShares = new ArrayList<Bundle>();

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		qzoneShares.add(params);
		// Completes before returning; with the QQ SDK the outcome arrives later, once QQ hands
		// back.
		listener.onComplete(new JSONObject());
	}
}
