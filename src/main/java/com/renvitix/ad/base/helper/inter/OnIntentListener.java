/*
 * Callback interface that receives an Intent through its single doCreate method.
 */
package com.renvitix.ad.base.helper.inter;

import android.content.Intent;

public interface OnIntentListener {
	void doCreate(Intent intent);
}
