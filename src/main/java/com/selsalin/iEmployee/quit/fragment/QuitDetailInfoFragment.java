/*
 * Shows one resignation record read-only by reusing the parent's loading path with isApproval
 * returning true. After the parent registers the fields, doFileds makes them unfocusable and
 * strips their click listeners, then appends one row per approval, with dividers between rows, to
 * a table. Button wiring is replaced, so submit and save get no listeners. Only records opened
 * from the section keyed "4" show an apply-again button, which starts a fresh QuitMainActivity and
 * closes this one.
 */
package com.selsalin.iEmployee.quit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.help.model.ActivityHelperOpt;
import com.talvoto.common.manager.ActivityManager;
import com.talvoto.common.util.DateUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.iEmployee.quit.activity.QuitMainActivity;

/**
 * 离职查看详细信息
 */
public class QuitDetailInfoFragment extends QuitApplyFragment
{
	private TableLayout tlDetails;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_quit_detail_info, container, false);
	}
	
	@Override
	protected void doView()
	{
		// The parent's doView runs this class's doButtonHandler before the table is looked up.
		super.doView();
		tlDetails =(TableLayout) findViewById(R.id.quit_detail_info_details);
	}


	@Override
	protected boolean isApproval()
	{
		return true;
	}
	
	@Override
	protected void doButtonHandler()
	{
		// __key_ is the section key QuitHistoryFragment passes to its child fragments; "4" is the
		// not-approved section.
		String type = $bundle.getString("__key_");
		if("4".equals(type))
		{
			Button bApplyAgain = (Button) findViewById(R.id.quit_detail_info_apply_again);
			bApplyAgain.setOnClickListener(bApplyAgainClick);
			bApplyAgain.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void doFileds(JSONObject json)
	{
		super.doFileds(json);
		
		// Parent registration has just attached editors; removing focus and the click listeners
		// leaves the fields display-only.
		ViewHelper.prohibitionFocus(etApplyReason, etReasonExplain, etQuittime, etProjectExplain);
		
		etApplyReason.setOnClickListener(null);
		etQuittime.setOnClickListener(null);
		
		JSONArray array = json.getJSONArray("approvals");
		// For n approvals, n rows and n-1 dividers are added; for example, 3 approvals give row,
		// line, row, line, row.
		if(array != null)
		{
			int len = array.size();
			for(int i=0;i<len;i++)
			{
				JSONObject approval = array.getJSONObject(i);
				View v =View.inflate(getActivity(), R.layout.item_quit_detail_approval, null);
				tlDetails.addView(v);
				
				if(i!=len-1)
				{
					View line = new View(getActivity());
					// Each divider is 0.5dp high and inset 16dp on both sides; the margins are set
					// after it is added to the table.
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewHelper.dp2px(getActivity(), 0.5f));
					line.setLayoutParams(lp);
					line.setBackgroundColor(getResources().getColor(R.color.devider_line));
					tlDetails.addView(line);
					ViewHelper.setMargins(line,ViewHelper.dp2px(getActivity(), 16f),0,ViewHelper.dp2px(getActivity(), 16f),0);
				}
				
				ImageView ivPhoto =(ImageView)v.findViewById(R.id.quit_detail_approval_userphoto);
				TextView tvName =(TextView)v.findViewById(R.id.quit_detail_approval_username);
				TextView tvMsg =(TextView)v.findViewById(R.id.quit_detail_approval_message);
				TextView tvTime =(TextView)v.findViewById(R.id.quit_detail_approval_agreetime);
				
				tvName.setText(approval.getString("approvalEmpName"));
				// An empty reply reason or reply date shows "..." instead.
				tvMsg.setText(ObjectUtil.isEmpty(approval.getString("replyReason")) ? "..." : approval.getString("replyReason"));
				
				String time =ObjectUtil.isEmpty(approval.getString("replyDate"))?"...":
					DateUtil.l2s(approval.getLong("replyDate"),"yyyy.MM.dd");
					
					
				// The label comes from the record-level approvalType, not from each approval, so
				// every row gets the same label.
				tvTime.setText(time + "\n" + ("hr".equals(json.getString("approvalType"))?"(HR建议)":"批准时间"));
				
				String photo =  approval.getString("approvalPhotoUrl");
				if(!ObjectUtil.isEmpty(photo))
				{
					photo = HttpHelper.getHttpConfig(getActivity()).getBasePath() + photo;
					$imageLoader.displayImage(photo,ivPhoto, options, null);
				}	
			}
		}
	}
	
	/**
	 * Applies to every view registered through add, including the four form fields during the
	 * parent's doFileds.
	 */
	@Override
	public void add(View v, Model m)
	{
		super.add(v, m);
		// Read-only: the approver block, registered when its lookup answers, opens no picker either.
		v.setOnClickListener(null);
	}
	
	@Override
	protected void doPostDefaultApprover()
	{
		// 查看时不加默认值
	}
	
	View.OnClickListener bApplyAgainClick = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Drops QuitMainActivity from ActivityManager's registry before starting a new
			// instance with no intent extras, then finishes this activity.
			ActivityManager.getInstance().unregist(QuitMainActivity.class);
			
			ActivityHelperOpt opt =new ActivityHelperOpt();
			opt.setTitle(getResources().getString(R.string.quit));
			
			startActivity(QuitMainActivity.class, new OnIntentListener()
			{
				
				@Override
				public void doCreate(Intent intent)
				{
					
				}
			}, opt);
			
			getActivity().finish();
		}
	};
	

	
}
