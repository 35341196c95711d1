/*
 * Part of the small working replacement of the app's HR server (see HrServer): attendance sign.
 * Signs are kept in data.signRecords for the session user; the user's work hours, work place and
 * bound device are in data.signSettings, the predefined exception reasons in data.signReasons, the
 * day pictures' colours in data.signPictures. A sign is an exception (resultType 2, resultDesc the
 * codes) when it is late or early against the work hours (TIME_ERR), farther from the work place
 * than its radius (LOCAL_ERR) or from another device than the bound one (DEVICE_ERR); otherwise it
 * is normal (resultType 1). Times are epoch seconds, days in the server's time zone.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

public class SignModule {

	public static void register(final HrServer s) {
		// the type (1 sign-in, 2 sign-out) of the user's last sign today, 2 when none yet, at the top level
		s.secure("mobileLeave/getRegisterAction", r -> {
			JSONObject answer = HrServer.ok(null);
			answer.put("registerType", lastType(s, r.account));
			return answer;
		});
		// the picture of the day (a plain one in the colour of the weekday), picUrl at the top level
		s.secure("mobileLeave/getCurrentDatePic", r -> {
			JSONArray colours = s.data.getJSONArray("signPictures");
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
			BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(Color.decode(colours.getString(day % colours.size())));
			g.fillRect(0, 0, 8, 8);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			JSONObject answer = HrServer.ok(null);
			answer.put("picUrl", s.keep("sign_day_" + day + ".png", png.toByteArray()));
			return answer;
		});
		// lat, lng, regAddr, registerType, mobDeviceNum, isContinue: a location sign; with an
		// exception and isContinue 0 it is only reported (the user confirms and sends it again)
		s.secure("mobileLeave/saveRegister", r -> {
			JSONObject record = record(r, Integer.parseInt(r.get("registerType")));
			JSONObject result = check(s, r.account, record);
			if (result.getBooleanValue("isError") && !"1".equals(r.get("isContinue"))) {
				return HrServer.ok(result);
			}
			return HrServer.ok(store(s, r.account, record, result));
		});
		// lat, lng, regAddr, uuid of the scanned code, registerType, mobDeviceNum: a QR sign, kept at once
		s.secure("mobileLeave/sweepCodeRegister", r -> {
			JSONObject record = record(r, Integer.parseInt(r.get("registerType")));
			return HrServer.ok(store(s, r.account, record, check(s, r.account, record)));
		});
		// ibeaconUuid, mobDeviceNum: a sign at the work place whose beacon that is; the type is
		// the next one after the user's last sign today
		s.secure("mobileLeave/bluetoothRegister", r -> {
			JSONObject place = setting(s, r.account).getJSONObject("place");
			if (!place.getString("beaconUuid").equalsIgnoreCase(r.get("ibeaconUuid"))) {
				return HrServer.fail("未登记的蓝牙设备.");
			}
			JSONObject record = record(r, lastType(s, r.account) == 2 ? 1 : 2);
			record.put("lat", place.getDoubleValue("lat"));
			record.put("lng", place.getDoubleValue("lng"));
			record.put("regAddr", place.getString("address"));
			return HrServer.ok(store(s, r.account, record, check(s, r.account, record)));
		});
		// recordId, reason: the explanation of one of the user's records
		s.secure("mobileLeave/updateRegReason", r -> {
			JSONObject record = find(s, r.account, r.get("recordId"));
			if (record == null) {
				return HrServer.fail("记录不存在.");
			}
			record.put("reason", r.get("reason"));
			return HrServer.ok(null);
		});
		// the predefined explanations, [{text}]
		s.secure("mobileLeave/getDefinedRegisterReasons", r -> HrServer.ok(s.data.getJSONArray("signReasons")));
		// the user's exceptions still without an explanation, newest first
		s.secure("mobileLeave/getEmpUnprocessList", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject record : records(s, r.account)) {
				if (record.getIntValue("resultType") == 2 && record.getString("reason") == null) {
					list.add(0, record);
				}
			}
			return HrServer.ok(list);
		});
		// recordId: one of the user's records
		s.secure("mobileLeave/getRegisterInfoById", r -> {
			JSONObject record = find(s, r.account, r.get("recordId"));
			return record == null ? HrServer.fail("记录不存在.") : HrServer.ok(record);
		});
		// date (epoch seconds of the day's start; today when missing): the user's signs of that day
		s.secure("mobileLeave/findRegisterByDate", r -> {
			long from = r.get("date") == null ? dayStart(System.currentTimeMillis() / 1000) : Long.parseLong(r.get("date"));
			JSONArray list = new JSONArray();
			for (JSONObject record : records(s, r.account)) {
				if (dayStart(record.getLongValue("regDateTime")) == from) {
					list.add(record);
				}
			}
			return HrServer.ok(list);
		});
		// year, month (1-12): per day with exceptions (key: the day's start in epoch seconds),
		// errorCount the exceptions, unErrorCount those still without an explanation
		s.secure("mobileLeave/getRegisterCalendar", r -> {
			int year = Integer.parseInt(r.get("year")), month = Integer.parseInt(r.get("month"));
			JSONObject days = new JSONObject();
			Calendar c = Calendar.getInstance();
			for (JSONObject record : records(s, r.account)) {
				c.setTimeInMillis(record.getLongValue("regDateTime") * 1000);
				if (record.getIntValue("resultType") != 2 || c.get(Calendar.YEAR) != year || c.get(Calendar.MONTH) + 1 != month) {
					continue;
				}
				String key = String.valueOf(dayStart(record.getLongValue("regDateTime")));
				JSONObject day = days.containsKey(key) ? days.getJSONObject(key) : new JSONObject();
				day.put("errorCount", day.getIntValue("errorCount") + 1);
				day.put("unErrorCount", day.getIntValue("unErrorCount") + (record.getString("reason") == null ? 1 : 0));
				days.put(key, day);
			}
			return HrServer.ok(days);
		});
	}

	/** A new sign of the request: its place, device and type, at the server's time. */
	private static JSONObject record(Request r, int registerType) {
		JSONObject record = new JSONObject();
		record.put("registerType", registerType);
		record.put("regDateTime", System.currentTimeMillis() / 1000);
		record.put("lat", r.get("lat") == null ? null : Double.valueOf(r.get("lat")));
		record.put("lng", r.get("lng") == null ? null : Double.valueOf(r.get("lng")));
		record.put("regAddr", r.get("regAddr"));
		record.put("mobDeviceNum", r.get("mobDeviceNum"));
		return record;
	}

	/** The check of a sign against the user's settings: {isError, reason[], normalDate, normalAddr}. */
	private static JSONObject check(HrServer s, String account, JSONObject record) {
		JSONObject setting = setting(s, account);
		JSONObject place = setting.getJSONObject("place");
		boolean in = record.getIntValue("registerType") == 1;
		String normalDate = setting.getString(in ? "signIn" : "signOut");
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(record.getLongValue("regDateTime") * 1000);
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		String[] hm = normalDate.split(":");
		int normal = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
		JSONArray reason = new JSONArray();
		if (in ? minute > normal : minute < normal) {
			reason.add("TIME_ERR");
		}
		if (record.get("lat") == null || record.get("lng") == null || distance(record.getDoubleValue("lat"), record.getDoubleValue("lng"),
				place.getDoubleValue("lat"), place.getDoubleValue("lng")) > place.getDoubleValue("radius")) {
			reason.add("LOCAL_ERR");
		}
		String device = setting.getString("device");
		if (device != null && !device.equals(record.getString("mobDeviceNum"))) {
			reason.add("DEVICE_ERR");
		}
		JSONObject result = new JSONObject();
		result.put("isError", !reason.isEmpty());
		result.put("reason", reason);
		result.put("normalDate", normalDate);
		result.put("normalAddr", place.getString("address"));
		return result;
	}

	/** Keeps the sign with its check and returns the check with the new recordId. */
	private static JSONObject store(HrServer s, String account, JSONObject record, JSONObject result) {
		JSONArray all = s.data.getJSONArray("signRecords");
		long id = 1;
		for (Object o : all) {
			id = Math.max(id, ((JSONObject) o).getLongValue("recordId") + 1);
		}
		record.put("recordId", id);
		record.put("account", account);
		record.put("resultType", result.getBooleanValue("isError") ? 2 : 1);
		record.put("resultDesc", String.join(",", result.getJSONArray("reason").toJavaList(String.class)));
		record.put("normalDate", result.getString("normalDate"));
		record.put("normalAddr", result.getString("normalAddr"));
		all.add(record);
		result.put("recordId", id);
		return result;
	}

	private static JSONObject setting(HrServer s, String account) {
		return s.data.getJSONObject("signSettings").getJSONObject(account);
	}

	/** The user's signs, oldest first. */
	private static List<JSONObject> records(HrServer s, String account) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : s.data.getJSONArray("signRecords")) {
			if (account.equals(((JSONObject) o).getString("account"))) {
				list.add((JSONObject) o);
			}
		}
		return list;
	}

	private static JSONObject find(HrServer s, String account, String recordId) {
		for (JSONObject record : records(s, account)) {
			if (record.getString("recordId").equals(recordId)) {
				return record;
			}
		}
		return null;
	}

	/** The type of the user's last sign today, or 2 (signed out) when there is none. */
	private static int lastType(HrServer s, String account) {
		long today = dayStart(System.currentTimeMillis() / 1000);
		int type = 2;
		for (JSONObject record : records(s, account)) {
			if (dayStart(record.getLongValue("regDateTime")) == today) {
				type = record.getIntValue("registerType");
			}
		}
		return type;
	}

	/** The start of the day of an epoch second, in epoch seconds. */
	private static long dayStart(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** Metres between two points (haversine). */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
