/*
 * Shows, adds, edits and deletes an employee's language abilities and skills in one fragment built
 * on BaseInformationFragment. doPostMvc loads languages and, only in that success callback, loads
 * skills, so skill blocks follow the language blocks. A popup on the action button picks language
 * or skill and opens AddModelActivity with that choice. doHandler reads the choice back from
 * $bundle, and the choice then selects the model array and save endpoint for adding. Updates
 * instead pick the endpoint from the id key in the block's own JSON.
 */
package com.selsalin.iEmployee.emp_entry.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TableLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.model.ActivityHelperOpt;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.MapUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.iEmployee.emp_entry.activity.AddModelActivity;
import com.selsalin.iEmployee.emp_entry.constant.EmpEntryConstant;

public class AbilitySkillFragment extends BaseInformationFragment {
	private static final String KEY_CHOICE = "_choice";
	private static final String VALUE_ABILITY = "_ability";	// 语言
	private static final String VALUE_SKILL = "_skill";		// 技能
	/**
	 * Static, so the choice read in doHandler is shared by every instance of this fragment; the
	 * add-save branch and doLayout4Container both read it.
	 */
	private static String VALUE_CHOICE;
	
	/**
	 * Field layout for a skill block. modelArray holds the language layout, and doModelArray fills
	 * both.
	 */
	Model[][] skillModelArray;
	
	@Override
	@SuppressLint("InflateParams")
	protected void doListener() {
		super.doListener();
		this.addListener(EmpEntryConstant.KEY_LISTENER_VIEW_CLICK,
				new BFragment.Listener() {
					@Override
					public void doHandler() {
						// The popup is inflated and wired once and then reused on later clicks.
						if (popWindow == null) {
							View view = $li.inflate(R.layout.menu_emp_entry_abilityskill,null);
							popWindow = new PopupWindow(view, 300, LayoutParams.WRAP_CONTENT);
							initPop(view);
						}
						popWindow.setFocusable(true);
						popWindow.setOutsideTouchable(true);
						ColorDrawable cd = new ColorDrawable();
						cd.setColor(Color.parseColor(bgColor));
						int[] location = new int[2];
						View v = findViewById(R.id.action_1);
						v.getLocationOnScreen(location);
						popWindow.setBackgroundDrawable(cd);
						// NO_GRAVITY with screen coordinates right-aligns the popup to action_1
						// with a 10 px inset and places it 5 px below. For example, an anchor at
						// x=900 and 100 wide gives 900-300+100-10=690.
						popWindow.showAtLocation(v,
								Gravity.NO_GRAVITY,
								location[0] - popWindow.getWidth() + v.getWidth()
										- 10, location[1] + v.getHeight() + 5);

					}
				});

		this.addListener(EmpEntryConstant.KEY_LISTENER_ADD_SAVE,
				new BFragment.Listener() {
					@Override
					public void doHandler() {
						// The return value only decides whether the incomplete-form toast is
						// shown; the callback does the posting.
						boolean allowSubmit = doSaveOrUpdateHandler(new SaveOrUpdateCallback() {
									@Override
									public void doHandler(
											TableLayout blockContainer,
											JSONObject containerJSON,
											JSONObject submitJSON) {
										// The endpoint suffix follows the static choice; with no
										// valid choice nothing is posted and no message appears.
										String type = null;
										if (VALUE_ABILITY.equals(VALUE_CHOICE)) {
											type = "language";
										} else if (VALUE_SKILL.equals(VALUE_CHOICE)) {
											type = "skill";
										}
										if (type != null) {
											// 提交server
											HttpHelper.postMvc(
													"mobilePersonnel/saveRecruitInfo/"
															+ type,
													submitJSON,new MvcCallback() {
											@Override
											public void onFailure(String text,
													int flag) {
											}

											@Override
											public void onNoNetworkAccess() {
											}

											@Override
											public void onSuccess(
													Object arrayOrObject,
													JSONObject json) {
												// The activity closes only on success, because the
												// failure callbacks do nothing here.
												getActivity().setResult(Activity.RESULT_OK);
												getActivity().finish();
											}
										}, getActivity(), null);
										}
									}
								});
						if (!allowSubmit) {
							ToastHelper.show(getActivity(),"请完整填写您的相关信息.");
						}
					}
				});

		this.addListener(EmpEntryConstant.KEY_LISTENER_UPDATE_SAVE,
				new BFragment.Listener() {
					@Override
					public void doHandler() {
						boolean allowSubmit = doSaveOrUpdateHandler(new SaveOrUpdateCallback() {
									@Override
									public void doHandler(
											TableLayout blockContainer,
											JSONObject containerJSON,
											JSONObject submitJSON) {
										String type = null;
										// Language records carry langId and skill records skillId,
										// so the loaded block, not VALUE_CHOICE, decides the
										// endpoint.
										if (containerJSON.containsKey("langId")) {
											// 语言
											type = "language";
										} else if (containerJSON.containsKey("skillId")) {
											// 技能
											type = "skill";
										}
										if (type != null) {
											// A body of exactly one entry is not sent; otherwise
											// it is posted without a progress dialog and the
											// activity stays open.
											if (submitJSON.size() != 1) {
												HttpHelperOptModel opts=new HttpHelperOptModel();
												opts.setShowDialog(false);
												HttpHelper.postMvc("mobilePersonnel/saveRecruitInfo/"	+ type,submitJSON,
														new MvcCallback() {
													@Override
													public void onFailure(String text,int flag) {
													}
													@Override
													public void onNoNetworkAccess() {
														// A server's refusal is shown by HttpHelper; this is the only other way the edit is lost.
														ToastHelper.show(getActivity(), "修改失败,请检查网络.");
													}
													@Override
													public void onSuccess(Object obj,JSONObject json) {
													}
												}, getActivity(), opts);
											}
										}
									}
								});
						if (!allowSubmit) {
							ToastHelper.show(getActivity(),
									"修改失败,请完整填写您的相关信息.");
						}
					}
				});
	}

	@Override
	protected void doDeleteHandler2(JSONObject json) {
		JSONObject paramsJSON = new JSONObject();
		if(json.containsKey("skillId")){
			paramsJSON.put("infoType", "skill");
			paramsJSON.put("pkId", json.get("skillId"));
		}else{
			paramsJSON.put("infoType", "language");
			paramsJSON.put("pkId", json.get("langId"));
		}
		doDeleteHandler(paramsJSON);
	}
	

	/**
	 * 不涉及的列表字段
	 */
	@Override
	protected String[] getNotInvolvedFileds() {
		return new String[] { "perBaseId" };
	}

	/**
	 * 主键标识
	 */
	@Override
	protected String getIdKey() {
		return "";
	}

	PopupWindow popWindow = null;
	@SuppressLint("InflateParams")
	@Override
	protected void doPostMvc() {
		// Skills are requested only after languages load successfully, so a failed language load
		// leaves skills unloaded too.
		JSONObject paramsJSON = new JSONObject();
		paramsJSON.put("infoType", "language");
		doPostMvc(paramsJSON, new MvcCallback() {
			@Override
			public void onFailure(String text, int flag) {
			}

			@Override
			public void onNoNetworkAccess() {
			}

			@Override
			public void onSuccess(Object arrayOrObject, JSONObject json) {
				// Languages use the two-argument layout with modelArray directly, bypassing the
				// choice-based override below.
				doLayout4Container(json.getJSONObject("data").getJSONArray(
						"language"), modelArray);
				JSONObject paramsJSON = new JSONObject();
				paramsJSON.put("infoType", "skill");
				doPostMvc(paramsJSON, new MvcCallback() {
					@Override
					public void onFailure(String text, int flag) {
					}

					@Override
					public void onNoNetworkAccess() {
					}

					@Override
					public void onSuccess(Object arrayOrObject, JSONObject json) {
						JSONArray array = json.getJSONObject("data")
								.getJSONArray("skill");
						int len = array.size();
						for (int i = 0; i < len; i++) {
							JSONObject object = array.getJSONObject(i);
							// Each skill record gets its own inflated block. With three records,
							// block 0 gets a top divider and a trailing one of 20, block 1 only
							// the trailing one, and block 2 neither. Each block is tagged with its
							// record for the long-press delete.
							TableLayout blockContainer = (TableLayout) $li
									.inflate(
											R.layout.fragment_emp_entry_baseinformation,
											null);
							if (i == 0) {
								addDevider(blockContainer);
							}
							doLayout4BlockContainer(blockContainer,
									skillModelArray, object);
							if (i != len - 1) {
								addDevider(blockContainer, 20);
							}
							blockContainer.setOnLongClickListener(deleteLongClick);
							blockContainer.setTag(object);
							container.addView(blockContainer);
						}
					}
				});
			}
		});
	}

	@Override
	protected void doHandler() {
		// Read before super.doHandler runs, so VALUE_CHOICE is already set when the base class
		// takes over.
		VALUE_CHOICE = $bundle.getString(KEY_CHOICE);
		super.doHandler();
	}

	@Override
	protected void doModelArray() {
		// **********************************************************[VALUE_ABILITY
		modelArray = new Model[][] { new Model[] {
				new Model("language", "语种", "请选择", "select",new ChildModel(
						MapUtil.toMap(new String[][] { { "typeCode","LanguageType" } }))),
				new Model("lo", "听说能力", "请选择", "select", new ChildModel(
						MapUtil.toMap(new String[][] { { "typeCode",
								"AbilityType" } }))),
				new Model("rw", "读写能力", "请选择", "select", new ChildModel(
						MapUtil.toMap(new String[][] { { "typeCode",
								"AbilityType" } }))) } };
		// **********************************************************[VALUE_SKILL]
		skillModelArray = new Model[][] { new Model[] {
				new Model("skills", "技能", null, "text", null, "请填写您的职业技能"),
				new Model("level", "熟练程度", "请选择", "select", new ChildModel(
						MapUtil.toMap(new String[][] { { "typeCode",
								"AbilityType" } }))),
				new Model("certificatation", "所获证书", null, "text", true),
				new Model("acquaintedDate", "获得日期", null, "time", true),
				new Model("remark", "备注", null, "textarea", true) } };
	}

	@Override
	protected void doLayout4Container(JSONArray array) {
		Model[][] tempArray = null;
		// When the choice is neither value, no array is picked and nothing is laid out.
		if (VALUE_ABILITY.equals(VALUE_CHOICE)) {
			tempArray = modelArray;
		} else if (VALUE_SKILL.equals(VALUE_CHOICE)) {
			tempArray = skillModelArray;
		}
		if (tempArray != null) {
			doLayout4Container(array, tempArray);
		}
	}

	// pop项监听者
	View.OnClickListener click = new View.OnClickListener() {
		// choice persists between clicks; an unknown view id keeps the previous value, or null on
		// the first click, and either of those not equal to VALUE_ABILITY gives the skill title.
		String choice = null;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.abilityskill_language:
				choice = VALUE_ABILITY;
				break;

			case R.id.abilityskill_skill:
				choice = VALUE_SKILL;
				break;
			}
			popWindow.dismiss();
			
			ActivityHelperOpt opt = new ActivityHelperOpt();
			opt.setTitle("添加" + (VALUE_ABILITY.equals(choice) ? "语种" : "技能"));

			Intent intent = new Intent();
			intent.setClass(getActivity(), AddModelActivity.class);
			// AddModelActivity receives the key, this fragment's class name, the ADD state and the
			// choice; its result returns under CODE_ADD.
			intent.putExtra("key", $bundle
					.getString("key"));
			intent.putExtra("__classname_", $fragment.getClass()
					.getName());
			// 状态
			intent.putExtra(EmpEntryConstant.KEY_STATE,
					EmpEntryConstant.ADD);
			// 选择
			intent.putExtra(KEY_CHOICE, choice);

			startActivityForResult(intent, CODE_ADD, opt);
		}
	};

	// 初始化popwindow
	private void initPop(View v) {
		// Both popup items share one listener, which tells them apart by view id.
		View language = v.findViewById(R.id.abilityskill_language);
		View skill = v.findViewById(R.id.abilityskill_skill);
		language.setOnClickListener(click);
		skill.setOnClickListener(click);
	}
}
