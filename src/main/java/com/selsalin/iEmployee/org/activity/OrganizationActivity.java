/*
 * Browses an organization chart. Each server call (current department, top, parent, a chosen
 * department, or a search) returns one department payload. doLayout turns that payload into the
 * header counts, the title, and a list in which sub-departments come before employees. Rows are
 * tagged with item_type "d" or "e": tapping a department reloads the view for its id, and tapping
 * an employee opens EmployeeInfoActivity with its emp_id. TEMP_ORG remembers the last method that
 * succeeded, and deptId remembers the department shown, which the parent-department menu item
 * sends.
 */
package com.selsalin.iEmployee.org.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.CustomActionBarActivity;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.model.CustomActionBarOption;
import com.talvoto.common.util.ListUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.listener.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class OrganizationActivity extends CustomActionBarActivity {

	private final String EMP_ITEM_TYPE = "e";
	private final String DEPT_ITEM_TYPE = "d";
	TextView tvPos;
	TextView tvEmp;
	TextView tvSubDept;
	private String ORG = "getOrg";
	private String TOP_ORG = "getTopOrg";
	private String SEL_ORG = "getSelOrg";
	private String PRE_ORG = "getPreOrg";
	private String SEARCH_ORG = "getSearch";
	/**
	 * Set only when a reply succeeds, so a failed request does not count as the current view.
	 */
	private String TEMP_ORG = "";
	private String itemTitle = null;
	private String deptId = null;

	@Override
	protected void doView() {
		super.doView();
		setContentView(R.layout.activity_org_organization);
		tvPos = (TextView) findViewById(R.id.pos_count);
		tvEmp = (TextView) findViewById(R.id.emp_count);
		tvHead = (TextView) findViewById(R.id.head);
		tvSubDept = (TextView) findViewById(R.id.sub_dept_count);
		lvContainer = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void doHandler() {
		super.doHandler();
		options = $builder.showImageForEmptyUri(R.drawable.folder).displayer(new RoundedBitmapDisplayer(8)).build();

		// from and to are null because getView below does all the binding itself. It reads
		// adapterData directly and keeps a holder in each row's tag, so recycled rows skip
		// repeated findViewById calls.
		adapter = new SimpleAdapter($context, adapterData, R.layout.item_org_organization, null, null) {
			private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HolderView holder = null;
				if (convertView == null) {
					holder = new HolderView();
					convertView = $li.inflate(R.layout.item_org_organization, null);
					holder.ivPhoto = (ImageView) convertView.findViewById(R.id.image);
					holder.tvTtitle = (TextView) convertView.findViewById(R.id.title);
					holder.tvContent = (TextView) convertView.findViewById(R.id.content);
					convertView.setTag(holder);
				} else {
					holder = (HolderView) convertView.getTag();
				}
				// position indexes adapterData, which lists departments first. With 3 departments,
				// position 3 is the first employee.
				Map<String, Object> m = adapterData.get(position);
				String itemType = (String) m.get("item_type");
				if (EMP_ITEM_TYPE.equals(itemType)) {
					holder.tvContent.setText((String) m.get("position"));
				} else if (DEPT_ITEM_TYPE.equals(itemType)) {
					// Departments show employee count over position count; for example, emp_num 5
					// and pos_num 8 give "5/8".
					holder.tvContent.setText((m.get("emp_num")) + "/" + m.get("pos_num"));
				}
				holder.tvTtitle.setText((String) m.get("name"));
				$imageLoader.displayImage((String) m.get("photo"), holder.ivPhoto, options, animateFirstListener);
				return convertView;
			}
		};

		lvContainer.setAdapter(adapter);
		lvContainer.setOnItemClickListener(lvContainerItemClick);

		itemTitle = $res.getString(R.string.my_department);
		// Empty values make the four labels appear with blank figures until the first reply fills
		// them.
		setTextVal("", "", "", "");
		getOrg(SEL_ORG, null);
	}

	@Override
	public void onBackPressed() {
		// Clears the image listener's static collection before leaving.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	public static class HolderView {
		public ImageView ivPhoto;
		public TextView tvTtitle;
		public TextView tvContent;
	}

	ListView lvContainer = null;
	TextView tvHead = null;
	SimpleAdapter adapter = null;
	List<Map<String, Object>> adapterData = new ArrayList<Map<String, Object>>();

	// 设置menu背景色
	protected void setMenuBackGround() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				// Only the menu item view class is created here. Returning null for every other
				// name lets the inflater create those views its usual way.
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						final View view = getLayoutInflater().createView(name, null, attrs);
						// The color is applied in a posted task, so it runs after this factory has
						// returned the view to the inflater.
						$handler.post(new Runnable() {
							@Override
							public void run() {
								view.setBackgroundColor(Color.parseColor($bgColor));
							}
						});
						return view;
					} catch (InflateException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});

	}

	private void getOrg(String method, JSONObject params) {
		// A repeat request for the top or my department, when that same method last succeeded,
		// only shows a toast naming itemTitle. Every other method, including ORG or a search
		// repeated, always goes to the server.
		if (TEMP_ORG.equals(method) && (TOP_ORG.equals(method) || SEL_ORG.equals(method))) {
			ToastHelper.show($context, String.format($res.getString(R.string.is_already), itemTitle));
		} else {
			final String _method = method;
			HttpHelper.postMVC(method, params, new MvcCallback() {
				@Override
				public void onSuccess(Object object, JSONObject result) {
					// Updated only on success, so a failed repeat of the top or my department can
					// still be retried.
					TEMP_ORG = _method;
					doLayout(JSONObject.parseObject(JSON.toJSONString(object)));
				}

				@Override
				public void onNoNetworkAccess() {

				}

				@Override
				public void onFailure(String msg, int status) {

				}
			}, $context);
		}
	}

	private void doLayout(JSONObject data) {
		// Without dept_id, deptId becomes null, and the parent-department menu item then sends
		// empty params.
		deptId = data.containsKey("dept_id") ? data.getString("dept_id") : null;
		String deptName = data.getString("dept_name");
		String subDeptCount = data.getString("sub_dept_count");
		String posCount = data.getString("pos_count");
		String empCount = data.getString("emp_count");

		String head = data.getString("head");
		setTextVal(subDeptCount, posCount, empCount, head);
		setTitle(ObjectUtil.isEmpty(deptName) ? $title : deptName);
		JSONArray depArray = data.getJSONArray("sub_dept");
		JSONArray empArray = data.getJSONArray("employees");
		List<Map<String, Object>> list = translateData(depArray, empArray);
		// Clearing and copying into the same list, instead of replacing it, keeps the adapter
		// pointing at the list it was built with.
		adapterData.clear();
		ListUtil.copyTo(list, adapterData);
		adapter.notifyDataSetChanged();
	}

	DisplayImageOptions options;
	AdapterView.OnItemClickListener lvContainerItemClick = new AdapterView.OnItemClickListener() {
		// The row map is kept in a field so the anonymous intent listener can read emp_id from it.
		Map<String, Object> m = null;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			m = adapterData.get(position);
			String itemType = (String) m.get("item_type");
			if (EMP_ITEM_TYPE.equals(itemType)) {
				startActivity(EmployeeInfoActivity.class, null, new OnIntentListener() {

					@Override
					public void doCreate(Intent intent) {
						intent.putExtra("emp_id", (String) m.get("emp_id"));
					}
				});
			} else if (DEPT_ITEM_TYPE.equals(itemType)) {
				String deptId = (String) m.get("id");// 部门id
				JSONObject params = new JSONObject();
				params.put("dept_id", deptId);
				// Drilling into a department sends its id under dept_id with the generic ORG
				// method, which the repeat guard never blocks.
				getOrg(ORG, params);
			}
		}
	};

	private List<Map<String, Object>> translateData(JSONArray depArray, JSONArray empArray) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> m;
		// The parsed JSON objects are tagged in place, and getView and the click handler branch on
		// item_type. For example, 2 departments and 3 employees give 5 rows: indices 0 to 1 are
		// departments and 2 to 4 are employees.
		for (int i = 0, len = depArray.size(); i < len; i++) {
			m = depArray.getJSONObject(i);
			m.put("item_type", DEPT_ITEM_TYPE);
			data.add(m);
		}
		for (int i = 0, len = empArray.size(); i < len; i++) {
			m = empArray.getJSONObject(i);
			m.put("item_type", EMP_ITEM_TYPE);
			data.add(m);
		}
		return data;
	}

	SearchView searchView = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.activity_org_organization, menu);
		MenuItem item = menu.findItem(R.id.search);
		searchView = (SearchView) item.getActionView();
		if (searchView != null) {
			searchView.setQueryHint("搜索部门名称或人名");
			// 设置监听
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					boolean handled = true;
					// Queries must be 1 to 20 characters long, as the toast says.
					if (ObjectUtil.isEmpty(query) || query.length() > 20) {
						// Returning false for a rejected query leaves the submit to the
						// SearchView's default handling.
						handled = false;
						ToastHelper.show($context, $res.getString(R.string.search_error_tip));
					} else {
						JSONObject params = new JSONObject();
						params.put("search_content", query);
						getOrg(SEARCH_ORG, params);
					}
					return handled;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					return false;
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onCreateCustomActionBar(CustomActionBarOption cabo) {
		cabo.setResId(R.layout.actionbar_org_organization);
		return super.onCreateCustomActionBar(cabo);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Saved before dispatch so the "already" toast in getOrg can name the chosen menu item.
		itemTitle = item.getTitle().toString();
		switch (item.getItemId()) {
		case R.id.top_department:
			getOrg(TOP_ORG, null);
			break;
		case R.id.my_department:
			getOrg(SEL_ORG, null);
			break;
		case R.id.pre_department:
			JSONObject params = new JSONObject();
			if (deptId != null) {
				// Integer.valueOf throws NumberFormatException if dept_id is not a decimal
				// integer. When deptId is null, the request goes out with no dept_id.
				params.put("dept_id", Integer.valueOf(deptId));
			}
			getOrg(PRE_ORG, params);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void setTextVal(String sub, String pos, String emp, String head) {
		setTextVal(tvSubDept, R.string.child_department, sub);
		setTextVal(tvPos, R.string.planned_position, pos);
		setTextVal(tvEmp, R.string.actual_number, emp);
		setTextVal(tvHead, R.string.chief, head);
	}

	private void setTextVal(TextView tv, int resId, Object... val) {
		// The resource string is used as a format pattern that receives the value as its single
		// argument, for example "" before any data arrives.
		tv.setText(String.format($res.getString(resId), val));
	}
}
