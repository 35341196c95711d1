/*
 * Drives the pre-entry candidate flow: logging in in pre-entry mode leads to a home screen with
 * section tabs, each opening an editor, and an add screen for empty sections. Nested screens are
 * started for result; forResult opens them and keeps their intent in request, and result() hands a
 * child's result back to its parent as finish would. Edits are saved on back press, and the tests
 * check the records on the test server, the toasts, and the files for the photo and annex uploads.
 * Field rows are found by their "label :" text in a TableRow.
 */
package com.selsalin.iEmployee.emp_entry.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsalin.AppTestSupport;
import com.selsalin.R;
import com.selsalin.bas.activity.SplashActivity;
import com.selsalin.iEmployee.emp_entry.fragment.BaseInformationFragment;
import com.talvoto.tools.clipphoto.ClipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import server.HrServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmpEntryActivityTest extends AppTestSupport {

	/** Logs in on the login screen in pre-entry mode (login_switch); returns the pre-entry home. */
	private EmpEntryActivity preLogin() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity login = next();
		login.findViewById(R.id.login_switch).performClick();
		((TextView) login.findViewById(R.id.account)).setText("wangwu");
		((TextView) login.findViewById(R.id.pwd)).setText("111111");
		login.findViewById(R.id.login).performClick();
		return next();
	}

	/**
	 * Overwritten by every forResult call, so tests copy it into a local before opening a nested
	 * screen.
	 */
	private Intent request;

	/** Waits for the activity that a started for result and opens it (its intent in request). */
	private <T extends Activity> T forResult(Activity a) throws Exception {
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		request = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(app).clearNextStartedActivities();
		return open(request);
	}

	/** Hands child's result back to parent, as child's finish does. */
	private void result(Activity parent, Intent request, Activity child) {
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The value field of the shown row labelled label. */
	private static EditText field(View root, String label) {
		return (EditText) ((TableRow) text(root, label + " :").getParent()).findViewById(R.id.emp_entry_tr_val);
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Reads record i of section type from the candidate's stored entry data on the server.
	 */
	private JSONObject record(String type, int i) {
		return server.data.getJSONObject("entry").getJSONObject("wangwu").getJSONArray(type).getJSONObject(i);
	}

	private JSONObject candidate() {
		return server.data.getJSONArray("candidates").getJSONObject(0);
	}

	/** Picks day d of month m (1-12) of year y in the date row labelled label. */
	private static void pickDate(View root, String label, int y, int m, int d) {
		// m is 1-based: pickDate(root, "出生日期", 1995, 1, 2) calls updateDate(1995, 0, 2).
		field(root, label).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.getDatePicker().updateDate(y, m - 1, d);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the dialog's posted callbacks so the field shows the date before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the editor from the home's edit icon on tab tab. */
	private SingleFragmentActivity editor(EmpEntryActivity home, int tab) throws Exception {
		((RadioGroup) home.findViewById(R.id.emp_entry_tabcontainer)).check(tab);
		home.findViewById(R.id.emp_entry_edit).performClick();
		return forResult(home);
	}

	@Test
	public void homeShowsSectionsAndHandsToHr() throws Exception {
		EmpEntryActivity home = preLogin();
		assertEquals("王五", ((TextView) home.findViewById(R.id.emp_entry_name)).getText().toString());
		assertEquals("wangwu@mail.example", ((TextView) home.findViewById(R.id.emp_entry_email)).getText().toString());
		// Before status three the home shows five section tabs.
		assertEquals(5, ((RadioGroup) home.findViewById(R.id.emp_entry_tabcontainer)).getChildCount());
		await(() -> text(root(home), "南京大学") != null);
		// The shown education entry is read-only on the home screen.
		assertFalse(text(root(home), "南京大学").isEnabled());
		View notice = home.findViewById(R.id.emp_entry_notice);
		assertNotNull(notice.getAnimation());
		notice.performClick();
		// The negative button is the one that submits; afterwards the notice hides and the
		// candidate's userStatus becomes 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> "已提交.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, notice.getVisibility());
		assertEquals(1, candidate().getIntValue("userStatus"));
	}

	@Test
	public void withoutStoredEntryDataTheNoticeSendsNothingAndTheFormIsShort() throws Exception {
		// Built directly, without logging in, so no entry data is stored.
		EmpEntryActivity home = Robolectric.buildActivity(EmpEntryActivity.class).setup().get();
		home.findViewById(R.id.emp_entry_notice).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// With no stored data the notice's submit neither sends nor closes the home.
		assertFalse(home.isFinishing());
		// State 2 gives the short base-information form: the name row is shown but the
		// English-name row is not.
		AddModelActivity add = open(new Intent(app, AddModelActivity.class).putExtra("key", "baseinfo").putExtra("_key_state", 2)
				.putExtra("__classname_", BaseInformationFragment.class.getName()));
		assertNotNull(text(root(add), "姓名 :"));
		assertNull(text(root(add), "英文名 :"));
	}

	@Test
	public void editSectionSavesChangedFields() throws Exception {
		EmpEntryActivity home = preLogin();
		SingleFragmentActivity edit = editor(home, 0);
		// Saved because forResult for the gender picker below replaces request.
		Intent editRequest = request;
		await(() -> text(root(edit), "籍贯 :") != null);
		field(root(edit), "籍贯").setText("浙江杭州");
		field(root(edit), "证件号码").setText("32010219940520001X");
		field(root(edit), "现居住地址").setText("上海市徐汇区");
		pickDate(root(edit), "出生日期", 1995, 1, 2);
		field(root(edit), "性别").performClick();
		Activity choice = forResult(edit);
		ListView list = (ListView) choice.findViewById(com.selsalin.base.R.id.spinner_listview);
		// The two choices load asynchronously; index 1 is expected to be the one shown below.
		await(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(1);
		result(edit, request, choice);
		assertEquals("女", field(root(edit), "性别").getText().toString());
		// The first back press saves the changed fields; the server write is awaited.
		edit.onBackPressed();
		await(() -> "浙江杭州".equals(record("baseinfo", 0).getString("nativePlace")));
		JSONObject saved = record("baseinfo", 0);
		assertEquals("32010219940520001X", saved.getString("idCode"));
		assertEquals("上海市徐汇区", saved.getString("nowAddr"));
		assertEquals("女", saved.getString("genderName"));
		// The server stores seconds, so the value is multiplied by 1000 before formatting.
		assertEquals("1995/01/02", new SimpleDateFormat("yyyy/MM/dd").format(saved.getLongValue("birthday") * 1000));
		// The second back press closes the editor, whose result makes the home reload the new
		// value.
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		result(home, editRequest, edit);
		await(() -> text(root(home), "浙江杭州") != null);
	}

	@Test
	public void emptySectionOpensTheAddScreen() throws Exception {
		EmpEntryActivity home = preLogin();
		// Tab 3 has no records, so the editor opens the add screen by itself.
		SingleFragmentActivity edit = editor(home, 3);
		Intent editRequest = request;
		AddModelActivity add = forResult(edit);
		Intent addRequest = request;
		assertNotNull(text(root(add), "添加培训经历"));
		root(add).findViewById(R.id.action_1).performClick();
		// Saving with blank fields is refused with a toast instead of a request.
		assertEquals("请完整填写您的相关信息.", ShadowToast.getTextOfLatestToast());
		field(root(add), "培训单位").setText("某培训中心");
		field(root(add), "课程名称").setText("项目管理");
		pickDate(root(add), "开始日期", 2017, 3, 1);
		pickDate(root(add), "结束日期", 2017, 3, 5);
		root(add).findViewById(R.id.action_1).performClick();
		await(add::isFinishing);
		assertEquals("项目管理", record("training", 0).getString("className"));
		result(edit, addRequest, add);
		await(() -> text(root(edit), "项目管理") != null);
		// The new record appears in the editor with its end date formatted as yyyy/MM/dd.
		assertEquals("2017/03/05", field(root(edit), "结束日期").getText().toString());
	}

	@Test
	public void longPressDeletesARecord() throws Exception {
		SingleFragmentActivity edit = editor(preLogin(), 1);
		await(() -> text(root(edit), "南京大学") != null);
		((View) text(root(edit), "南京大学").getParent().getParent()).performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该操作不可逆,请谨慎操作!", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming removes the only education record from the server and then from the screen.
		assertEquals(0, server.data.getJSONObject("entry").getJSONObject("wangwu").getJSONArray("edu").size());
		await(() -> text(root(edit), "南京大学") == null);
	}

	@Test
	public void photoIsCroppedAndUploaded() throws Exception {
		// The upload path needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = File.createTempFile("pick", ".png");
		// A real 200×200 PNG, so the crop screen has an image it can decode.
		ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", picked);
		EmpEntryActivity home = preLogin();
		home.findViewById(R.id.emp_entry_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_choose_dialog_gallery).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ClipActivity clip = forResult(home);
		Intent clipRequest = request;
		// Lets the crop screen finish loading the image before its OK button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		clip.findViewById(com.talvoto.common.R.id.clip_ok).performClick();
		result(home, clipRequest, clip);
		// The candidate's photoUrl starts empty and is set once the upload ends.
		await(() -> !candidate().getString("photoUrl").isEmpty());
		// the camera's picture goes to the crop as well
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		home.findViewById(R.id.emp_entry_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_choose_dialog_photograph).performClick();
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns no data, so the crop is expected to be fed the file at
		// PHOTO_FILE_NAME under external storage.
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		File shot = new File(Environment.getExternalStorageDirectory(), EmpEntryActivity.PHOTO_FILE_NAME);
		assertEquals(shot.getPath(), shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("path"));
	}

	/** The media scanner, which the platform asks for a content URI when a file URI goes to the camera. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void annexIsUploadedAndDownloaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File doc = File.createTempFile("resume", ".txt");
		Files.write(doc.toPath(), "简历内容".getBytes(StandardCharsets.UTF_8));
		SingleFragmentActivity edit = editor(preLogin(), 0);
		await(() -> text(root(edit), "籍贯 :") != null);
		// This back press changes nothing, so the editor stays open for the annex row tap.
		edit.onBackPressed();
		((View) text(root(edit), "附件信息").getParent()).performClick();
		AddModelActivity add = forResult(edit);
		Intent addRequest = request;
		field(root(add), "附件名").setText("简历");
		field(root(add), "上传附件").performClick();
		Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
		// The chosen document is handed back as if picked from a file chooser.
		shadowOf(add).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
		root(add).findViewById(R.id.action_1).performClick();
		await(add::isFinishing);
		result(edit, addRequest, add);
		await(() -> text(root(edit), "简历") != null);
		field(root(edit), "上传附件").performClick();
		// Waits for the first download toast, then requires it to be the success message.
		await(() -> ShadowToast.getTextOfLatestToast().startsWith("下载"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载成功"));
		// The download lands under com.selsalin/download with the uploaded file's name, and its
		// bytes must match.
		File saved = new File(Environment.getExternalStorageDirectory(), "com.selsalin/download/" + doc.getName());
		assertEquals("简历内容", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void onlyChangedFieldsAreSent() throws Exception {
		List<Map<String, String>> sent = new ArrayList<Map<String, String>>();
		// Replaces the save handler so every request's parameters are recorded and answered with
		// success.
		server.open("mobilePersonnel/saveRecruitInfo/", r -> {
			sent.add(r.params);
			return HrServer.ok(null);
		});
		SingleFragmentActivity edit = editor(preLogin(), 1);
		await(() -> text(root(edit), "南京大学") != null);
		View row = (View) text(root(edit), "教育经历").getParent();
		edit.onBackPressed(); // nothing changed: nothing is sent
		// Tapping the section row again before editing another field.
		row.performClick();
		field(root(edit), "专业").setText("软件工程");
		edit.onBackPressed();
		await(() -> sent.size() > 0);
		// TreeMap sorts the keys so the string is stable; only the record id and the changed major
		// are sent.
		assertEquals("{eduId=1, major=软件工程}", new TreeMap<String, String>(sent.get(0)).toString());
	}

	@Test
	public void aSkillEditWithoutNetworkIsToldOf() throws Exception {
		// Seeds one skill record so the skill tab opens an editor rather than the add screen.
		server.data.getJSONObject("entry").getJSONObject("wangwu").put("skill", JSON.parseArray("[{skillId: 1, skills: '驾驶', level: 131, levelName: '熟练'}]"));
		SingleFragmentActivity edit = editor(preLogin(), 4);
		await(() -> text(root(edit), "技能 :") != null);
		field(root(edit), "技能").setText("游泳");
		// A null active network makes the app see no connection when saving.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		edit.onBackPressed();
		assertEquals("修改失败,请检查网络.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startDateMustNotBeAfterEndDate() throws Exception {
		SingleFragmentActivity edit = editor(preLogin(), 1);
		await(() -> text(root(edit), "南京大学") != null);
		View row = (View) text(root(edit), "教育经历").getParent();
		// A start date after the record's end date is refused with a toast on back press.
		pickDate(root(edit), "开始日期", 2017, 1, 1);
		edit.onBackPressed();
		assertEquals("开始日期不可晚于结束日期.", ShadowToast.getTextOfLatestToast());
		row.performClick();
		pickDate(root(edit), "开始日期", 2012, 9, 3);
		edit.onBackPressed();
		// Waits until the stored start date differs from the seeded one, then checks the new day.
		await(() -> record("edu", 0).getLongValue("startDate") != 1346500800L);
		assertEquals("2012/09/03", new SimpleDateFormat("yyyy/MM/dd").format(record("edu", 0).getLongValue("startDate") * 1000));
	}

	@Test
	public void requiredFieldStopsTheSaveAndIdCardIsCapped() throws Exception {
		SingleFragmentActivity edit = editor(preLogin(), 0);
		await(() -> text(root(edit), "姓名 :") != null);
		EditText id = field(root(edit), "证件号码");
		id.setText("3201021994052000151234");
		// The ID field keeps only 18 characters: 22 typed, the first 18 kept.
		assertEquals("320102199405200015", id.getText().toString());
		EditText name = field(root(edit), "姓名");
		name.setText("");
		edit.onBackPressed();
		// An empty required name stops the save with a toast and a field error, and the server
		// keeps the old name.
		assertEquals("修改失败,请完整填写您的相关信息.", ShadowToast.getTextOfLatestToast());
		assertEquals("此项为必填项.", name.getError().toString());
		assertEquals("王五", record("baseinfo", 0).getString("chnName"));
	}

	@Test
	public void fullFormsFromStatusThree() throws Exception {
		// At status 3 the home shows seven tabs and, with base info cleared, the editor opens the
		// full add form with the bank-card row.
		candidate().put("userStatus", 3);
		server.data.getJSONObject("entry").getJSONObject("wangwu").getJSONArray("baseinfo").clear();
		EmpEntryActivity home = preLogin();
		assertEquals(7, ((RadioGroup) home.findViewById(R.id.emp_entry_tabcontainer)).getChildCount());
		SingleFragmentActivity edit = editor(home, 0);
		AddModelActivity add = forResult(edit);
		assertNotNull(text(root(add), "添加基本信息"));
		assertNotNull(text(root(add), "银行卡卡号 :"));
	}
}
