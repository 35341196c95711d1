/*
 * Exercises the field-sign module end to end against the local test server. It covers the home
 * list of today's signs, the add form with GPS positions, map preview and photos, the monthly
 * calendar of signs and its one-day list, the read-only detail, and the photo list passed between
 * picker, viewer and form. setUp replaces the global ImageLoader with one whose downloader records
 * and refuses every non-loopback URL, so a test can check that the static map was requested
 * without any network. Signs are seeded straight into server.data through stored, positions are
 * simulated through the shadow LocationManager, and home and calendar walk the login and menu path
 * before each scenario.
 */
package com.selsalin.iEmployee.fieldsign.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.renvitix.ad.module.photopicker.CPhotoPickerFragment;
import com.selsalin.AppTestSupport;
import com.selsalin.bas.activity.BSingleFrgmentActivity;
import com.selsalin.iEmployee.fieldsign.R;
import com.selsalin.iEmployee.fieldsign.constant.ModuleFieldSignConstant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FieldSignTest extends AppTestSupport {

	/** Image URLs for other hosts than this machine: asked for by the app, refused here. */
	static final List<String> outside = new CopyOnWriteArrayList<String>();

	/**
	 * Shadow of the app's LocationManager; setUp enables its GPS provider so that simulated
	 * positions reach the listeners the add screen registers.
	 */
	ShadowLocationManager location;
	/**
	 * Kept as a field rather than a local so the awaited lambda can assign the intent it catches.
	 */
	Intent started;

	@Before
	public void setUp() {
		// UIL is set up here first (the app's later init is then ignored) with a downloader that
		// refuses any host but 127.0.0.1, so the static map is never fetched
		if (ImageLoader.getInstance().isInited()) {
			// ImageLoader is a single global instance that outlives each test, so it is destroyed
			// first to let the new configuration take effect.
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).imageDownloader(new BaseImageDownloader(app) {
			@Override
			protected InputStream getStreamFromNetwork(String uri, Object extra) throws IOException {
				// Only loopback downloads pass, so photos served by the test server still load.
				if (!"127.0.0.1".equals(URI.create(uri).getHost())) {
					// URLs are appended from the loader's download threads while the test thread
					// polls the list, which is why it is a copy-on-write list.
					outside.add(uri);
					throw new IOException("no network in tests");
				}
				return super.getStreamFromNetwork(uri, extra);
			}
		}).build());
		// The list is static and shared by every test, so it is emptied here and each test sees
		// only its own refused URLs.
		outside.clear();
		// Location permissions are granted up front, so the add screen can request updates without
		// a runtime prompt.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** Stores a field sign of zhangsan made secondsAgo before now. */
	JSONObject stored(long secondsAgo, String address, String pics) {
		JSONObject sign = new JSONObject();
		sign.put("account", "zhangsan");
		// regDateTime is in whole seconds since the epoch. 200000 s, about 2.3 days, lands before
		// today, while 600 and 60 stay within today unless the test starts just after midnight.
		sign.put("regDateTime", System.currentTimeMillis() / 1000 - secondsAgo);
		sign.put("lng", 116.4);
		sign.put("lat", 39.9);
		sign.put("regAddr", address);
		sign.put("owRmk", "拜访客户");
		sign.put("picList", pics);
		// Appended straight to the server's stored array, so the next request sees the sign with
		// no upload step.
		server.data.getJSONArray("fieldSigns").add(sign);
		return sign;
	}

	/**
	 * Count of positions made so far; each new position's elapsed-realtime stamp is derived from
	 * it.
	 */
	int fixes;

	/** A GPS fix 10 s after the one before (timed updates skip closer ones). */
	Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// Position n is stamped n × 10 s in nanoseconds: the first at 10000000000, the second at
		// 20000000000, always 10 s apart.
		l.setElapsedRealtimeNanos(++fixes * 10000000000L);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	static String photo(String name) throws IOException {
		// Each photo gets its own new temporary directory, so two photos with the same name never
		// collide.
		File f = new File(Files.createTempDirectory("fs").toFile(), name);
		// A real 40×30 PNG is written, so that decoding in the form's grid and the upload have a
		// readable image.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return "file://" + f.getPath();
	}

	static Intent result(String... paths) {
		// Builds the photo picker's answer: the chosen paths as a string list under the extra
		// named result.
		return new Intent().putStringArrayListExtra("result", new ArrayList<String>(Arrays.asList(paths)));
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	Activity home() throws Exception {
		Activity index = login("zhangsan", "123456");
		await(() -> text(root(index), "外勤签到") != null);
		// Waits on the index screen until the field-sign tile's text exists, then opens that tile.
		return tile(index, "外勤签到");
	}

	@Test
	public void homeShowsTodaysSignsOneOrAll() throws Exception {
		stored(200000, "昨天的地址", null);
		stored(600, "较早的地址", null);
		stored(60, "最新的地址", "upload/9/a.png");
		Activity home = home();
		ListView list = home.findViewById(R.id.base_module_listview);
		// Only the two signs from today are counted; the one stored 200000 s back falls on an
		// earlier day.
		await(() -> list.getAdapter().getCount() == 2);
		assertNotNull(text(root(home), "张三"));
		assertEquals("今天已外勤签到2次", ((TextView) home.findViewById(R.id.fieldsign_today_times)).getText().toString());
		CheckBox one = home.findViewById(R.id.fieldsign_show_moreorless);
		// Checking the box collapses the list to the newest sign only, and unchecking restores all
		// of today's.
		one.setChecked(true);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("地址:最新的地址", ((TextView) row.findViewById(R.id.item_address_detail)).getText().toString());
		// The newest sign has one picture path, so its row builds one thumbnail view.
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.item_imgs_container)).getChildCount());
		one.setChecked(false);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void addSignWithPhotosShowsInTodaysList() throws Exception {
		Activity home = home();
		home.findViewById(R.id.to_fieldsign_form).performClick();
		// The add screen's intent is taken from the app-wide queue and the screen is built with a
		// controller, so the test can later drive it through pause, stop and destroy.
		await(() -> (started = shadowOf(app).getNextStartedActivity()) != null);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(BSingleFrgmentActivity.class, started).setup();
		Activity add = screen.get();
		// no fix yet
		add.findViewById(R.id.fieldsign_add_submit).performClick();
		// Before any position has arrived, submit is refused with a toast and nothing is sent.
		assertEquals("系统定位中,请检查GPS是否开启后再次尝试.", ShadowToast.getTextOfLatestToast());

		location.simulateLocation(fix(39.915119, 116.403963));
		TextView address = add.findViewById(R.id.item_address_detail);
		// The address text is the position's coordinates, latitude first, comma-joined.
		await(() -> address.getText().toString().equals("地址:39.915119,116.403963"));
		// The static map URL takes longitude before latitude. The test waits until the refusing
		// downloader has recorded exactly that URL.
		String map = String.format(ModuleFieldSignConstant.BDMAP_STATIC_IMAGE, 116.403963, 39.915119);
		await(() -> outside.contains(map));

		add.findViewById(R.id.addfieldsign_select_photo).performClick();
		Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
		// The form asks the picker for at most 8 photos.
		assertEquals(8, picker.getIntExtra("limit", 0));
		// The picker's answer is delivered by hand as two freshly written PNGs.
		shadowOf(add).receiveResult(picker, Activity.RESULT_OK, result(photo("a.png"), photo("b.png")));
		GridView grid = add.findViewById(R.id.addfieldsign_imgs);
		assertEquals(2, grid.getAdapter().getCount());
		((EditText) add.findViewById(R.id.fieldsign_remarks_information)).setText("拜访客户");
		add.findViewById(R.id.fieldsign_add_submit).performClick();
		// isFinishing turns true once the submit's answer has come back and the form closes
		// itself.
		await(add::isFinishing);
		// once closed, the screen's location client is stopped and no fix reaches it
		screen.pause().stop().destroy();
		assertTrue(location.getLocationUpdateListeners().isEmpty());

		JSONArray signs = server.data.getJSONArray("fieldSigns");
		// The server appends each sign, so the newest is the last element.
		JSONObject sign = signs.getJSONObject(signs.size() - 1);
		assertEquals("39.915119,116.403963", sign.getString("regAddr"));
		assertEquals("拜访客户", sign.getString("owRmk"));
		String[] pics = sign.getString("picList").split(",");
		assertEquals(2, pics.length);
		for (String pic : pics) {
			// Each stored picture path, resolved on the test server, yields at least one byte,
			// which shows the upload was stored.
			assertTrue(new URL("http://127.0.0.1:" + server.port() + "/" + pic).openStream().read() >= 0);
		}

		// The home screen gets an OK result for the add form's intent, which makes it reload
		// today's list.
		shadowOf(home).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
		ListView list = home.findViewById(R.id.base_module_listview);
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("今天已外勤签到1次", ((TextView) home.findViewById(R.id.fieldsign_today_times)).getText().toString());
	}

	/** The calendar cell text of day (y, m 1-12, d) in grid, or null when the day is not shown. */
	static String cell(GridView grid, int y, int m, int d) {
		int at = at(grid, y, m, d);
		// The cell view is rebuilt from the adapter instead of read from on-screen children, so
		// positions scrolled out of view work too.
		return at < 0 ? null : ((TextView) grid.getAdapter().getView(at, null, grid).findViewById(R.id.calendar_item_des)).getText().toString();
	}

	static int at(GridView grid, int y, int m, int d) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Date day = (Date) grid.getAdapter().getItem(i);
			// Date's deprecated getters count years from 1900 and months from 0, hence the +1900
			// and +1 to compare with a 1-12 month.
			if (day.getYear() + 1900 == y && day.getMonth() + 1 == m && day.getDate() == d) {
				return i;
			}
		}
		return -1;
	}

	Activity calendar() throws Exception {
		Activity home = home();
		await(() -> text(root(home), "签到记录") != null);
		text(root(home), "签到记录").performClick();
		// next returns the activity the tap started, here the calendar screen.
		return next();
	}

	@Test
	public void calendarMarksSignDaysAndOpensOneDaysList() throws Exception {
		stored(0, "今天的地址", null);
		Activity calendar = calendar();
		GridView grid = calendar.findViewById(R.id.widget_base_calendar_gridview_container);
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
		// Today's cell leaves the placeholder text only once the month's signs have loaded, so
		// this marks the load as done.
		await(() -> !"无记录".equals(cell(grid, y, m, d)));
		// the grid starts with a day of the month before: past, without a sign
		assertEquals("无记录", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.calendar_item_des)).getText().toString());

		grid.performItemClick(null, at(grid, y, m, d), 0);
		Activity day = next();
		ListView list = day.findViewById(R.id.base_module_listview);
		await(() -> list.getAdapter().getCount() == 1);
		assertNotNull(text(root(day), "地址:今天的地址"));
		// Opened from a calendar day, the list hides the add button and the one-or-all toggle.
		assertEquals(View.GONE, day.findViewById(R.id.to_fieldsign_form).getVisibility());
		assertEquals(View.GONE, day.findViewById(R.id.fieldsign_show_moreorless).getVisibility());
	}

	@Test
	public void eachMonthIsLoadedOnceAndAgainAfterAFailure() throws Exception {
		Calendar before = Calendar.getInstance();
		before.set(Calendar.DAY_OF_MONTH, 1);
		// The day is set to 1 before stepping back a month, so a 31st cannot roll over into the
		// wrong month.
		before.add(Calendar.MONTH, -1);
		int y = before.get(Calendar.YEAR), m = before.get(Calendar.MONTH) + 1;
		before.set(Calendar.DAY_OF_MONTH, 10);
		// Seconds between the 10th of last month and now. If that 10th is 35 days back, this is 35
		// × 86400 = 3024000, passed to stored as secondsAgo.
		long tenth = (System.currentTimeMillis() - before.getTimeInMillis()) / 1000;
		stored(tenth, "上月10日", null);
		stored(0, "今天的地址", null);
		Activity calendar = calendar();
		GridView grid = calendar.findViewById(R.id.widget_base_calendar_gridview_container);
		Calendar now = Calendar.getInstance();
		await(() -> !"无记录".equals(cell(grid, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))));
		View back = calendar.findViewById(R.id.calendar_pre_month), on = calendar.findViewById(R.id.calendar_next_month);
		// a month whose load failed is asked for again when shown again
		JSONArray signs = (JSONArray) server.data.remove("fieldSigns");
		// With the array removed, the previous month's request fails and the app reports it in a
		// toast.
		back.performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		server.data.put("fieldSigns", signs);
		// Paging forward and back shows the failed month again, which triggers a fresh load now
		// that the data is back.
		on.performClick();
		back.performClick();
		await(() -> !"无记录".equals(cell(grid, y, m, 10)));
		// The 11th has no sign yet, so it keeps the placeholder.
		assertEquals("无记录", cell(grid, y, m, 11));
		// a sign stored now on the 11th shows only once the month is loaded again, which paging does not do
		stored(tenth - 86400, "上月11日", null);
		// The sign just stored at tenth − 86400 seconds ago lies one day later than the 10th, on
		// the 11th. Paging away and back follows.
		on.performClick();
		back.performClick();
		// There is no event to await for a request that must not happen, so the main looper is
		// drained for about 400 ms instead.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The 11th stays empty: a month that has loaded once is not fetched again by paging.
		assertEquals("无记录", cell(grid, y, m, 11));
		assertFalse("无记录".equals(cell(grid, y, m, 10)));
	}

	@Test
	public void detailShowsTheSignReadOnlyAndItsPhotos() throws Exception {
		JSONObject sign = stored(60, "客户公司", "upload/9/a.png");
		Activity home = home();
		ListView list = home.findViewById(R.id.base_module_listview);
		await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Activity detail = next();
		assertNotNull(text(root(detail), "地址:客户公司"));
		// The detail shows the stored seconds as a minute-precision local time, so the expected
		// text is formatted the same way.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sign.getLongValue("regDateTime") * 1000));
		assertNotNull(text(root(detail), "时间:" + time));
		EditText remark = detail.findViewById(R.id.fieldsign_remarks_information);
		assertEquals("拜访客户", remark.getText().toString());
		// The remark field cannot take focus, which keeps the detail read-only.
		assertFalse(remark.isFocusable());
		assertEquals(View.GONE, detail.findViewById(R.id.addfieldsign_select_photo).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.fieldsign_add_submit).getVisibility());

		GridView photos = detail.findViewById(R.id.addfieldsign_imgs);
		assertEquals(1, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		// The server-relative picture path is turned into a full URL on the test server before it
		// reaches the viewer.
		assertEquals(Arrays.asList("http://127.0.0.1:" + server.port() + "/upload/9/a.png"), viewer.getStringArrayListExtra("imgs"));
		// The fallback is true, so this passes only when the detail sends editable as false.
		assertFalse(viewer.getBooleanExtra("editable", true));
	}

	@Test
	public void photoListGoesRoundPickerViewerAndForm() throws Exception {
		Activity home = home();
		home.findViewById(R.id.to_fieldsign_form).performClick();
		Activity add = next();
		GridView grid = add.findViewById(R.id.addfieldsign_imgs);
		String a = photo("a.png"), b = photo("b.png");
		add.findViewById(R.id.addfieldsign_select_photo).performClick();
		Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
		// The picker is started through a single-fragment host activity, with the fragment class
		// named in this extra.
		assertEquals(CPhotoPickerFragment.class.getName(), picker.getStringExtra("__cls_name_"));
		shadowOf(add).receiveResult(picker, Activity.RESULT_OK, result(a, b));

		// the viewer shows the tapped photo; removing it there leaves only the other one
		grid.performItemClick(null, 1, 1);
		// Position 1, the second photo, was tapped; the viewer still receives the whole list.
		Intent viewer = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList(a, b), viewer.getStringArrayListExtra("imgs"));
		Activity view = open(viewer);
		view.findViewById(R.id.photo_delete).performClick();
		view.findViewById(R.id.photo_ok).performClick();
		// The viewer's result carries the trimmed list back to the form.
		shadowOf(add).receiveResult(viewer, Activity.RESULT_OK, shadowOf(view).getResultIntent());
		assertEquals(1, grid.getAdapter().getCount());
		// Only the first photo is left after the second was removed in the viewer.
		assertEquals(a, grid.getAdapter().getItem(0));

		// the picker opens again with the form's photos selected, as plain paths
		add.findViewById(R.id.addfieldsign_select_photo).performClick();
		picker = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList(a.substring(7)), picker.getStringArrayListExtra("data"));
	}
}
