/*
 * Shows one leave or overtime request and offers the actions its approval status allows. doHandler
 * reads the bundle's "__type_" ("1" for leave, "2" for overtime) and the request id, then posts to
 * the matching view endpoint. The callback stores approveStatus and fills in the reason, time-span
 * rows, approval-flow rows and the attachment link. The stored approveStatus and type then decide
 * what the main button does (remind or submit) and, for unsubmitted requests, wire the edit and
 * delete icons. Submit, remind and delete each post to the server and leave the screen on success.
 * The listeners and the handler rely on the views that doView looks up.
 */
package com.selsalin.iEmployee.leave.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.help.DialogHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ListUtil;
import com.talvoto.common.util.MapUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.iEmployee.leave.activity.BaseHolidayActivity;
import com.selsalin.iEmployee.overtime.fragment.OvertimeModifyFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class HolidayApprovalDetailFragment extends BFragment {
	
	/**
	 * When the bundle value under this key equals VALUE_ONLY_SHOW, the main button is hidden and
	 * the edit and delete icons are never wired.
	 */
	public static final String KEY_ONLY_SHOW = "__only_show_";
	
	public static final String VALUE_ONLY_SHOW = "1";
	
	private DisplayImageOptions options;
	
	// 默认不只是显示
	private boolean isOnlyShow = false;
	
	String orderId = null ;
	String approveStatus = null;
	String type = null;
	Button button = null;
    TextView tvReason = null;
    TextView tvEnclosure;
    View vEnclosureFiled ;
    TableLayout tlSjd = null;
    LinearLayout llSpyj = null;
    LinearLayout llHanderArea = null;
    AlertDialog adApproval;
    ImageView ivEdit;
    ImageView ivDelete;
    
    /**
     * Maps status codes "0" to "3" to display labels; each approval-flow row uses it for its
     * result text.
     */
    Map<String, Object> approveStatusMap = MapUtil.toMap(
    		new String[][]{
    				{"0","未提交"},
    				{"1","审批中"},
    				{"2","审批通过"},
    				{"3","审批被拒绝"}
    		}); 
    
	/**
	 * Only statuses that have a main-button action appear here. Status "3" is absent, so for a
	 * rejected request the button is made invisible.
	 */
	Map<String, Object> approveStatusActionMap = MapUtil.toMap(
    		new String[][]{
    				{"0","马上提交"},
    				{"1","提醒一下"},
    				{"2","销假"}
    		});  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_leave_holiday_approval_detail, container, false);
	}
	
	@Override
	protected void doView() {
		//隐藏 actionbar 按钮
		View actionView = this.findViewById(R.id.action_1);
		if(actionView != null){
			actionView.setVisibility(View.GONE);
		}
		
		button = (Button) findViewById(R.id.approval_action);
		tvReason = (TextView) findViewById(R.id.approval_reason);
		tlSjd = (TableLayout) findViewById(R.id.approval_sjd);
		llSpyj = (LinearLayout) findViewById(R.id.approval_spyj);
		llHanderArea = (LinearLayout) findViewById(R.id.approval_handler_area);
		tvEnclosure = (TextView) findViewById(R.id.approval_enclosure);
		vEnclosureFiled= findViewById(R.id.approval_enclosure_filed);
	}
	@Override
	protected void doListener() {
		super.doListener();
		button.setOnClickListener(buttonClick);
		tvEnclosure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = tvEnclosure.getText().toString(); 
				if(!ObjectUtil.isEmpty(url)){
					// The attachment text is a relative path; it is joined to the configured base
					// path with a "/" before being opened in the browser.
					url = HttpHelper.getHttpConfig($context).getBasePath() + "/" + url;
					DeviceHelper.browser($context, url);
				}
			}
		});
	}
	
	@Override
	protected void doHandler() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		options = builder.cacheInMemory(true).
				cacheOnDisc(true).
				showImageForEmptyUri(R.drawable.default_head).
				showImageOnFail(R.drawable.default_head).build();
		
		//只是显示
		String onlyShow = $bundle.getString(KEY_ONLY_SHOW);  
		// Calling equals on the constant also handles a missing bundle value, which leaves
		// isOnlyShow false.
		isOnlyShow = VALUE_ONLY_SHOW.equals(onlyShow);
		
		if(isOnlyShow){
			button.setVisibility(View.GONE);
		}else{
			ViewHelper.setTouchEvent(button);
		}
		
		// Leave ids come from "leaveId" and overtime ids from "order_id". For any other type the
		// url stays null.
		orderId = $bundle.getString("leaveId") ;
		type = $bundle.getString("__type_");
		if("2".equals(type)){
			orderId = $bundle.getString("order_id") ;
		}
		JSONObject params = new JSONObject();
		HttpHelperOptModel opts = new HttpHelperOptModel();
		// The initial load runs without a progress dialog.
		opts.setShowDialog(false);
		String url = null;
		if("1".equals(type)){
			url = "viewLeaveInformation";
			params.put("leaveId", orderId);
		}else if("2".equals(type)){
			url = "viewOvertimeInformation";
			params.put("otId", orderId);
		}
		
		HttpHelper.postMVC3(url, params, callback, this.$context, opts);
	}
	@SuppressLint("InflateParams")
	MvcCallback callback = new MvcCallback() {
		@Override
		public void onSuccess(Object object, JSONObject result) {
			JSONObject json = ListUtil.toJSONObject(object);
			json.remove("person");  //人员信息 有需要可以注销掉
			approveStatus = json.getString("approveStatus");  	//状态
			// Each ";"-separated part becomes its own row, so "a;b" gives two rows. An empty span
			// still yields one empty row, because split of "" returns one element.
			String[] sjds = json.getString("span").split(";");		//时间段
			
			JSONArray flows = json.getJSONArray("flows"); //审批流程
			
			if(approveStatusActionMap.get(approveStatus) != null){
				// For status "2", both types hide the button; only leave requests also store the
				// response on its tag.
				if("2".equals(approveStatus)){
					if("2".equals(type)){
						button.setVisibility(View.GONE);
					}else{
						button.setTag(json);
						button.setVisibility(View.GONE);
					}
				}
				// The label is set even when the button ends up hidden, so it matches
				// approveStatus whenever it becomes visible.
				button.setText((String)approveStatusActionMap.get(approveStatus));
				
				// Edit and delete are offered only for unsubmitted requests and only outside
				// only-show mode. The edit icon's tag carries the response JSON that ivEditClick
				// later forwards.
				if("0".equals(approveStatus) && !isOnlyShow){//未提交
					llHanderArea.setVisibility(View.VISIBLE);
					ivEdit = (ImageView) llHanderArea.findViewById(R.id.approval_handler_edit);
					ivDelete = (ImageView) llHanderArea.findViewById(R.id.approval_handler_delete);
					ivEdit.setTag(json);
					ivEdit.setOnClickListener(ivEditClick);
					ivDelete.setOnClickListener(ivDeleteClick);
				} 
				if("1".equals(approveStatus)){//审批中 (隐藏掉请假操作按钮)
					button.setVisibility(View.GONE);
				}
			}else{
				// INVISIBLE keeps the button's space in the layout, whereas the GONE cases above
				// collapse it.
				button.setVisibility(View.INVISIBLE);
			}
			
			tvReason.setText(json.getString("reason"));
			
			
			View view = null;
			TextView tvTitle = null;
			TextView tvContent = null;
			for(String sjd:sjds){
				view = $li.inflate(R.layout.item_leave_fragment_holiday_approcal_detail_sjd, null);
				tvTitle = (TextView) view.findViewById(R.id.sjd_title);
				tvContent = (TextView)view.findViewById(R.id.sjd_content);
				tvTitle.setText("时间段");
				tvContent.setText(sjd);
				tlSjd.addView(view);
			}
			
			JSONObject flow = null;
			int len = flows.size();
			for(int i=0;i<len;i++){
				flow = flows.getJSONObject(i);
				String opinion = flow.getString("opinion"); 
				view = $li.inflate(R.layout.item_leave_fragment_holiday_approcal_detail_spyj, null);
				String photo = flow.getString("photo");
				// The photo path is appended directly to the base path. When it is empty, no load
				// is started and the inflated view's default image stays.
				if(!ObjectUtil.isEmpty(photo)){
					photo = HttpHelper.getHttpConfig($context).getBasePath() + flow.getString("photo");
					$imageLoader.displayImage(photo,(ImageView) view.findViewById(R.id.spyj_headimg),options);
				}
				((TextView)view.findViewById(R.id.spyj_username)).setText(flow.getString("name"));
				((TextView)view.findViewById(R.id.spyj_result)).setText((String)approveStatusMap.get(flow.getString("approveStatus")));
				TextView feedback = (TextView) view.findViewById(R.id.spyj_feedback); 
				if(ObjectUtil.isEmpty(opinion)){
					opinion = "未说明缘由.";
				} 
				feedback.setText(opinion);
				llSpyj.addView(view);
			}
			
			
			// An attachment line appears only when "files" is non-empty. For overtime, the whole
			// attachment row is hidden as well.
			if(json.containsKey("files") && json.getString("files").length() > 0){
				tvEnclosure.setText(json.getString("files"));
			}else{ //无附件不显示
				tvEnclosure.setVisibility(View.GONE);
				if("2".equals(type)){
					vEnclosureFiled.setVisibility(View.GONE);
				}
			}
			
			
		}

		@Override
		public void onNoNetworkAccess() {
			
		}

		@Override
		public void onFailure(String msg, int status) {
			
		}
	};
	
	/**
	 * approveStatus is null until the load callback runs, so clicks before that do nothing. Status
	 * "2" currently triggers no request.
	 */
	View.OnClickListener buttonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//["0","马上提交"],  //申请
			//["1","提醒一下"],	//提醒
			//["2","销假"],		//销假
			if(approveStatus != null){
				if("1".equals(approveStatus)){//提醒
					remindApprove();
				}else if("0".equals(approveStatus)){ //提交
					applySaveLeave();
				}else if("2".equals(approveStatus)){ //审批通过
					//销假
				}
			}
		}
	};
	List<Map<String,Object>> sApprovalData = null;
	Spinner sApproval = null;
	String nextProvalEmpid = null;
	
	/**
	 * Both request types reach applySaveLeavePost, which chooses the endpoint itself.
	 */
	protected void applySaveLeave() {
		if("2".equals(type)){
			applySaveLeavePost();
		}else{
			applySaveLeavePost();
		}
	}
	/**
	 * Type "1" posts applySaveLeave with leaveId; every other type posts applySaveOvertime with
	 * otId.
	 */
	private void applySaveLeavePost(){
		JSONObject params = new JSONObject();
		String url = "applySaveLeave";
		if("1".equals(type)){
			params.put("leaveId", orderId);
		}else{
			url = "applySaveOvertime";
			params.put("otId", orderId);
		}
		HttpHelper.postMVC3(url, params,new MvcCallback() {
			@Override
			public void onSuccess(Object object, JSONObject result) {
				ToastHelper.show($context, "操作成功!");
				// On success the screen closes, so the caller reloads fresh state.
				// The screen may have been left before the answer came, and then there is no activity.
				if(getActivity() != null) getActivity().onBackPressed();
			}
			@Override
			public void onNoNetworkAccess() {}
			@Override
			public void onFailure(String msg, int status) {}
		}, $context, null);
	}
	/**
	 * Unlike save and delete, the reminder sends the id and the type under fixed keys and uses one
	 * endpoint for both request kinds.
	 */
	protected void remindApprove() {
		JSONObject params = new JSONObject();
		params.put("orderId", orderId);
		params.put("type", type);
		
		HttpHelper.postMVC3("remindApprove", params, new MvcCallback() {
			@Override
			public void onSuccess(Object object, JSONObject result) {
				ToastHelper.show($context, "操作成功!");
				
				// Leaving the screen after a reminder succeeds follows the same null-activity
				// guard as the save callback.
				if(getActivity() != null) getActivity().onBackPressed();
			}
			
			@Override
			public void onNoNetworkAccess() {
				
			}
			
			@Override
			public void onFailure(String msg, int status) {
				
			}
		}, $context, null);
	}
	/**
	 * Deletion only posts after the user confirms in the dialog. The endpoint and id key are
	 * chosen by type, as in applySaveLeavePost.
	 */
	View.OnClickListener ivDeleteClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			String msg = "删除后将无法恢复,确定继续删除?";
			DialogHelper.show($context, null, msg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JSONObject params = new JSONObject();
					String url = "deleteLeave";
					if("1".equals(type)){
						params.put("leaveId", orderId);
					}else{
						url = "deleteOvertime";
						params.put("otId", orderId);
					}
					HttpHelper.postMVC3(url, params, new MvcCallback() {
						@Override
						public void onSuccess(Object object, JSONObject result) {
							ToastHelper.showLong($context, "删除成功!");
							if(getActivity() != null) getActivity().onBackPressed();
						}
						@Override
						public void onNoNetworkAccess() {}
						@Override
						public void onFailure(String msg, int status) {}
					}, $context, null);
				}
			}, null);
		}
	};
	/**
	 * The json field is reused on every click. The JSON from the icon's tag is changed in place,
	 * so the request id key is added to the stored response itself.
	 */
	View.OnClickListener ivEditClick = new View.OnClickListener() {
		JSONObject json = null;
		@Override
		public void onClick(View v) {
			// Nothing happens unless the host activity is a BaseHolidayActivity, because the
			// switch to the modify fragment goes through its switchFragment.
			if(getActivity() instanceof BaseHolidayActivity){
				json = (JSONObject) v.getTag();
				
				Bundle bundle = new Bundle();
				Class<?> fClass = null;
				if("1".equals(type)){
					json.put("leaveId", orderId);
					fClass = HolidayModifyFragment.class;
				}else{
					json.put("otId", orderId);
					fClass = OvertimeModifyFragment.class;
				}
				
				// The modify fragment receives the whole response plus the id, serialised as a
				// string under "modify_data".
				bundle.putString("modify_data", JSON.toJSONString(json));
				
				((BaseHolidayActivity)getActivity()).switchFragment(fClass, bundle);
			}
		}
	};
}
