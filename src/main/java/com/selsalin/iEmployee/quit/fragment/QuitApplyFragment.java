/*
 * Builds and sends a resignation form. doView binds the applicant card, four text fields, the
 * approver block and the submit and save buttons. doHandler fills the applicant card from the
 * logged-in user. It then loads the form either from an empty object or from the record named by
 * the bundle's demissionId. doFileds registers each field with the base field controller and then
 * loads the approver by stored id or falls back to the default lead. Submit and save post the
 * collected values with processStatus "2" or "1". The demissionId field set while loading decides
 * whether success closes the activity with a result or notifies QuitHistoryFragment.
 */
package com.selsalin.iEmployee.quit.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.DateUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.fragment.BaseFiledsControllerFragment;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.bas.po.UserInfoPo;
import com.selsalin.bas.sys.UserFactory;
import com.selsalin.bas.widget.EmpInfoView;
import com.selsalin.iEmployee.quit.activity.ApproverInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 离职申请类
 */
@SuppressLint("ClickableViewAccessibility")
public class QuitApplyFragment extends BaseFiledsControllerFragment
{

	/**
	 * Approver block; its tag carries the Model that the value-change listener reads, and the
	 * search icon forwards clicks to it.
	 */
	View vApprover;
	EditText etQuittime,etReasonExplain,etApplyReason,etProjectExplain;
	
	/**
	 * Id of the record being edited, taken from the loaded JSON in doFileds; it stays null for a
	 * new application, because the empty object has no such key.
	 */
	Object demissionId;
	
	EmpInfoView infoView = null;
	
	/**
	 * Head image options that fall back to default_head when the URL is empty or loading fails;
	 * every photo load in this class and its subclass uses them.
	 */
	protected DisplayImageOptions options;
	
	Button bSubmit,bSave;
	
	ImageView ivSearch;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_quit_apply, container,false);
	}
	
	@Override
	protected void doView()
	{
		options = getBuilder().showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.default_head).build();
		
		super.doView();
		doInfoVeiw();
		doMainFiled();
		doApprover();
		doButtonHandler();
	}

	protected void doInfoVeiw()
	{
		infoView = (EmpInfoView)getView().findViewById(R.id.emp_info_view);
	}
	
	protected void doMainFiled()
	{
		etApplyReason = (EditText)findViewById(R.id.quit_apply_reason);
		etReasonExplain = (EditText)findViewById(R.id.quit_apply_reason_explain);
		etQuittime = (EditText)findViewById(R.id.quit_apply_quittime);
		etProjectExplain = (EditText)findViewById(R.id.quit_apply_project_explain);
	}
	
	protected void doApprover()
	{
		vApprover = findViewById(R.id.quit_apply_approver);
		ivSearch = (ImageView)findViewById(R.id.search_imageview);
		
	}
	
	protected void doButtonHandler()
	{
		bSubmit  = (Button)findViewById(R.id.quit_apply_submit);
		bSave = (Button)findViewById(R.id.quit_apply_save);
		
		bSubmit.setOnClickListener(buttonClick);
		bSave.setOnClickListener(buttonClick);
	}
	
	
	@Override
	protected void doListener()
	{
		super.doListener();
		
		if(ivSearch != null)
			ivSearch.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Reuses whatever click handler is registered on the approver block, so the
					// icon and the block open the same selection.
					vApprover.performClick();
				}
			});
		
		setOnValueChangeListener(new OnValueChangeListener()
		{
			
			@Override
			public void onChange(View view)
			{
				// A selection on the approver block arrives as a JSON string in Model.data; its
				// empid becomes the field value, and the same JSON fills the approver card.
				if(view ==vApprover)
				{
					Model m=(Model)view.getTag();
					JSONObject json =JSON.parseObject((String)m.data);
					m.value = json.get("empid");
					
					doApprover(json);
					
				}
				
			}
		});
		
		setOnValListener(new OnValListener()
		{
			
			@Override
			public void onValueBlank(View view)
			{
				// Blank required fields are reported inline for text fields and by a toast for the
				// approver block, which has no error slot.
				if(view instanceof EditText)
					((EditText)view).setError("该项为必选项.");
				else if(view == vApprover)
				{
					ToastHelper.show(getActivity(),"请选择审批人.");
				}
				
			}
		});
	}
	
	/**
	 * Fields rather than locals, so the async callbacks can re-enable the same button and read the
	 * status that was sent.
	 */
	Button bTemp = null;
	String processStatus = null;
	View.OnClickListener buttonClick = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Nothing is sent unless every registered field passes validation.
			if(!isVal())
				return;
			
			// Submit maps to "2" and save to "1"; any other view leaves the status null and the
			// click is ignored.
			processStatus = null;
			if(v == bSubmit){
				processStatus = "2";
				bTemp = bSubmit;
			}else if(v == bSave){
				processStatus = "1";
				bTemp = bSave;
			}
			
			if(processStatus == null)
				return;
				
			// The clicked button stays disabled until one of the three callbacks answers, which
			// prevents duplicate posts.
			bTemp.setClickable(false);	
			JSONObject params = getValues();
			
			// Overwrites any demissionDate entry in the collected values with the date field's
			// displayed "yyyy-MM-dd" text.
			params.put("demissionDate", etQuittime.getText().toString());
			params.put("processStatus", processStatus);
			
			// The id is sent only when an existing record is being edited.
			if(demissionId !=null )
				params.put("demissionId", demissionId);
			

			HttpHelper.postMvc("mobilePersonnel/submitOrSaveDemission", params, new MvcCallback()
			{
				
				@Override
				public void onSuccess(Object object, JSONObject result)
				{
					ToastHelper.show(getActivity(),getResources().getString(R.string.handle_success));
					reset();
					bTemp.setClickable(true);
					
					// When editing, the status is handed back to the caller with RESULT_OK and the
					// activity closes; otherwise the history listener registered under the same
					// status key is notified, for example "2" for the in-progress section.
					if(demissionId !=null )
					{
						Intent data = new Intent();
						data.putExtra("processStatus", processStatus);
						// 返回审批处理结果码
						getActivity().setResult(Activity.RESULT_OK, data);
						getActivity().finish();
						
					}else if("1".equals(processStatus))
					{
						QuitHistoryFragment.sendBroadcast("1");
					}else if("2".equals(processStatus))
					{
						QuitHistoryFragment.sendBroadcast("2");
					}
				}
				
				@Override
				public void onNoNetworkAccess()
				{
					// Failures only re-enable the button; no message is shown here.
					bTemp.setClickable(true);
				}
				
				@Override
				public void onFailure(String msg, int status)
				{
					bTemp.setClickable(true);
				}
			}, getActivity(),null);
			
		}
	};
	
	@Override
	protected void doHandler()
	{
		super.doHandler();
		doInfoView();
		doPostFileds();
	}

	/**
	 * A relative photo path is prefixed with the server base path; an empty path skips loading, so
	 * the head view keeps its current image.
	 */
	protected void doInfoView()
	{
		UserInfoPo uip =UserFactory.getUser(getActivity());
		infoView.setText(uip.getChnName(), null,"申请人");
		String photo =uip.getPhoto();
		if(!ObjectUtil.isEmpty(photo))
		{
			photo = HttpHelper.getHttpConfig(getActivity()).getBasePath() + photo;
			$imageLoader.displayImage(photo,infoView.getHeadImageView(), options, null);
		}
	}
	
	private void doPostFileds()
	{
		// The local variable shadows the field. With no id in the bundle, the form is built from
		// an empty object, so every field starts blank and the default approver is requested.
		Integer demissionId =$bundle.containsKey("demissionId")? $bundle.getInt("demissionId"):null;
		if(ObjectUtil.isEmpty(demissionId))
		{
			doFileds(new JSONObject());
		}else
		{

			JSONObject params = new JSONObject();
			params.put("demissionId", demissionId);
			// False here and true in the detail subclass, which tells the lookup which kind of
			// view is asking.
			params.put("isApproval", isApproval());
			HttpHelper.postMvc("mobilePersonnel/findMobileDemissionInfo", params, new MvcCallback()
			{
				
				@Override
				public void onSuccess(Object object, JSONObject result)
				{
					// Only the first record in data is used; an empty array, a failure or no
					// network leaves the fields unregistered.
					if(result.getJSONArray("data").size()>0)
						doFileds(result.getJSONArray("data").getJSONObject(0));
				}
				
				@Override
				public void onNoNetworkAccess()
				{
					
				}
				
				@Override
				public void onFailure(String msg, int status)
				{
					
				}
			}, getActivity(),null);
			
			
		}
	}
	
	
	/**
	 * Hook overridden by the read-only detail view.
	 */
	protected boolean isApproval()
	{
		return false;
	}

	protected void doFileds(JSONObject json)
	{
		demissionId =json.get("demissionId");
		// 服务端日期单位为秒
		Long demissionDate = json.containsKey("demissionDate")?json.getLong("demissionDate"):null;
		
		// The server date is in seconds and is scaled to milliseconds before formatting; for
		// example 86400 becomes 86400000. The formatted string replaces the raw number in json, so
		// the date field shows text while its Model value keeps the milliseconds.
		if(demissionDate != null) json.put("demissionDate", DateUtil.l2s(demissionDate*1000L,"yyyy-MM-dd"));
		
		// The reason field carries both the code (demissionReason) and its display name
		// (demissionReasonName), plus "ZD_Demission" as its last argument.
		add(etApplyReason, new Model("combox","demissionReason",json.get("demissionReason"),json.getString("demissionReasonName"),null,"ZD_Demission"));
		add(etReasonExplain, new Model("text","reasonDesc",json.get("reasonDesc"),json.getString("reasonDesc"),null));
		add(etQuittime, new Model("date","demissionDate",demissionDate==null?null:demissionDate*1000L,json.getString("demissionDate"),"期望离职时间"));
		add(etProjectExplain, new Model("text","handoverDesc",json.get("handoverDesc"),json.getString("handoverDesc"),null));
		
		
		// A stored approvalEmpid is looked up directly; without one, the default-approver hook
		// runs, and the detail subclass turns that hook into a no-op.
		if(vApprover != null){
			if(json.containsKey("approvalEmpid"))
				doPostApprover(json.getInteger("approvalEmpid"));
			else
				doPostDefaultApprover();			
		}
	}
	
	/**
	 * Fills the approver card from empName, positionName, mobile and photoUrl, with photoUrl
	 * appended to the base path.
	 */
	private void doApprover(JSONObject json)
	{
		TextView tvUsername = (TextView) vApprover.findViewById(R.id.emp_info_username);
		TextView tvPosition = (TextView) vApprover.findViewById(R.id.emp_info_position);
		TextView tvTelphone = (TextView) vApprover.findViewById(R.id.emp_info_telphone);
		ImageView ivHead = (ImageView) vApprover.findViewById(R.id.emp_info_headphoto);
		
		tvUsername.setText(json.getString("empName"));
		tvPosition.setText(json.getString("positionName"));
		tvTelphone.setText(json.getString("mobile"));
		
		$imageLoader.displayImage(HttpHelper.getHttpConfig(getActivity()).getBasePath() + json.getString("photoUrl"), ivHead, options);
	}
	
	/**
	 * A non-null id fetches that employee; null fetches the current user's lead with the loading
	 * dialog turned off, because opts is passed only on that branch.
	 */
	private void doPostApprover(Integer approverId)
	{
		HttpHelperOptModel opts = new HttpHelperOptModel();
		opts.setShowDialog(false);
		JSONObject params = new JSONObject();
		
		
		if(approverId !=null)
		{
			params.put("approvalEmpid", approverId);
			
			HttpHelper.postMvc("mobile/searchMobileApprovalEmpList", params, new MvcCallback()
			{
				
				@Override
				public void onSuccess(Object object, JSONObject result)
				{
					// Requires both a non-null object and a non-empty data array; the first
					// entry's empid is copied to approvalEmpId and becomes the block's value.
					if(object!=null)
					if(result.getJSONArray("data").size()>0)
					{
						JSONObject json = result.getJSONArray("data").getJSONObject(0);
						json.put("approvalEmpId", json.get("empid"));
						// The approver block is registered only after the lookup answers, so until
						// then it takes no part in validation or collected values.
						add(vApprover, new Model("custom_block","approvalEmpid",json.get("approvalEmpId"),ApproverInfoActivity.class));
						doApprover(json);
					}
				}
				
				@Override
				public void onNoNetworkAccess()
				{
					
				}
				
				@Override
				public void onFailure(String msg, int status)
				{
					
				}
			}, getActivity(),null);
			
		}else
		{
			HttpHelper.postMvc("mobile/getEmpLeadInfo", null, new MvcCallback()
			{
				
				@Override
				public void onSuccess(Object object, JSONObject result)
				{
					JSONObject leadInfo;
					// A null payload becomes an empty object, so the card's texts are set to null
					// and the registered value is null. Otherwise the payload is serialised and
					// parsed back so its keys can be read as JSON.
					if(object ==null)
						leadInfo = new JSONObject();
					else
						leadInfo = JSONObject.parseObject(JSON.toJSONString(object));
					
					doApprover(leadInfo);
					add(vApprover, new Model("custom_block","approvalEmpid",leadInfo.get("approvalEmpId"),ApproverInfoActivity.class));
				}
				
				@Override
				public void onNoNetworkAccess()
				{
					
				}
				
				@Override
				public void onFailure(String msg, int status)
				{
					
				}
			}, getActivity(),opts);
			
		}
	}
	
	/**
	 * Hook that QuitDetailInfoFragment overrides to skip the default lead.
	 */
	protected void doPostDefaultApprover()
	{
		doPostApprover(null);
	}

	
	
}
