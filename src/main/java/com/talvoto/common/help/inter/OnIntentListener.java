/*
 * Callback contract that hands an Android Intent to an implementer's doCreate.
 */
package com.talvoto.common.help.inter;

import android.content.Intent;

public interface OnIntentListener {
	public void doCreate(Intent intent);
}
