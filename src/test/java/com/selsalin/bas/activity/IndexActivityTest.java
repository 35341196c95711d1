/*
 * Tests the main menu reached after login. tiles reads the menu TableLayout once the app has
 * filled it. The tests check tile order, labels, colour and icon, and what a tile opens. They also
 * check the two-press back exit, the update marker and the forced-update dialog driven by the
 * server's appVersion record. Finally they check that extra menu codes get no tile and that the
 * stored menu is still built when the server is gone. Each test edits server.data before the app
 * asks for it.
 */
package com.selsalin.bas.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsalin.AppTestSupport;
import com.selsalin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class IndexActivityTest extends AppTestSupport {

	/**
	 * Expected labels in display order; index 4 is the settings tile that the tests use.
	 */
	private static final String[] NAMES = {"组织架构", "工资明细", "历史工资", "社保缴纳", "系统设置", "请假", "加班", "离职申请", "考勤签到", "外勤签到"};

	/** The tiles in the order shown, once the menu is built. */
	private List<View> tiles(Activity index) throws Exception {
		TableLayout menu = index.findViewById(R.id.menu);
		// The menu is filled only after the server answers, so the method waits for the first row.
		await(() -> menu.getChildCount() > 0);
		List<View> tiles = new ArrayList<View>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			View row = menu.getChildAt(i);
			// A TableRow contributes each of its children as a tile, and any other child counts as
			// one tile. Example: two rows of four plus one lone view give 9 tiles.
			for (int j = 0; j < (row instanceof TableRow ? ((ViewGroup) row).getChildCount() : 1); j++) {
				tiles.add(row instanceof TableRow ? ((ViewGroup) row).getChildAt(j) : row);
			}
		}
		return tiles;
	}

	@Test
	public void oneTilePerMenuEntryOpensItsScreenAndBackTwiceExits() throws Exception {
		Activity index = login("zhangsan", "123456");
		List<View> tiles = tiles(index);
		assertEquals(NAMES.length, tiles.size());
		for (int i = 0; i < NAMES.length; i++) {
			assertEquals(NAMES[i], ((TextView) tiles.get(i).findViewById(R.id.text)).getText().toString());
		}
		View setting = tiles.get(4);
		// The tile's background is its menu entry's colour, and the same colour reaches the opened
		// screen as the __bgcolor_ extra below.
		assertEquals(Color.parseColor("#647687"), ((ColorDrawable) setting.getBackground()).getColor());
		assertEquals(R.drawable.cog, shadowOf(((ImageView) setting.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		// tip is the update marker, hidden while the server's version is not newer than the app's.
		assertEquals(View.GONE, setting.findViewById(R.id.tip).getVisibility());

		Activity screen = tile(index, "系统设置");
		assertEquals(SettingActivity.class, screen.getClass());
		assertNotNull(text(screen.getWindow().getDecorView(), "系统设置"));
		assertEquals("#647687", screen.getIntent().getStringExtra("__bgcolor_"));

		// The first back press only shows a warning toast and leaves the process alive.
		index.onBackPressed();
		assertEquals(app.getString(R.string.exit_click_again), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// the second press ends the process (System.exit is refused here to keep the test running)
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission keeps the rest of the test running, including the
			// reset of the manager in finally.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			index.onBackPressed();
			fail("no exit");
		} catch (SecurityException e) {
			// The message carries the status the app exits with, which is 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Robolectric records the kill of the app's own process instead of ending the JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void anUpdateMarksTheSettingsTileOrForcesTheDownload() throws Exception {
		JSONObject latest = server.data.getJSONObject("appVersion");
		// A server version above the app's 1.0 marks an update; it is set before login so that the
		// app's first check sees it.
		latest.put("version", "1.1");
		List<View> tiles = tiles(login("zhangsan", "123456"));
		for (View tile : tiles) {
			assertEquals(tile == tiles.get(4) ? View.VISIBLE : View.GONE, tile.findViewById(R.id.tip).getVisibility());
		}

		// With ifForce set, a fresh IndexActivity shows a dialog that cannot be cancelled.
		latest.put("ifForce", true);
		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		AlertDialog[] dialog = new AlertDialog[1];
		// The progress dialog shown during the request is also an AlertDialog, so the wait skips
		// it and takes the first other dialog.
		await(() -> !((dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) instanceof ProgressDialog) && dialog[0] != null);
		assertEquals("系统升级", shadowOf(dialog[0]).getTitle().toString());
		assertEquals("有新版本，确定更新 ?", shadowOf(dialog[0]).getMessage().toString());
		assertFalse(shadowOf(dialog[0]).isCancelable());
		// While the forced dialog is up, the menu has no rows.
		assertEquals(0, ((TableLayout) index.findViewById(R.id.menu)).getChildCount());
		// Confirming starts a VIEW intent on the version's download url.
		dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] browser = new Intent[1];
		await(() -> (browser[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
		assertEquals(latest.getString("url"), browser[0].getDataString());
	}

	@Test
	public void unknownCodesGetNoTileAndTheStoredMenuShowsWhenTheCheckFails() throws Exception {
		// Code 99 is added to the menu table and put first in the user's menu list.
		server.data.getJSONObject("menus").put("99", JSON.parseObject("{chn_name: '新功能', item_color: '#000000'}"));
		server.user("zhangsan").getJSONArray("menu").add(0, "99");
		Activity index = login("zhangsan", "123456");
		List<View> tiles = tiles(index);
		// The count and the settings tile's position are unchanged, so code 99 produced no tile
		// and shifted nothing.
		assertEquals(NAMES.length, tiles.size());
		assertEquals(NAMES[4], ((TextView) tiles.get(4).findViewById(R.id.text)).getText().toString());
		assertEquals(SettingActivity.class, tile(index, "系统设置").getClass());

		// the server is gone: the update check fails, the stored menu is built all the same
		server.stop();
		// A new IndexActivity builds every tile from the menu stored at login, even though the
		// update request fails.
		assertEquals(NAMES.length, tiles(Robolectric.buildActivity(IndexActivity.class).setup().get()).size());
	}
}
