/*
 * Shows the list returned by the "getLeaveAnnouncement" request in a ListView. doHandler builds an
 * adapter over the empty adapterData list, attaches it, and then posts the request without a
 * dialog. On success the result is turned into a JSONArray, each object is appended to
 * adapterData, and the adapter is notified. Each row shows leaveName, span and info, with fixed
 * fallback text for empty values. No-network and failure callbacks do nothing, so the list stays
 * as it was.
 */
package com.selsalin.iEmployee.leave.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 法定节假日
 */
public class StatutoryHolidaysFragment extends BFragment {
	SimpleAdapter $adapter;
	ListView lvContainer;
	List<Map<String, Object>> adapterData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.empty_listview, container, false);
	}

	@Override
	protected void doView() {
		lvContainer = (ListView) findViewById(R.id.container_listview);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void doHandler() {
		adapterData = new ArrayList<>();
		// SimpleAdapter gets null from/to arrays, so all binding happens in this getView override,
		// which reuses rows through the ViewHolder kept in the tag.
		$adapter = new SimpleAdapter($context, adapterData, R.layout.item_org_organization, null, null) {
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = $li.inflate(R.layout.item_org_organization, null);
					holder.ivPhoto = (ImageView) convertView.findViewById(R.id.image);
					holder.tvPhotoText = (TextView) convertView.findViewById(R.id.image_text);
					holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
					holder.tvContent = (TextView) convertView.findViewById(R.id.content);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				Map<String, Object> m = adapterData.get(position);
				// An empty leaveName shows "其他" and an empty info shows "暂无内容."; span is cast
				// straight to String.
				holder.tvPhotoText.setText(ObjectUtil.isEmpty(m.get("leaveName")) ? "其他" : m.get("leaveName").toString());
				holder.tvTitle.setText((String) m.get("span"));
				holder.tvContent.setText(ObjectUtil.isEmpty(m.get("info")) ? "暂无内容." : m.get("info").toString());
				return convertView;
			}
		};

		lvContainer.setAdapter($adapter);
		doPostMvc();
	}

	public void doPostMvc() {
		HttpHelperOptModel opts = new HttpHelperOptModel();
		opts.setShowDialog(false);
		HttpHelper.postMVC3("getLeaveAnnouncement", null, new MvcCallback() {
			@Override
			public void onSuccess(Object object, JSONObject result) {
				// The untyped result is serialized and parsed again to get a JSONArray that
				// doLayoutData can index.
				doLayoutData(JSON.parseArray(JSON.toJSONString(object)));
			}

			@Override
			public void onNoNetworkAccess() {
			}

			@Override
			public void onFailure(String msg, int status) {
			}
		}, $context, opts);
	}

	/**
	 * Rows are appended to whatever adapterData already holds; the adapter is notified once after
	 * the loop.
	 */
	private void doLayoutData(JSONArray array) {
		int len = array.size();

		for (int i = 0; i < len; i++) {
			adapterData.add(array.getJSONObject(i));
		}

		$adapter.notifyDataSetChanged();
	}

	/**
	 * Caches the row's views so a recycled convertView skips the findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView ivPhoto;
		public TextView tvPhotoText, tvTitle, tvContent;
	}
}
