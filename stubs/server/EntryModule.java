/*
 * Part of the small working replacement of the app's HR server (see HrServer): the pre-entry (new
 * hire) forms of the candidate logged in by mobilePersonnel/recruitLogin. The records live in
 * data.entry.<account>.<infoType>, an array per type (baseinfo, edu, emergency, workexp, family,
 * training, files, language, skill), each record with its id under the type's id key. Dates are
 * epoch seconds (the forms send "yyyy/MM/dd"); a select field holds the dictionary id and
 * <name>Name its text from data.dictionaries. Uploaded files (photo, annexes) are kept and served
 * back by HrServer at the URL stored (photoUrl, fileUrl).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class EntryModule {

	/** infoType, its id key. */
	private static final String[][] ID_KEYS = { { "baseinfo", "perBaseId" }, { "edu", "eduId" }, { "emergency", "contactId" },
			{ "workexp", "expId" }, { "family", "familyId" }, { "training", "trainingExpId" }, { "files", "fileid" },
			{ "language", "langId" }, { "skill", "skillId" } };

	/** Select fields, their dictionary (family's relationship takes RelationshipFamily). */
	private static final String[][] SELECTS = { { "gender", "Gender" }, { "nationality", "Nation" },
			{ "politicsStatus", "PoliticalParty" }, { "maritalStatus", "Marriage" }, { "idType", "CredentialsType" },
			{ "hukouType", "HukouType" }, { "eduLevel", "EduExp" }, { "degree", "EduDegree" }, { "relationship", "Relationship" },
			{ "relation", "Relationship" }, { "language", "LanguageType" }, { "lo", "AbilityType" }, { "rw", "AbilityType" },
			{ "level", "AbilityType" } };

	private static final List<String> DATES = Arrays.asList("birthday", "firstStartDate", "startDate", "endDate", "acquaintedDate");

	public static void register(final HrServer s) {
		// infoType: the candidate's records of that type, as data.<infoType>
		s.secure("mobilePersonnel/searchPreRecuitList", r -> {
			JSONObject answer = new JSONObject();
			answer.put(r.get("infoType"), records(s, r.account, r.get("infoType")));
			return HrServer.ok(answer);
		});
		// the record's fields (files: fileName and the file part fileUrl2): a new record without the
		// id key, else only the fields sent change
		s.secure("mobilePersonnel/saveRecruitInfo/", r -> {
			String type = r.tail, idKey = idKey(type);
			JSONArray records = records(s, r.account, type);
			JSONObject record = r.get(idKey) == null ? new JSONObject() : find(records, idKey, r.get(idKey));
			if (record == null) {
				return HrServer.fail("记录不存在.");
			}
			if (r.get(idKey) == null) {
				int id = 0;
				for (Object o : records) {
					id = Math.max(id, ((JSONObject) o).getIntValue(idKey));
				}
				record.put(idKey, id + 1);
				records.add(record);
			}
			for (Map.Entry<String, String> e : r.params.entrySet()) {
				String name = e.getKey(), value = e.getValue();
				if (name.equals(idKey)) {
					continue;
				}
				String dict = dict(type, name);
				if (dict != null) {
					record.put(name, Integer.valueOf(value));
					record.put(name + "Name", dictName(s, dict, value));
				} else if (DATES.contains(name) && !value.isEmpty()) {
					record.put(name, new SimpleDateFormat("yyyy/MM/dd").parse(value).getTime() / 1000);
				} else {
					record.put(name, value);
				}
			}
			if (r.files.containsKey("fileUrl2")) {
				record.put("fileUrl", r.files.get("fileUrl2"));
			}
			return HrServer.ok(null);
		});
		// infoType, pkId: deletes that record of the candidate
		s.secure("mobilePersonnel/delInfoTypeById", r -> {
			JSONArray records = records(s, r.account, r.get("infoType"));
			JSONObject record = find(records, idKey(r.get("infoType")), r.get("pkId"));
			if (record == null) {
				return HrServer.fail("记录不存在.");
			}
			records.remove(record);
			return HrServer.ok(null);
		});
		// type: 1 hands the first forms (status 0) to HR, the candidate then waits in status 1; 2 hands
		// the full forms (status 3) to HR, then status 4
		s.secure("mobilePersonnel/changeUserStatus", r -> {
			JSONObject candidate = LoginModule.candidate(s, r.account);
			int status = candidate.getIntValue("userStatus");
			if (!(status == 0 && "1".equals(r.get("type")) || status == 3 && "2".equals(r.get("type")))) {
				return HrServer.fail("当前状态不能提交.");
			}
			candidate.put("userStatus", status + 1);
			return HrServer.ok(null);
		});
		// file: the candidate's new photo; its URL is photoUrl at the next recruitLogin
		s.secure("mobilePersonnel/uploadPreUserPhotoFile", r -> {
			if (!r.files.containsKey("file")) {
				return HrServer.fail("没有上传的图片.");
			}
			LoginModule.candidate(s, r.account).put("photoUrl", r.files.get("file"));
			return HrServer.ok(r.files.get("file"));
		});
	}

	/** The candidate's records of that type (created empty when there are none). */
	private static JSONArray records(HrServer s, String account, String type) {
		JSONObject entry = s.data.getJSONObject("entry");
		if (!entry.containsKey(account)) {
			entry.put(account, new JSONObject());
		}
		JSONObject all = entry.getJSONObject(account);
		if (!all.containsKey(type)) {
			all.put(type, new JSONArray());
		}
		return all.getJSONArray(type);
	}

	private static JSONObject find(JSONArray records, String idKey, String id) {
		for (Object o : records) {
			if (id != null && id.equals(((JSONObject) o).getString(idKey))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static String idKey(String type) {
		for (String[] k : ID_KEYS) {
			if (k[0].equals(type)) {
				return k[1];
			}
		}
		throw new IllegalArgumentException("infoType " + type);
	}

	/** The dictionary of a select field of that type, or null when the field is no select. */
	private static String dict(String type, String name) {
		if ("family".equals(type) && "relationship".equals(name)) {
			return "RelationshipFamily";
		}
		for (String[] d : SELECTS) {
			if (d[0].equals(name)) {
				return d[1];
			}
		}
		return null;
	}

	private static String dictName(HrServer s, String typeCode, String id) {
		for (Object o : s.data.getJSONObject("dictionaries").getJSONArray(typeCode)) {
			JSONObject item = (JSONObject) o;
			if (item.getString("dict_id").equals(id)) {
				return item.getString("dict_chn_name");
			}
		}
		return null;
	}
}
