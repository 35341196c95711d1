/*
 * Shows one employee's basic profile: name, position, email, phones and head photo. doHandler
 * fetches the data through one of two endpoints, and the callback's result passes to
 * doEmpInformation, which fills the views. Tapping a text field copies it. The edit icon opens
 * BaseUpdateActivity in base-info mode. onActivityResult runs a pick-then-crop flow: a gallery
 * result is sent to ClipActivity, and the cropped path is shown in the head view.
 */
package com.selsalin.iEmployee.emp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.help.model.ActivityHelperOpt;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.talvoto.tools.clipphoto.ClipActivity;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.po.UserInfoPo;
import com.selsalin.bas.sys.UserFactory;
import com.selsalin.iEmployee.emp.activity.BaseUpdateActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 个人基本信息
 */
public class BaseInfoFragment extends BFragment {
	private ImageView ivHead, ivEdit;
	private TextView tvName;

	private TextView tvTelphone;

	private TextView tvMobile;

	private TextView tvPostion;

	private TextView tvEmail;

	/**
	 * PHOTOZOOM is the request code for a gallery pick; IMAGE_COMPLETE is the code for the
	 * ClipActivity crop result.
	 */
	public static final int PHOTOZOOM = 1006; // 相册
	public static final int IMAGE_COMPLETE = 1007; // 裁剪
	private DisplayImageOptions options;
	/**
	 * Holds the local file path of the latest cropped image.
	 */
	String temppath;
	/**
	 * True when no emp_id was given, meaning the signed-in user's own profile; it selects the
	 * endpoint and the photo URL handling.
	 */
	private boolean isSelf = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_emp_baseinfo, container, false);
	}

	@Override
	protected void doView() {
		ivHead = (ImageView) findViewById(R.id.head);
		tvName = (TextView) findViewById(R.id.name);
		tvEmail = (TextView) findViewById(R.id.email);
		tvPostion = (TextView) findViewById(R.id.position);
		tvTelphone = (TextView) findViewById(R.id.telphone);
		tvMobile = (TextView) findViewById(R.id.mobile);
		ivEdit = (ImageView) findViewById(R.id.edit);
	}

	@Override
	protected void doHandler() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Both an empty URI and a failed load show default_head.
		options = builder.cacheInMemory(true).cacheOnDisc(true).showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).build();
		String empId = $bundle.getString("emp_id");
		String url = "getSelEmp";
		JSONObject object = null;
		// For example, an absent emp_id gives isSelf true and posts to "getSelEmp" with a null
		// body. An emp_id gives {"emp_id": id} posted to "getEmp".
		isSelf = ObjectUtil.isEmpty(empId);
		if (!isSelf) {
			object = new JSONObject();
			object.put("emp_id", empId);
			url = "getEmp";
			ivHead.setClickable(false);
		}

		HttpHelper.postMVC(url, object, getEmpCallback, $context);
	}

	private void doEmpInformation(JSONObject object) {
		UserInfoPo po = UserFactory.getUser();
		tvEmail.setText(object.getString("email"));
		tvPostion.setText(
				object.getString("dept") + "  " + (po == null ? "" : (po.getPostName() == null ? "" : po.getPostName())));
		tvName.setText(object.getString("emp_name") + "  " + object.getString("eng_name"));
		tvTelphone.setText(object.getString("telephone"));
		tvMobile.setText(object.getString("mobile"));
		// Only the telephone row is hidden when empty; the mobile row stays visible.
		if (ObjectUtil.isEmpty(object.getString("telephone"))) {
			tvTelphone.setVisibility(View.GONE);
		}
		if (!ObjectUtil.isEmpty(object.getString("photo_url"))) {
			if (isSelf) {
				// For the own profile the photo path is taken as relative and prefixed with the
				// configured base path. For another employee it is used as returned.
				object.put("photo_url", HttpHelper.getHttpConfig($context).getBasePath() + object.getString("photo_url"));
			}
			$imageLoader.displayImage(object.getString("photo_url"), ivHead, options, null);
		}
	}

	// 获取员工信息
	MvcCallback getEmpCallback = new MvcCallback() {

		@Override
		public void onSuccess(Object object, JSONObject result) {
			// Serializing and re-parsing turns the untyped result object into a JSONObject for
			// field access.
			JSONObject o = JSONObject.parseObject(JSONObject.toJSONString(object));
			doEmpInformation(o);
		}

		@Override
		public void onNoNetworkAccess() {

		}

		@Override
		public void onFailure(String msg, int status) {

		}
	};

	@Override
	protected void doListener() {

		tvEmail.setOnClickListener(textViewClick);
		tvTelphone.setOnClickListener(textViewClick);
		tvMobile.setOnClickListener(textViewClick);
		ivHead.setOnClickListener(imageviewClick);
		ivEdit.setOnClickListener(imageviewClick);
	}

	View.OnClickListener imageviewClick = new View.OnClickListener() {
		JSONObject object;

		@Override
		public void onClick(View v) {
			// Taps on the head image return at once, so only the edit icon opens the update
			// screen.
			if (v == ivHead) {
				return;
			}
			// The edit icon's tag is serialized as the "data" extra, and the update screen is
			// opened with the base-info type.
			object = (JSONObject) v.getTag();
			final ActivityHelperOpt opt = new ActivityHelperOpt();

			opt.setTitle($res.getString(R.string.personal_information) + "-" + $res.getString(R.string.modify));

			startActivity(BaseUpdateActivity.class, new OnIntentListener() {
				@Override
				public void doCreate(Intent intent) {
					intent.putExtra("data", JSON.toJSONString(object));
					intent.putExtra("type", BaseUpdateActivity.KEY_BASE_INFO);
				}
			}, opt);
		}
	};

	/**
	 * TextView的点击事件
	 */
	View.OnClickListener textViewClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Copies the tapped field's visible text to the clipboard and confirms it with a
			// toast.
			String text = ((TextView) v).getText().toString();
			DeviceHelper.copyToClipboard($context, text);
			ToastHelper.show($context, text + "已复制.");
		}
	};

	Runnable uploadImg = new Runnable() {

		@Override
		public void run() {

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, and in that case the super call is skipped as
		// well.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			// 如果是直接从相册获取
			case PHOTOZOOM:
				if (data == null) {
					return;
				}
				Uri uri = data.getData();
				// The path is looked up first from the result intent and then, if that fails, from
				// its URI. If both fail, a toast is shown and no crop starts.
				String path = DeviceHelper.getImagePath($context, data);
				if (path == null) {
					path = DeviceHelper.getImagePath($context, uri);
				}
				if (path == null) {
					ToastHelper.show($context, "无法获取图片路径.");
					return;
				}
				Intent newIntent = new Intent($context, ClipActivity.class);
				newIntent.putExtra("path", path);
				startActivityForResult(newIntent, IMAGE_COMPLETE);
				break;
			// 取得裁剪后的图片
			case IMAGE_COMPLETE:
				// The crop activity returns the cropped file's path in the "path" extra.
				temppath = data.getStringExtra("path");
				$imageLoader.displayImage("file://" + temppath, ivHead, options, null);
				// uploadImg is posted to a Handler on the current thread's looper, so it runs
				// after this callback returns.
				new Handler().post(uploadImg);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

}
