/*
 * Opens SpinnerActivity with a dictionary type code and checks its list. The first open loads the
 * entries from the server, later opens show the local copy even after the server's list changes,
 * and an empty answer is not kept, so a later open asks the server again.
 */
package com.selsalin.bas.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.selsalin.AppTestSupport;
import com.selsalin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class SpinnerActivityTest extends AppTestSupport {

	@Test
	public void dictionaryIsCachedAfterTheFirstNonEmptyLoad() throws Exception {
		login("zhangsan", "123456");
		ListView first = list("ZD_Demission");
		await(() -> first.getCount() == 4);
		// later opens read the local copy at once, whatever the server has now
		server.data.getJSONObject("dictionaries").getJSONArray("ZD_Demission").remove(0);
		// No await is needed because the local copy fills the list during setup; 4 rather than 3
		// shows the server was not asked.
		assertEquals(4, list("ZD_Demission").getCount());
		// an empty answer is not kept, so the next open asks the server again
		ListView none = list("ZD_Other");
		// An empty list looks the same as one still loading, so the test waits for the request's
		// progress dialog to close first.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, none.getCount());
		server.data.getJSONObject("dictionaries").put("ZD_Other", JSON.parseArray("[{dict_id: 1, dict_chn_name: '其他'}]"));
		ListView again = list("ZD_Other");
		await(() -> again.getCount() == 1);
	}

	private ListView list(String typeCode) throws Exception {
		// typeCode selects which dictionary the screen loads.
		Activity spinner = open(new Intent(app, SpinnerActivity.class).putExtra("typeCode", typeCode));
		return (ListView) spinner.findViewById(R.id.spinner_listview);
	}
}
