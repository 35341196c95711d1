/*
 * Turns the BaseInformationFragment form into an attachment entry with a file name field and an
 * "upload" field bound to fileUrl2. Before the base class lays out loaded rows, each row's fileUrl
 * is copied into fileUrl2, so the upload field starts with the stored value. On
 * "fragment_add_save" the submitted fileUrl2 path becomes a File and is posted to
 * mobilePersonnel/saveRecruitInfo/files. Success finishes the activity with RESULT_OK; a failure
 * shows the size-limit toast.
 */
package com.selsalin.iEmployee.emp_entry.fragment;

import android.app.Activity;
import android.widget.TableLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.bas.help.HttpHelper;

import java.io.File;

public class UploadAnnexFragment extends BaseInformationFragment {

	@Override
	protected void doLayout4Container(final JSONArray array) {

		// array must not be null. An empty array skips the copy loop.
		int len = array.size();

		// 将 fileUrl 复制到上传组件对应的 fileUrl2 字段
		for (int i = 0; i < len; i++) {
			JSONObject json = array.getJSONObject(i);
			json.put("fileUrl2", json.getString("fileUrl"));
		}

		super.doLayout4Container(array);
	}

	@Override
	protected void doListener() {
		super.doListener();
		
		// fragment_update_save, which BaseInfoListFragment fires when a section collapses, gets an
		// empty handler here, so this handler submits nothing.
		addListener("fragment_update_save", new BFragment.Listener() {
			@Override
			public void doHandler() {
			}
		});

		addListener("fragment_add_save", new BFragment.Listener() {
			@Override
			public void doHandler() {
				doSaveOrUpdateHandler(new SaveOrUpdateCallback() {
					
					@Override
					public void doHandler(TableLayout block, JSONObject json, JSONObject submitJSON) {
						// A non-empty path is replaced by a java.io.File before posting; a missing
						// or empty value is left as it is.
						if (!ObjectUtil.isEmpty(submitJSON.get("fileUrl2"))) {
							submitJSON.put("fileUrl2", new File(submitJSON.getString("fileUrl2")));
						}

						HttpHelper.postMvc("mobilePersonnel/saveRecruitInfo/files", submitJSON, new MvcCallback() {

							@Override
							public void onSuccess(Object object, JSONObject result) {
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}

							@Override
							public void onNoNetworkAccess() {
							}

							@Override
							public void onFailure(String msg, int status) {
								ToastHelper.show($context, "请保证附件小于 2M.");
							}
						}, $context, null);
					}
				});
			}
		});
	}

	@Override
	protected void doModelArray() {
		modelArray = new Model[][] { new Model[] {

				new Model("fileName", "附件名", "请填写", "text"),
				new Model("fileUrl2", "上传附件", null, "upload", null, "选择 2M 以下文件")

		}
		};
	}
	
	@Override
	protected String[] getNotInvolvedFileds() {
		return new String[]{"perBaseId"};
	}

	@Override
	protected String getIdKey() {
		return "fileid";
	}

	@Override
	protected String getOptTitle() {
		return "附件信息";
	}
}
