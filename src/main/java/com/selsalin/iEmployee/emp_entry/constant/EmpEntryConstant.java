/*
 * Holds shared keys and codes for the employee-entry screens: KEY_STATE carries one of EDIT, ADD
 * or VIEW in an intent, the KEY_LISTENER strings name fragment listeners, and the other strings
 * name the information sections.
 */
package com.selsalin.iEmployee.emp_entry.constant;

public class EmpEntryConstant {
	
	/**
	 * AbilitySkillFragment sends ADD under this key when it opens AddModelActivity.
	 */
	public static final String KEY_STATE = "_key_state";
	public static final int EDIT = 1; 
	public static final int ADD = 2;
	public static final int VIEW = -1;
	public static final String KEY_LISTENER_ADD_SAVE = "fragment_add_save";
	public static final String KEY_LISTENER_UPDATE_SAVE = "fragment_update_save";
	public static final String KEY_LISTENER_VIEW_CLICK = "addview_click";
	public static final String KEY_LISTENER_RELOAD_PAGE = "fragment_reload_page";
	
	
	public final static String BASEINFO = "baseinfo";
	public final static String UPLOAD_ANNEX = "files";
	public final static String TRA_EXP = "training";		// 项目/培训经验
	public final static String SKILL = "skill";				// 技能
	public final static String CON_INFO = "c_i";
	public final static String EMP_INFO = "e_i";
	public final static String ABI = "language";			//语言
	public final static String ABI_SKILL = "a_s"; 			//技能
	public final static String FAM_BG = "family";
	public final static String WORK_EXP = "workexp";
	public final static String EME_CON = "emergency";
	public final static String EDU_BG = "edu";
}
