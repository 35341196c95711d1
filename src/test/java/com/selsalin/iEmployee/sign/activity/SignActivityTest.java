/*
 * Drives the sign screen through its three ways to sign, by location, by scanning a code and by
 * Bluetooth beacons, plus the exception flow after a sign that does not match the user's settings.
 * Each test sets work hours, GPS and Bluetooth state on the server store and Robolectric shadows
 * before calling open. Signs are then checked in the server's signRecords array, read by index
 * from the size taken before the tap. Screens started for a result are answered by hand with
 * receiveResult, and toast reads the module's custom toast view.
 */
package com.selsalin.iEmployee.sign.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selsalin.AppTestSupport;
import com.renvitix.ad.module.codescan.MipcaActivityCapture;
import com.selsalin.iEmployee.sign.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignActivityTest extends AppTestSupport {

	/** Logs in, opens the 考勤签到 tile and waits for the next action. */
	SignActivity open() throws Exception {
		Activity index = login("zhangsan", "123456");
		await(() -> text(index.getWindow().getDecorView(), "考勤签到") != null);
		SignActivity sign = tile(index, "考勤签到");
		await(() -> text(sign.getWindow().getDecorView(), "点击闹钟进行签到") != null);
		return sign;
	}

	/** The user's work hours in the store. */
	void hours(String in, String out) {
		JSONObject setting = server.data.getJSONObject("signSettings").getJSONObject("zhangsan");
		setting.put("signIn", in);
		setting.put("signOut", out);
	}

	/** GPS on (or off) with a last known fix. */
	void gps(boolean on, double lat, double lng) {
		// Location permissions are granted along with the provider state and the last fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Stamped now, so the fix is current.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The text of the latest toast (the sign toasts have a view of their own). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Falls back to the plain toast text when there is no latest toast or it lacks the custom
		// text view. Elsewhere a null result is taken to mean no toast was shown.
		TextView tv = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.widget_toast_textview);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	JSONArray records() {
		return server.data.getJSONArray("signRecords");
	}

	@Test
	public void locationSignSignsInThenOut() throws Exception {
		// With these hours a sign is expected to be normal. The reverse pair 00:00/24:00 is used
		// in other tests to force a time exception.
		hours("24:00", "00:00");
		gps(true, 39.9087, 116.3975);
		SignActivity sign = open();
		// Waits until the module background is a BitmapDrawable before tapping the clock.
		await(() -> sign.findViewById(R.id.base_module_linearlayout).getBackground() instanceof BitmapDrawable);
		int before = records().size();
		sign.findViewById(R.id.sign_submit).performClick();
		await(() -> "操作成功.".equals(toast()));
		// Each sign appends one record, so index before holds the new one.
		assertEquals(before + 1, records().size());
		JSONObject in = records().getJSONObject(before);
		// registerType 1 is sign in and 2 is sign out; resultType 1 is normal.
		assertEquals(1, in.getIntValue("registerType"));
		assertEquals(1, in.getIntValue("resultType"));
		// After a sign in the clock offers sign out, and after sign out it offers sign in again.
		await(() -> text(sign.getWindow().getDecorView(), "点击闹钟进行签退") != null);

		sign.findViewById(R.id.sign_submit).performClick();
		await(() -> records().size() == before + 2);
		assertEquals(2, records().getJSONObject(before + 1).getIntValue("registerType"));
		await(() -> text(sign.getWindow().getDecorView(), "点击闹钟进行签到") != null);
	}

	@Test
	public void locationOffOpensTheSettings() throws Exception {
		gps(false, 0, 0);
		SignActivity sign = open();
		sign.findViewById(R.id.sign_submit).performClick();
		assertEquals("请开启GPS权限.", ShadowToast.getTextOfLatestToast());
		// With GPS off the tap shows a toast and opens the location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(sign).getNextStartedActivity().getAction());
	}

	/** Taps the clock, confirms the exception dialog and waits for the result face. */
	void signWithException(SignActivity sign, String question) throws Exception {
		sign.findViewById(R.id.sign_submit).performClick();
		// Waits until the latest dialog has the custom content view, so an earlier dialog is not
		// taken for the confirmation.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_custom_content) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.alert_custom_content)).getText().toString());
		dialog.findViewById(R.id.alert_custom_sure).performClick();
		await(() -> sign.findViewById(R.id.sign_result_container).isShown());
	}

	@Test
	public void exceptionIsExplainedOrLeft() throws Exception {
		hours("00:00", "24:00");
		gps(true, 39.9087, 116.3975);
		SignActivity sign = open();
		int before = records().size();
		signWithException(sign, "签到时间与系统设置不符,是否继续?");
		JSONObject in = records().getJSONObject(before);
		assertEquals("TIME_ERR", in.getString("resultDesc"));
		// The time check fails with these hours, and the normal detail shows the configured
		// sign-in time.
		assertEquals("00:00", ((TextView) sign.findViewById(R.id.sign_abnormal_normal_detail)).getText().toString());
		RadioGroup reasons = sign.findViewById(R.id.sign_exception_reason_select);
		await(() -> reasons.getChildCount() == 4);
		sign.findViewById(R.id.sign_exception_change_a_batch).performClick();
		// Changing the batch replaces the reasons but still offers four.
		assertEquals(4, reasons.getChildCount());
		RadioButton picked = (RadioButton) reasons.getChildAt(2);
		picked.performClick();
		sign.findViewById(R.id.sign_update_submit).performClick();
		await(() -> in.getString("reason") != null);
		// The chosen reason's text is written to the record.
		assertEquals(picked.getText().toString(), in.getString("reason"));
		await(() -> sign.findViewById(R.id.sign_container).isShown() && text(sign.getWindow().getDecorView(), "点击闹钟进行签退") != null);

		signWithException(sign, "签退时间与系统设置不符,是否继续?");
		// Choosing not to handle the exception leaves reason null and hides the result face.
		sign.findViewById(R.id.sign_do_not_dealwith).performClick();
		await(() -> sign.findViewById(R.id.sign_container).isShown());
		assertNull(records().getJSONObject(before + 1).getString("reason"));
		assertEquals(View.GONE, sign.findViewById(R.id.sign_result_container).getVisibility());
	}

	/**
	 * A complete scan payload: coordinates, place name and uuid.
	 */
	static final String GATE = "{\"lat\":39.95,\"lng\":116.45,\"regAddr\":\"北京市朝阳区建国路88号\",\"uuid\":\"GATE-2\"}";

	/** Taps the scan entry and hands back what MipcaActivityCapture read. */
	static void scan(SignActivity sign, String code) {
		sign.findViewById(R.id.sign_qr_codescan).performClick();
		ShadowActivity.IntentForResult started = shadowOf(sign).getNextStartedActivityForResult();
		// The scan entry starts MipcaActivityCapture for a result, and the test answers with the
		// code under the "result" extra.
		assertEquals(MipcaActivityCapture.class.getName(), started.intent.getComponent().getClassName());
		shadowOf(sign).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
	}

	@Test
	public void qrSignFarFromTheWorkPlaceIsAnException() throws Exception {
		hours("24:00", "00:00");
		SignActivity sign = open();
		int before = records().size();
		scan(sign, GATE);
		assertTrue(sign.findViewById(R.id.scan_sign_container).isShown());
		assertEquals("北京市朝阳区建国路88号", ((TextView) sign.findViewById(R.id.scan_sign_address)).getText().toString());
		// A valid code shows a confirmation panel with the code's place name and a countdown that
		// ends in an automatic cancel.
		await(() -> ((TextView) sign.findViewById(R.id.scan_sign_tip)).getText().toString().endsWith("秒后自动取消"));
		sign.findViewById(R.id.scan_sign_submit).performClick();
		await(() -> sign.findViewById(R.id.sign_result_container).isShown());
		JSONObject in = records().getJSONObject(before);
		// The scanned place is away from the configured one, so the sign is stored as a location
		// exception while still counting as a sign in.
		assertEquals("LOCAL_ERR", in.getString("resultDesc"));
		assertEquals(1, in.getIntValue("registerType"));
		assertEquals("北京市东城区东长安街1号", ((TextView) sign.findViewById(R.id.sign_abnormal_normal_detail)).getText().toString());
		// The result face sets the configured place beside the scanned one.
		assertEquals("北京市朝阳区建国路88号", ((TextView) sign.findViewById(R.id.sign_abnormal_abnormal_detail)).getText().toString());
		assertEquals(View.GONE, sign.findViewById(R.id.scan_sign_container).getVisibility());
	}

	/** An iBeacon advert: flags, Apple's iBeacon prefix, uuid, major, minor, measured power. */
	public static byte[] advert(String uuid, int major, int minor, int txPower) {
		// Nine fixed prefix bytes, 16 uuid bytes, two 2-byte ids and one power byte fill exactly
		// 30 bytes.
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(30);
		b.put(new byte[] { 2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15 });
		java.util.UUID u = java.util.UUID.fromString(uuid);
		// ByteBuffer's default big-endian order writes the uuid with its most significant half
		// first.
		b.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
		// Major and minor are cast to short, so a value above 65535 keeps only its low 16 bits.
		return b.putShort((short) major).putShort((short) minor).put((byte) txPower).array();
	}

	/** A device with Bluetooth LE, switched on. */
	BluetoothAdapter bluetooth() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Enables the LE feature, grants the scan, connect and location permissions, and switches
		// the shadow adapter on.
		shadowOf(adapter).setEnabled(true);
		return adapter;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bluetoothSignListsBeaconsAndSigns() throws Exception {
		hours("24:00", "00:00");
		BluetoothAdapter adapter = bluetooth();
		SignActivity sign = open();
		sign.findViewById(R.id.sign_bluetooth).performClick();
		Intent started = shadowOf(sign).getNextStartedActivityForResult().intent;
		// The beacon screen is built from the started intent by class name and run through setup,
		// since nothing launches it on its own.
		ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) Class.forName(started.getComponent().getClassName()), started).setup();
		Activity host = screen.get();
		// Takes the scan callback that the screen registered, so adverts can be fed to it by hand.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
		String uuid = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:77"), -59, advert(uuid, 10002, 3, -59));
		android.widget.ListView list = host.findViewById(R.id.sign_bluetooth);
		await(() -> text(list, "编号 : 10002") != null);
		// a beacon seen before a pause is not listed again after it
		screen.pause().resume();
		byte[] beacon = advert(uuid, 10001, 2, -59);
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -59, beacon);
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -59, beacon);
		// The same beacon twice, then 30 zero bytes that do not form an advert.
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:66"), -70, new byte[30]);
		await(() -> text(host.getWindow().getDecorView(), "编号 : 10001") != null);
		// Header and footer views are subtracted so only beacon rows are counted. One row means
		// the beacon seen before the pause was dropped, the repeat was merged and the zeroed bytes
		// were ignored.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The distance text is what the screen shows for a beacon seen at rssi -59 with measured
		// power -59.
		assertTrue(text(list, "距离您 1.01 米") != null && text(list, "标号 : 2") != null);
		int before = records().size();
		text(list, "签到").performClick();
		await(host::isFinishing);
		// Tapping sign on a beacon row finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		JSONObject in = records().getJSONObject(before);
		assertEquals(1, in.getIntValue("registerType"));
		// A Bluetooth sign stores the configured place as its address.
		assertEquals("北京市东城区东长安街1号", in.getString("regAddr"));
		// Hands the beacon screen's result back, after which the sign screen shows the success
		// toast and offers sign out.
		shadowOf(sign).receiveResult(started, Activity.RESULT_OK, shadowOf(host).getResultIntent());
		assertEquals("蓝牙签到操作成功.", toast());
		assertTrue(text(sign.getWindow().getDecorView(), "点击闹钟进行签退") != null);
	}

	@Test
	public void qrCodeWithoutItsPlaceIsRefused() throws Exception {
		SignActivity sign = open();
		// Each code is incomplete: not JSON, no uuid, a zero latitude, and no longitude.
		for (String code : new String[] { "not json", "{\"lat\":39.95,\"lng\":116.45}",
				"{\"lat\":0,\"lng\":116.45,\"uuid\":\"GATE-2\"}", "{\"lat\":39.95,\"regAddr\":\"建国路88号\"}" }) {
			ShadowToast.reset();
			scan(sign, code);
			assertEquals(code, "请扫描指定的二维码.", toast());
			assertEquals(View.GONE, sign.findViewById(R.id.scan_sign_container).getVisibility());
		}
		// Coordinates and a uuid without a place name are enough to show the panel.
		scan(sign, "{\"lat\":39.95,\"lng\":116.45,\"uuid\":\"GATE-2\"}");
		assertTrue(sign.findViewById(R.id.scan_sign_container).isShown());
	}

	@Test
	public void noPredefinedReasonOpensHandwriting() throws Exception {
		// An empty reason list leaves nothing to pick, so the handwriting input must show instead.
		server.data.put("signReasons", new JSONArray());
		hours("00:00", "24:00");
		gps(true, 39.9087, 116.3975);
		SignActivity sign = open();
		signWithException(sign, "签到时间与系统设置不符,是否继续?");
		await(() -> sign.findViewById(R.id.handwriting_input_edittext).isShown());
	}

	@Test
	public void otherDeviceStaysOutOfTheSingleExceptionDetail() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-2");
		// The device id on file differs from this device's, so the question names the device
		// mismatch as well.
		server.data.getJSONObject("signSettings").getJSONObject("zhangsan").put("device", "phone-1");
		hours("00:00", "24:00");
		gps(true, 39.9087, 116.3975);
		SignActivity sign = open();
		signWithException(sign, "签到时间、设备号与系统设置不符,是否继续?");
		assertEquals("正常签到时间:", ((TextView) sign.findViewById(R.id.sign_abnormal_normal_lable)).getText().toString().trim());
		// Even with two mismatches, the detail shows only the time pair.
		assertEquals("00:00", ((TextView) sign.findViewById(R.id.sign_abnormal_normal_detail)).getText().toString());
	}

	@Test
	public void scanAndBluetoothWaitForTheNextAction() throws Exception {
		// Without signRecords the first load fails with a toast, which the test waits for before
		// tapping.
		server.data.remove("signRecords");
		bluetooth();
		Activity index = login("zhangsan", "123456");
		await(() -> text(index.getWindow().getDecorView(), "考勤签到") != null);
		SignActivity sign = tile(index, "考勤签到");
		await(() -> toast() != null);
		sign.findViewById(R.id.sign_qr_codescan).performClick();
		sign.findViewById(R.id.sign_bluetooth).performClick();
		sign.findViewById(R.id.sign_exception_change_a_batch).performClick();
		// Drains every queued start-for-result and expects each to carry request code -1.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(sign).getNextStartedActivityForResult()) != null;) {
			assertEquals(-1, r.requestCode);
		}
	}
}
