/*
 * Shows one list of quit records for the status key found under "__key_" in the fragment bundle.
 * doView finds the list view, and doHandler creates mQuitInfoList and AppAdapter and loads rows
 * from mobilePersonnel/findMobileDemissionInfo. doListener wires the row taps and registers a
 * QuitHistoryFragment callback whose key reloads the list. Key "1" rows carry a submit button and
 * open QuitApplyFragment for editing; other keys open QuitDetailInfoFragment. Delete and submit
 * remove the row locally instead of reloading, and submit and edit results call
 * QuitHistoryFragment.sendBroadcast.
 */
package com.selsalin.iEmployee.quit.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.DialogHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.help.model.ActivityHelperOpt;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.DateUtil;
import com.talvoto.common.widget.NoScrollListView;
import com.selsalin.R;
import com.selsalin.bas.activity.BaseSingleFragmentActivity;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.iEmployee.quit.model.QuitInfoModel;

import java.util.ArrayList;
import java.util.List;

public class QuitInfomationFragment extends BFragment {

	/**
	 * Request code for the edit screen opened on key "1"; onActivityResult acts only on results
	 * that carry it.
	 */
	private static final int CODE_REQUEST_UPDATE = 1003;
	
	/**
	 * Rows shown by AppAdapter. The list is created in doHandler, so doPost and the click handlers
	 * need doHandler to have run first. It is cleared by each doPost and trimmed in place by
	 * delete and submit.
	 */
	private List<QuitInfoModel> mQuitInfoList;
	private NoScrollListView mListView;
	private AppAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.empty_swipe_listview, container, false);
	}
	
	@Override
	protected void doView() {
		super.doView();
		
		mListView = (NoScrollListView) getView().findViewById(R.id.empty_swipe_listview);
		
	}

	@Override
	protected void doListener() {
		super.doListener();
		
		// The status key this fragment shows; the callback is registered under it here and passed
		// to delBroadcast in onDestroy.
		final String type = $bundle.getString("__key_");
		
		// The callback reloads with the key it is handed, which replaces the bundle key for that
		// request only.
		QuitHistoryFragment.addBroadcast(type, new QuitHistoryFragment.CustomBroadcast() {
			
			@Override
			public void onSend(String key) {
				doPost(key);
			}
		});
		
		
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The row object, not its position, is carried into the dialog and HTTP callbacks,
				// because the list can be reloaded while the dialog is open.
				final QuitInfoModel item = mQuitInfoList.get(position);
				DialogHelper.show(getActivity(), "删除", "该操作不可逆",
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HttpHelperOptModel opts=new HttpHelperOptModel();
								opts.setShowDialog(false);
								// The pressed row is removed only after the server confirms,
								// without fetching the list again.
								HttpHelper.postMvc("mobilePersonnel/delDemission/"+item.demissionId, null, new MvcCallback() {
									
									@Override
									public void onSuccess(Object object, JSONObject result) {
										ToastHelper.show(getActivity(), getResources().getString(R.string.handle_success));
										mQuitInfoList.remove(item);
										mAdapter.notifyDataSetChanged();
									}
									
									// No network and failure leave the row in place and show
									// nothing.
									@Override
									public void onNoNetworkAccess() {
									}
									
									@Override
									public void onFailure(String msg, int status) {
									}
								}, getActivity(),opts);
							}
						}, null);
				//返回true,防止监听器重复响应
				return true;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Holds the tapped row in a field so the OnIntentListener created below can read it;
			// each tap overwrites it.
			QuitInfoModel model;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				String title = null;
				model = mQuitInfoList.get(position);
				// Picks the screen title from the status key; keys other than 1, 2, 4 and 5 leave
				// it null.
				if ("1".equals(type)) {
					title = "修改";
				} else if ("2".equals(type)) {
					title = "进行中";
				} else if ("5".equals(type)) {
					title = "已批准";
				}else if ("4".equals(type)) {
					title = "未批准";
				}
				// Key "1" opens QuitApplyFragment for a result so that onActivityResult can
				// broadcast the change. Other keys open QuitDetailInfoFragment with no result and
				// pass the key on under "__key_".
				if ("1".equals(type)) {
					Intent intent=new Intent();
					intent.setClass(getActivity(), BaseSingleFragmentActivity.class);
					intent.putExtra("demissionId", model.getDemissionId());
					intent.putExtra("__classname_",QuitApplyFragment.class.getName());
					ActivityHelperOpt opt=new ActivityHelperOpt();
					opt.setTitle("修改");
					startActivityForResult(intent, CODE_REQUEST_UPDATE,opt);
				} else {
					ActivityHelperOpt opt=new ActivityHelperOpt();
					opt.setTitle(title);
					startActivity(BaseSingleFragmentActivity.class, new OnIntentListener() {
						@Override
						public void doCreate(Intent intent) {
							intent.putExtra("demissionId", model.getDemissionId());
							intent.putExtra("__key_",type);
							intent.putExtra("__classname_",QuitDetailInfoFragment.class.getName());
						}
					},opt);
				}
			}
		});
	}

	@Override
	protected void doHandler() {
		super.doHandler();
		
		// The list and adapter must exist before the first request, because doPost clears and
		// notifies through both.
		mQuitInfoList = new ArrayList<QuitInfoModel>();
		mAdapter = new AppAdapter();
		mListView.setAdapter(mAdapter);
		
		doPost();
	}
	
	public void doPost(){
		final String type = $bundle.getString("__key_");
		
		doPost(type);
	}
	
	public void doPost(String type){
		// Clearing and notifying before the request empties the view at once, so after a failure
		// or with no network the list stays empty.
		mQuitInfoList.clear();
		mAdapter.notifyDataSetChanged();
		
		JSONObject params = new JSONObject();
		// Key "2" asks for two statuses at once under prcessStas. Every other key is sent alone
		// under prcessStatus, e.g. key "4" gives {"prcessStatus":"4"}.
		if("2".equals(type)){
			params.put("prcessStas", "2,3");
		}else {
			params.put("prcessStatus", type);
		}
		
		HttpHelperOptModel opts=new HttpHelperOptModel();
		opts.setShowDialog(false);
		
		HttpHelper.postMvc("mobilePersonnel/findMobileDemissionInfo", params, 
				new MvcCallback() {
			
			@Override
			public void onSuccess(Object object, JSONObject result) {
				// The response's "data" field is read as a JSON array string, parsed into
				// QuitInfoModel rows and appended to the list cleared above.
				mQuitInfoList.addAll(JSONArray.parseArray(result.getString("data"), QuitInfoModel.class));
				
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onNoNetworkAccess() {
				
			}
			
			@Override
			public void onFailure(String msg, int status) {
				
			}
		},getActivity(),opts);
	}
	
	/**
	 * One listener is shared by every submit button; the row comes from the button tag that
	 * getView sets on key "1" rows.
	 */
	Button.OnClickListener submitClick = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			final QuitInfoModel item = (QuitInfoModel)v.getTag();
			HttpHelper.postMvc("mobilePersonnel/submitUpdate/" + item.demissionId, null,
					new MvcCallback() {
						
						@Override
						public void onSuccess(Object object, JSONObject result) {
							// Sends broadcast key "2", the same key onActivityResult sends when an
							// edit returns processStatus "2".
							QuitHistoryFragment.sendBroadcast("2");
							// Removed as an object: rows may have moved since the tap.
							mQuitInfoList.remove(item);
							mAdapter.notifyDataSetChanged();
						}
						
						@Override
						public void onNoNetworkAccess() {
							
						}
						
						@Override
						public void onFailure(String msg, int status) {
							
						}
					}, getActivity(), null);
		}
	};
	
	
	class AppAdapter extends BaseAdapter{
		/**
		 * Read once when the adapter is built. Because the key is fixed, every row uses one
		 * layout, so a recycled convertView already has the right layout and holder.
		 */
		String type = $bundle.getString("__key_");
		@Override
		public int getCount() {
			return mQuitInfoList.size();
		}

		@Override
		public QuitInfoModel getItem(int position) {
			return mQuitInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView==null){
				Integer layoutId=null;
				if ("1".equals(type)) {
					layoutId=R.layout.item_quit_information_unsubmit;
				}else {
					layoutId=R.layout.item_quit_information_submited;
				}
				convertView=View.inflate(getActivity().getApplicationContext(), layoutId, null);
				new ViewHolder(convertView);
			}
			
			// New and recycled views both carry a holder, since the ViewHolder constructor tags
			// its view.
			ViewHolder holder=(ViewHolder) convertView.getTag();
			QuitInfoModel item=getItem(position);
			
			if ("1".equals(type)) {
				// Key "1" rows record their position and tag the submit button with the row so
				// that submitClick can find it.
				item.location = position;
				holder.b_submit.setTag(item);
				holder.b_submit.setOnClickListener(submitClick);
				// Only keys 1 and 5 set the handle image; other keys keep what the layout defines.
				holder.iv_handle.setImageDrawable(getResources().getDrawable(R.drawable.edit_black_21));
			} else if("5".equals(type)) {
				holder.iv_handle.setImageDrawable(getResources().getDrawable(R.drawable.right_red));
			}
			
			if (holder.tv_approver != null) {
				holder.tv_approver.setText(item.approvalEmpName);
			}
			
			// Dates are treated as seconds and scaled to milliseconds for DateUtil.l2s, e.g.
			// 1500000000 becomes 1500000000000. A missing date sets null text so a recycled row
			// does not keep the previous row's date.
			if (item.demissionDate != null){
				holder.tv_createtime.setText(DateUtil.l2s(item.demissionDate * 1000L, "yyyy.MM.dd"));
			}else{
				holder.tv_createtime.setText(null);
			}
			if (item.replyDate != null) {
				holder.tv_quittime.setText(DateUtil.l2s(item.replyDate * 1000L, "yyyy.MM.dd"));
			}else{
				holder.tv_quittime.setText(null);
			}
			return convertView;
		}
		/**
		 * A field stays null when the chosen layout lacks that view; getView checks tv_approver
		 * for null before using it.
		 */
		class ViewHolder{
			public TextView tv_createtime;
			public ImageView iv_handle;
			public TextView tv_quittime;
			public Button b_submit;
			public TextView tv_approver;
			public ViewHolder(View view) {
				tv_createtime = (TextView) view.findViewById(R.id.quit_information_createtime);
				iv_handle = (ImageView) view.findViewById(R.id.quit_information_handle);
				tv_quittime = (TextView) view.findViewById(R.id.quit_information_quittime);

				View v_submit = view.findViewById(R.id.quit_information_submit);
				View v_approver = view.findViewById(R.id.quit_information_approver);

				if (v_submit != null) {
					b_submit = (Button) v_submit;
				}

				if (v_approver != null) {
					tv_approver = (TextView) v_approver;
				}
				/** 设置 Holder 为 Tag */
				view.setTag(this);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Uses the same bundle key that doListener registered with, before super.onDestroy runs.
		final String type = $bundle.getString("__key_");
		QuitHistoryFragment.delBroadcast(type);
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// Only an OK result for the edit request is handled; a null intent returns at once.
		if (Activity.RESULT_OK == resultCode) {
			if (CODE_REQUEST_UPDATE == requestCode) {

				if (data == null) return;
				final Bundle bundle = data.getExtras();

				if (bundle != null) {
					// Broadcast key "1" is always sent for a result with extras; key "2" is sent
					// too when the edit returned processStatus "2".
					final String processStatus = bundle.getString("processStatus");
					QuitHistoryFragment.sendBroadcast("1");
					if ("2".equals(processStatus)) {
						QuitHistoryFragment.sendBroadcast("2");
					}
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
