/*
 * Part of the small working replacement of the app's HR server (see HrServer): field (out-of-office)
 * signs. They live in data.fieldSigns, one object per sign: account, regDateTime (epoch seconds,
 * the server's time), lng, lat, regAddr, mobDeviceNum, owRmk and picList (the uploaded photos' URLs
 * relative to the base path, joined by ","; absent without photos). Days are local days.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeSet;

public class FieldSignModule {

	public static void register(final HrServer s) {
		// date (epoch seconds of a day; none: today): the user's field signs of that day, newest first
		s.secure("mobileLeave/getOutWorkerRegisterByDate", r -> {
			LocalDate day = r.get("date") == null ? LocalDate.now() : day(Long.parseLong(r.get("date")));
			JSONArray list = new JSONArray();
			JSONArray signs = s.data.getJSONArray("fieldSigns");
			for (int i = signs.size() - 1; i >= 0; i--) {
				JSONObject sign = signs.getJSONObject(i);
				if (sign.getString("account").equals(r.account) && day(sign.getLongValue("regDateTime")).equals(day)) {
					list.add(sign);
				}
			}
			return HrServer.ok(list);
		});
		// year, month (1-12): one {date: epoch seconds of the day} for each day of that month on
		// which the user has a field sign
		s.secure("mobileLeave/findOutWorkerRegisterCalendar", r -> {
			Set<LocalDate> days = new TreeSet<LocalDate>();
			for (Object o : s.data.getJSONArray("fieldSigns")) {
				JSONObject sign = (JSONObject) o;
				LocalDate day = day(sign.getLongValue("regDateTime"));
				if (sign.getString("account").equals(r.account) && day.getYear() == Integer.parseInt(r.get("year"))
						&& day.getMonthValue() == Integer.parseInt(r.get("month"))) {
					days.add(day);
				}
			}
			JSONArray list = new JSONArray();
			for (LocalDate day : days) {
				JSONObject item = new JSONObject();
				item.put("date", day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
				list.add(item);
			}
			return HrServer.ok(list);
		});
		// the photos, one multipart part each under the name "files": keeps them; data maps that name
		// to the kept files' URLs relative to the base path, joined by commas
		s.secure("mobileLeave/multiFilesUpload", r -> {
			if (!r.files.containsKey("files")) {
				return HrServer.fail("没有上传的图片.");
			}
			return HrServer.ok(new JSONObject(new LinkedHashMap<String, Object>(r.files)));
		});
		// lng, lat, regAddr, mobDeviceNum, owRmk, picList (optional): stores a field sign of the user
		// at the server's time
		s.secure("mobileLeave/outWorkerRegister", r -> {
			if (r.get("regAddr") == null || r.get("lng") == null || r.get("lat") == null) {
				return HrServer.fail("没有定位信息.");
			}
			JSONObject sign = new JSONObject();
			sign.put("account", r.account);
			sign.put("regDateTime", Instant.now().getEpochSecond());
			sign.put("lng", Double.parseDouble(r.get("lng")));
			sign.put("lat", Double.parseDouble(r.get("lat")));
			sign.put("regAddr", r.get("regAddr"));
			sign.put("mobDeviceNum", r.get("mobDeviceNum"));
			sign.put("owRmk", r.get("owRmk") == null ? "" : r.get("owRmk"));
			if (r.get("picList") != null && !r.get("picList").isEmpty()) {
				sign.put("picList", r.get("picList"));
			}
			s.data.getJSONArray("fieldSigns").add(sign);
			return HrServer.ok(null);
		});
	}

	/** The local day of an epoch-seconds time. */
	private static LocalDate day(long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
