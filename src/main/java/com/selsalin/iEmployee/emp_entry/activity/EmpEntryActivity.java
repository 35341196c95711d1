/*
 * Shows the signed-in employee's entry profile and lets them edit it, replace the avatar and
 * submit it to HR. doHandler reads stored entry JSON, fills name, email and avatar, then builds
 * one radio-button tab and one pager fragment per Model; the tab set depends on userStatus. Tabs
 * and pager stay in sync both ways, and each page's measured height is cached in indexKeyMap and
 * applied to the pager on selection. The edit icon opens SingleFragmentActivity for the current
 * tab's key; on return, the listed fragments reload and their cached heights are cleared. The
 * avatar flow goes from gallery or camera to ClipActivity, then display and upload, and
 * onActivityResult dispatches it by the four request codes.
 */
package com.selsalin.iEmployee.emp_entry.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.CustomFragmentActivity;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.AnimationHelper;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.help.DialogHelper;
import com.talvoto.common.help.SharedPreferencesHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.talvoto.common.widget.ViewPagerScrollView;
import com.talvoto.tools.clipphoto.ClipActivity;
import com.selsalin.R;
import com.selsalin.bas.expand.CircleBitmapDisplayer;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.iEmployee.emp_entry.adapter.ViewPageFragmentAdapter;
import com.selsalin.iEmployee.emp_entry.constant.EmpEntryConstant;
import com.selsalin.iEmployee.emp_entry.fragment.AbilitySkillFragment;
import com.selsalin.iEmployee.emp_entry.fragment.BaseInfoListFragment;
import com.selsalin.iEmployee.emp_entry.fragment.BaseInformationFragment;
import com.selsalin.iEmployee.emp_entry.fragment.ContractInfoFragment;
import com.selsalin.iEmployee.emp_entry.fragment.EducationBackgroudFragment;
import com.selsalin.iEmployee.emp_entry.fragment.EmergencyContactFragment;
import com.selsalin.iEmployee.emp_entry.fragment.EmploymentInfoFragment;
import com.selsalin.iEmployee.emp_entry.fragment.FamilyBackgroundFragment;
import com.selsalin.iEmployee.emp_entry.fragment.TrainingExperienceFragment;
import com.selsalin.iEmployee.emp_entry.fragment.UploadAnnexFragment;
import com.selsalin.iEmployee.emp_entry.fragment.WorkExperienceFragment;
import com.renvitix.ad.base.widget.UploadDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EmpEntryActivity extends CustomFragmentActivity {
	/**
	 * Request codes for the four startActivityForResult flows; onActivityResult tells them apart
	 * only by these values, so they must stay distinct.
	 */
	public static final int EDIT_CODE = 1002;

	public static final int IMAGE_COMPLETE = 1001;

	public static final int PHOTOZOOM = 1000;

	/* 用来标识请求照相功能的activity */
	public static final int PHOTO_REQUEST_CAMERA = 1003;

	/**
	 * The camera writes here in dialogButtonClick, and the PHOTO_REQUEST_CAMERA result reads the
	 * same file from the external storage root.
	 */
	public static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	// UI
	ImageView ivBack, ivEdit, ivHead, ivNotice;

	TextView tvName, tvEmail;

	HorizontalScrollView hsvScroll;

	ViewPagerScrollView vpScroll;

	RadioGroup rgTabcontainer;

	ViewPager vpPanelcontainer;

	// bundle
	private int currentIndex = 0;

	// map
	Map<String, BFragment> map = new LinkedHashMap<String, BFragment>();

	/**
	 * Pairs a tab key with that page's cached pixel height.
	 */
	private class KeyHeightModel {
		public String key;

		/**
		 * -1 means not measured yet; onPageSelected measures on first selection, and an EDIT_CODE
		 * result resets it to -1.
		 */
		public int height = -1;

		public KeyHeightModel(String key) {
			this.key = key;
		}
	}

	/**
	 * Maps a tab index to its key and cached height, filled in the same order as models, so index
	 * i here is tab i and pager page i.
	 */
	Map<Integer, KeyHeightModel> indexKeyMap = new LinkedHashMap<Integer, KeyHeightModel>();

	/**
	 * One tab: a visible title and the key that picks the fragment class and is passed to the edit
	 * screen.
	 */
	private class Model {
		public String title;

		private String key;

		public Model(String title, String key) {
			this.title = title;
			this.key = key;
		}

		public String getTitle() {
			return title;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * Stays null when no entry data is stored; imageViewClick checks this before reading
	 * models[currentIndex].
	 */
	Model[] models = null;

	// image load options
	DisplayImageOptions options;

	/**
	 * doView must run first, because doListener and doHandler both use the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.doView();
		this.doListener();
		this.doHandler();
	}

	protected void doView() {
		setContentView(R.layout.activity_emp_entry);

		// UI
		ivBack = (ImageView) this.findViewById(R.id.emp_entry_back);
		ivEdit = (ImageView) this.findViewById(R.id.emp_entry_edit);
		ivHead = (ImageView) this.findViewById(R.id.emp_entry_head);
		ivNotice = (ImageView) this.findViewById(R.id.emp_entry_notice);

		tvName = (TextView) this.findViewById(R.id.emp_entry_name);
		tvEmail = (TextView) this.findViewById(R.id.emp_entry_email);

		hsvScroll = (HorizontalScrollView) this.findViewById(R.id.emp_entry_scroll);

		vpScroll = (ViewPagerScrollView) this.findViewById(R.id.emp_entry_vpscroll);

		rgTabcontainer = (RadioGroup) this.findViewById(R.id.emp_entry_tabcontainer);

		vpPanelcontainer = (ViewPager) this.findViewById(R.id.emp_entry_panelcontainer);
	}

	/**
	 * Parsed entry data; null when nothing is stored, and the HR submit handler then treats the
	 * status as -1.
	 */
	JSONObject data;

	/**
	 * Does everything only when stored JSON is non-empty; otherwise no tabs, fragments or adapter
	 * are created and the header stays blank.
	 */
	@SuppressLint("InflateParams")
	protected void doHandler() {

		// Avatar options: memory and disk cache, circular display, and a default circle image when
		// loading fails.
		options = $builder.cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).showImageOnFail(R.drawable.default_head_circle).build();

		String json = (String) SharedPreferencesHelper.getParam($context, "_key_user_per_entry_data", "");

		if (json.length() != 0) {
			data = JSON.parseObject(json);
			tvName.setText(data.getString("userName"));// 姓名
			tvEmail.setText(data.getString("email"));// 邮箱

			// A stored photoUrl is relative; it is prefixed with the HTTP config's base path, and
			// nothing is loaded when it is empty.
			String url = data.getString("photoUrl");
			if (ObjectUtil.isEmpty(url) == false) {
				url = HttpHelper.getHttpConfig($context).getBasePath() + url;// url保存的头像地址

				$imageLoader.displayImage(url, ivHead, options, null);
			}

			ivBack.setVisibility(View.GONE);

			/* 获取显示notice图标的值,若为true,显示图标,否则不显示 */
			Boolean isNoti = (Boolean) SharedPreferencesHelper.getParam($context, "_key_system_notication", true);
			// The notice icon blinks only when the notification preference (default true) is on
			// and userStatus is 0 or 3; otherwise it is hidden.
			if (isNoti == true && (data.getInteger("userStatus") == 0 || data.getInteger("userStatus") == 3)) {
				Animation animation = AnimationHelper.twinkle(500);
				ivNotice.setAnimation(animation);
			} else {
				ivNotice.setVisibility(View.GONE);
			}

			// Status below 3 gets five tabs; 3 or above adds emergency contact and family for
			// seven, e.g. status 3 shows seven tabs.
			if (data.getInteger("userStatus") < 3) {

				models = new Model[] { new Model("基本信息", "baseinfo"), new Model("教育经历", "edu"), new Model("工作经历", "workexp"), new Model("培训经历", "training"), new Model("语言&技能", "a_s") };
			} else {

				models = new Model[] { new Model("基本信息", "baseinfo"), new Model("教育经历", "edu"), new Model("紧急联系人", "emergency"), new Model("工作经历", "workexp"), new Model("家庭关系", "family"), new Model("培训经历", "training"), new Model("语言&技能", "a_s") };
			}

			// show radio buttons to filter.
			for (int i = 0, len = models.length; i < len; i++) {
				// Inflated with no parent; the radio group's own layout params apply once it is
				// added.
				RadioButton rb = (RadioButton) $li.inflate(R.layout.radiobutton_emp_entry, null);
				rb.setText(models[i].getTitle());
				// The button id is its index, so containerCheckedChange can pass checkedId
				// straight to setCurrentItem.
				rb.setId(i);
				rgTabcontainer.addView(rb);
			}

			// show fragments.
			for (int i = 0, len = models.length; i < len; i++) {
				String key = models[i].key;

				BFragment fragment = null;

				if ("baseinfo".equals(key)) {
					fragment = new BaseInformationFragment();
				} else if ("e_i".equals(key)) {
					fragment = new EmploymentInfoFragment();
				} else if ("c_i".equals(key)) {
					fragment = new ContractInfoFragment();
				} else if ("edu".equals(key)) {
					fragment = new EducationBackgroudFragment();
				} else if ("emergency".equals(key)) {
					fragment = new EmergencyContactFragment();
				} else if ("workexp".equals(key)) {
					fragment = new WorkExperienceFragment();
				} else if ("training".equals(key)) {
					fragment = new TrainingExperienceFragment();
				} else if ("family".equals(key)) {
					fragment = new FamilyBackgroundFragment();
				} else if ("a_s".equals(key)) {
					fragment = new AbilitySkillFragment();
				} else if ("files".equals(key)) {
					fragment = new UploadAnnexFragment();
				}

				// Each fragment starts in EmpEntryConstant.VIEW state and receives its key.
				Bundle b = new Bundle();
				b.putInt("_key_state", EmpEntryConstant.VIEW);
				b.putString("key", key);
				fragment.setArguments(b);
				// map is a LinkedHashMap, so map.values() keeps the models order and page i
				// matches tab i.
				map.put(key, fragment);

				indexKeyMap.put(i, new KeyHeightModel(key));
			}

			List<BFragment> list = new LinkedList<BFragment>(map.values());
			ViewPageFragmentAdapter adapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), list);
			this.vpPanelcontainer.setAdapter(adapter);

			// A limit equal to the page count keeps every page attached, so onPageSelected can
			// read any child's measured height.
			this.vpPanelcontainer.setOffscreenPageLimit(map.size());

			// currentIndex is 0 here, so the first tab is checked.
			rgTabcontainer.check(currentIndex);
		}
	}

	/**
	 * Routes all four header icons to one listener that compares the clicked view by identity.
	 */
	protected void doListener() {
		this.ivBack.setOnClickListener(imageViewClick);
		this.ivEdit.setOnClickListener(imageViewClick);
		this.ivHead.setOnClickListener(imageViewClick);
		this.ivNotice.setOnClickListener(imageViewClick);

		rgTabcontainer.setOnCheckedChangeListener(containerCheckedChange);

		vpPanelcontainer.setOnPageChangeListener(containerPageChange);

	}

	View.OnClickListener imageViewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == ivBack) {
				onBackPressed();
			} else if (v == ivEdit) {
				Intent intent = new Intent();
				intent.setClass($context, SingleFragmentActivity.class);
				intent.putExtra("__bgcolor_", EmpEntryActivity.this.getBgColor());
				intent.putExtra("__title_", $res.getString(R.string.personal_information));

				// Tells the edit screen which section to open, using the tab selected last.
				if (models != null && models.length > 0) {
					intent.putExtra("default_open_key", models[currentIndex].getKey());
				}

				intent.putExtra("__classname_", BaseInfoListFragment.class.getName());

				// Returns through the EDIT_CODE branch, which reloads the edited sections.
				EmpEntryActivity.this.startActivityForResult(intent, EDIT_CODE);
			}

			else if (v == ivHead) {
				showChooseDialog();
			}

			else if (v == ivNotice) {

				String notice = "1、本人保证：以上所填资料完整、属实，若有任何虚假部分，本人愿意接受解职处罚。\n" + "2、本人知晓：依据公司相关规定，如上述信息中有任何变更时，本人有义务于第一时间提交“个人信息变更通知书”以通报公司做相应的更新。\n"
						+ "3、初次填写资料的用户，请认真填写，保证所填信息无误后，最后提交给HR。";

				// The first button does nothing beyond closing; the second submits to HR.
				DialogHelper.show($context, "公告信息", notice, new Object[][] { { "恩,知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					} } },

				{ "提交HR", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONObject params = new JSONObject();
						// Status 0 submits type 1 and status 3 submits type 2. Any other status,
						// or no stored entry data, sends no request.
						int type = -1;

						// Maps status to request type: 0 becomes 1, 3 becomes 2, anything else
						// stays -1 and sends nothing.
						int status = data == null ? -1 : data.getInteger("userStatus");

						if (status == 0) {
							type = 1;
						} else if (status == 3) {
							type = 2;
						}

						if (type != -1) {
							params.put("type", type);
							// Only success changes the UI, stopping the blink and hiding the icon;
							// failure and no network leave it as is.
							HttpHelper.postMvc("mobilePersonnel/changeUserStatus", params, new MvcCallback() {

								@Override
								public void onSuccess(Object tagObject, JSONObject jsonObject) {
									ivNotice.clearAnimation();
									ivNotice.setVisibility(View.GONE);
									ToastHelper.show($context, "已提交.");
								}

								@Override
								public void onNoNetworkAccess() {
								}

								@Override
								public void onFailure(String info, int type) {
								}

							}, $context, null);
						}
					}

				} } });
			}
		}
	};

	/**
	 * Tab to page; the page change then calls back into setTab through onPageSelected.
	 */
	RadioGroup.OnCheckedChangeListener containerCheckedChange = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			vpPanelcontainer.setCurrentItem(checkedId);
		}
	};

	ViewPager.OnPageChangeListener containerPageChange = new ViewPager.OnPageChangeListener() {

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Records currentIndex and scrolls the tab strip before the pager is resized.
			setTab(index);

			if (indexKeyMap.containsKey(index) == true) {
				KeyHeightModel model = indexKeyMap.get(index);
				// Measured once per page and cached, so later selections reuse the height without
				// remeasuring.
				if (model.height == -1) {// measure.
					View view = vpPanelcontainer.getChildAt(index);
					model.height = view.getMeasuredHeight();
				}

				// Casts to FrameLayout.LayoutParams, so the pager's parent in the layout must be a
				// FrameLayout.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) vpPanelcontainer.getLayoutParams();
				layoutParams.height = model.height;
				vpPanelcontainer.setLayoutParams(layoutParams);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, but super.onActivityResult is still called at
		// the end.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// 启动裁剪程序Activity
			case PHOTOZOOM: {
				if (data == null) {
					return;
				}

				Uri uri = data.getData();

				// Tries the path from the Intent first, then from its data Uri; if both are null,
				// the user gets a toast and cropping is skipped.
				String imagePath = DeviceHelper.getImagePath($context, data);
				if (imagePath == null) {
					imagePath = DeviceHelper.getImagePath($context, uri);
				}

				if (imagePath == null) {
					ToastHelper.show($context, "无法获取图片路径.");
					return;
				}

				Intent intent = new Intent($context, ClipActivity.class);
				intent.putExtra("path", imagePath);

				startActivityForResult(intent, IMAGE_COMPLETE);
				break;
			}

			// 裁剪完成
			case IMAGE_COMPLETE:
				/*
				 * 拿到剪切数据
				 */
				temppath = data.getStringExtra("path");
				// The cropped file is shown at once from local storage, before any upload.
				$imageLoader.displayImage("file://" + temppath, ivHead, options, null);
				// Posting defers uploadImg until after onActivityResult returns; it reads
				// temppath, which was set just above.
				Handler handler = new Handler();
				handler.post(uploadImg);

				break;


			case EDIT_CODE://修改个人信息的返回
				if (data == null) {
					return;
				}

				Bundle bundle = data.getExtras();

				if (bundle != null) {
					// openedFragment is a JSON array of section keys that the edit screen opened.
					List<String> openedFragments = JSON.parseArray(bundle.getString("openedFragment"), String.class);
					for (String key : openedFragments) {

						if (map.containsKey(key) == true) {
							BFragment fragment = map.get(key);
							fragment.fireListener("fragment_reload_page");
						}

						// Finds the tab holding this key and marks its height stale, so the next
						// selection of that page remeasures it.
						for (Integer index : indexKeyMap.keySet()) {
							KeyHeightModel model = indexKeyMap.get(index);

							if (model == null) {
								continue;
							}

							if (key.equals(model.key)) {
								model.height = -1;
								indexKeyMap.put(index, model);
								break;
							}
						}
					}
				}
				break;



			// 调用照相机返回图片文件
			case PHOTO_REQUEST_CAMERA:
				if (DeviceHelper.hasSdcard()) {
					// The same path the camera intent was told to write to, so the crop reads the
					// captured photo.
					File tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);

					Intent intent = new Intent($context, ClipActivity.class);
					intent.putExtra("path", tempFile.getAbsolutePath());

					startActivityForResult(intent, IMAGE_COMPLETE);
				} else {
					ToastHelper.show($context, "未找到存储卡，无法存储照片!");
				}

				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Written by the IMAGE_COMPLETE branch and read by uploadImg.
	 */
	String temppath;

	Runnable uploadImg = new Runnable() {

		@Override
		public void run() {
			// Every callback is empty, so upload success or failure changes nothing on screen.
			HttpHelper.upload("mobilePersonnel/uploadPreUserPhotoFile", temppath, new MvcCallback() {

				@Override
				public void onSuccess(Object tagObject, JSONObject jsonObject) {

				}

				@Override
				public void onNoNetworkAccess() {
				}

				@Override
				public void onFailure(String info, int type) {
				}
			}, $context, null);
		}
	};

	/**
	 * Decodes the file at the given path into a Bitmap; returns null when opening or reading
	 * fails.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		try (FileInputStream fis = new FileInputStream(url)) {
			return BitmapFactory.decodeStream(fis);

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Created lazily on first use, then reused, so its button listeners are attached only once.
	 */
	UploadDialog chooseDialog = null;

	// 显示头像选项
	private void showChooseDialog() {

		if (chooseDialog == null) {
			chooseDialog = new UploadDialog($context);

			Button gallery = chooseDialog.getGallery();
			Button photograph = chooseDialog.getPhotograph();

			gallery.setOnClickListener(dialogButtonClick);
			photograph.setOnClickListener(dialogButtonClick);
		}

		chooseDialog.show();
	}

	View.OnClickListener dialogButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo_choose_dialog_gallery:
				Intent galleryIntent = new Intent(Intent.ACTION_PICK);
				galleryIntent.setType("image/*");
				startActivityForResult(galleryIntent, PHOTOZOOM);
				break;

			case R.id.photo_choose_dialog_photograph:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// action
				// is
				// capture

				if (DeviceHelper.hasSdcard()) {
					// The output file is set only when storage exists; the PHOTO_REQUEST_CAMERA
					// result checks storage again before cropping.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
				}

				startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

				break;
			default:
				break;
			}

			// The dialog is dismissed after either choice.
			if (chooseDialog != null) {
				chooseDialog.dismiss();
			}
		}
	};

	/**
	 * The radio button at child index equals the page index, because tabs were added in models
	 * order.
	 */
	private void setTab(int index) {
		currentIndex = index;

		RadioButton rb = (RadioButton) rgTabcontainer.getChildAt(index);
		rb.setChecked(true);

		int tabLeft = rb.getLeft();
		int tabWidth = rb.getMeasuredWidth();

		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Stays at 0 while the tab's right edge fits the screen; e.g. with screen 1080, left 900
		// and width 240, 1140 > 1080 gives x = 900.
		int x = (tabLeft + tabWidth) <= screenWidth ? 0 : (tabLeft + tabWidth) - tabWidth;

		hsvScroll.smoothScrollTo(x, 0);
	}

}
