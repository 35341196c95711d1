/*
 * Builds an editable form for one category of a new employee's records, named by the "key" bundle
 * value, and shows one TableLayout block per record. doHandler reads stored entry data from shared
 * preferences and builds the field layout in doModelArray. It then either lays out one empty block
 * for an add, or fetches records through doPostMvc and lays them out with doLayout4Container. Each
 * row's Model is the row's tag and holds the shown text (rowVal) and the value to submit; the date
 * picker, the choice screen and the file chooser write into the Model of the row held in etTemp.
 * doSaveOrUpdateHandler reads those Models back, compares them with each block's original JSON tag
 * and hands only the changed fields to a callback that posts them.
 */
package com.selsalin.iEmployee.emp_entry.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.help.DialogHelper;
import com.talvoto.common.help.FileHelper;
import com.talvoto.common.help.SharedPreferencesHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.help.model.ActivityHelperOpt;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.DateUtil;
import com.talvoto.common.util.MapUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.activity.ChoiceItemActivity;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.iEmployee.emp_entry.activity.AddModelActivity;
import com.selsalin.iEmployee.emp_entry.constant.EmpEntryConstant;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

@SuppressLint("InflateParams")
public class BaseInformationFragment extends BFragment {

    /**
     * Request code for the AddModelActivity launched by addview_click; an OK result with this code
     * reloads the list in onActivityResult.
     */
    protected final int CODE_ADD = 1008;


    /**
     * Values of Model.xtype. doLayout4BlockContainer chooses each editor's behaviour from them,
     * and doSaveOrUpdateHandler reads on-screen text only for TEXT, IDCARD and TEXTAREA rows.
     * Other types keep the value a picker or chooser already stored in the Model.
     */
    protected final String TEXT = "text";
    protected final String TIME = "time";
    protected final String SP_TIME = "sp_time";
    protected final String TEXTAREA = "textarea";
    protected final String IDCARD = "idcard";
    protected final String SELECT = "select";
    protected final String UPLOAD = "upload";

    /**
     * Used as a Model tip. edittextClick builds a picker title as tip plus field label, so a
     * TIP_SELECT row labelled 性别 opens a picker titled 请选择性别.
     */
    protected final String TIP_SELECT = "请选择";

    /**
     * The picker-type EditText tapped last in edittextClick. onActivityResult and the date dialog
     * write the chosen value into this row, so it must be set before a picker or chooser opens,
     * and the next tap replaces it.
     */
    private EditText etTemp;

    /**
     * Request code for ChoiceItemActivity; its OK result fills the SELECT row in etTemp.
     */
    private int REQUEST_CODE_S_C = 1005;

    /**
     * Request code for the system file chooser; its OK result puts the chosen file path into the
     * row in etTemp.
     */
    private int FILE_SELECT_CODE = 2001;

    /**
     * Set in doHandler from _key_state. When true, blocks get no long-press delete and UPLOAD rows
     * open the chooser instead of downloading.
     */
    protected boolean isAdd;

    /**
     * Read-only mode. It disables every EditText, stops the add screen from opening by itself on
     * an empty list, and stops long-press delete.
     */
    protected boolean isView;

    /**
     * Holds one TableLayout per record. doSaveOrUpdateHandler skips any child that is not a
     * TableLayout.
     */
    LinearLayout container = null;

    /**
     * Parsed from shared preferences in doHandler and left null when the stored string is empty.
     * Its userStatus chooses the form layout and can force read-only mode.
     */
    JSONObject perEntryEmpJSON = null;

    /**
     * Cleared after the first successful fetch, so the add screen opens by itself at most once;
     * reloads after an add or delete do not open it again.
     */
    boolean isInit = true;//标记是否第一次加载页面

    /**
     * Field templates in groups, one inner array per group with a dotted divider between groups.
     * Every block clones these templates, so they never hold a record's values.
     */
    Model[][] modelArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // doView later looks up container_linearlayout in this inflated view.
        return inflater.inflate(R.layout.empty, container, false);
    }

    @Override
    protected void doView() {
        super.doView();

        // getView is the view returned by onCreateView, so this lookup needs that view to exist
        // already.
        container = (LinearLayout) getView().findViewById(R.id.container_linearlayout);
    }

    @Override
    protected void doListener() {
        super.doListener();

        // Opens AddModelActivity in ADD state with the same key and this fragment's class name.
        // Its result returns under CODE_ADD and triggers a reload.
        this.addListener("addview_click", new Listener() {

            @Override
            public void doHandler() {
                ActivityHelperOpt opt = new ActivityHelperOpt();
                // The title is 添加 plus getOptTitle(), so the base form shows 添加基本信息 and subclasses
                // change it by overriding getOptTitle.
                opt.setTitle(("添加" + getOptTitle()));

                Intent intent = new Intent();
                intent.setClass($context, AddModelActivity.class);
                intent.putExtra("key", $bundle.getString("key"));
                intent.putExtra("__classname_", $fragment.getClass().getName());
                intent.putExtra("_key_state", EmpEntryConstant.ADD);
                BaseInformationFragment.this.startActivityForResult(intent, CODE_ADD, opt);
            }
        });

        // Edit-mode save: validates every block and posts each changed block on its own, with no
        // progress dialog.
        addListener("fragment_update_save", new Listener() {

            @Override
            public void doHandler() {
                boolean allowSubmit = doSaveOrUpdateHandler(new SaveOrUpdateCallback() {

                    @Override
                    public void doHandler(final TableLayout block, final JSONObject json, final JSONObject submitJSON) {
                        // doSaveOrUpdateHandler has already removed unchanged model fields, but
                        // the record's other keys stay. A submitJSON with exactly one key is not
                        // posted here; the add path has no such check.
                        if (submitJSON.size() == 1) return;
                        // specialVal shows its own toast when startDate is after endDate, and this
                        // block is then skipped.
                        if(!specialVal(json)) return;
                        HttpHelperOptModel opts = new HttpHelperOptModel();
                        opts.setShowDialog(false);
                        HttpHelper.postMvc("mobilePersonnel/saveRecruitInfo/" + $bundle.getString("key"), submitJSON, new MvcCallback() {

                            @Override
                            public void onSuccess(Object object, JSONObject result) {
                                // The merged json becomes the block's new tag, so the next save
                                // compares against what was saved and does not send the same edits
                                // again.
                                block.setTag(json);
                            }

                            @Override
                            public void onNoNetworkAccess() {
                                // A server's refusal is shown by HttpHelper; this is the only other way the edit is lost.
                                ToastHelper.show(getActivity(), "修改失败,请检查网络.");
                            }

                            @Override
                            public void onFailure(String message, int code) {
                            }
                        }, $context, opts);
                    }
                });
                // allowSubmit is false only when a required field was empty. That field already
                // shows an error, and any blocks before it in the container may already have been
                // posted.
                if (!allowSubmit) ToastHelper.show(getActivity(), "修改失败,请完整填写您的相关信息.");
            }
        });

        // Add-mode save for the single empty block. On success it returns RESULT_OK and finishes,
        // and the screen that started it with CODE_ADD then reloads.
        addListener("fragment_add_save", new Listener() {

            @Override
            public void doHandler() {
                boolean allowSubmit = false;
                allowSubmit = doSaveOrUpdateHandler(new SaveOrUpdateCallback() {

                    @Override
                    public void doHandler(TableLayout block, JSONObject json, JSONObject submitJSON) {
                        if(!specialVal(json)) return;
                        HttpHelper.postMvc("mobilePersonnel/saveRecruitInfo/" + $bundle.getString("key"), submitJSON, new MvcCallback() {

                            @Override
                            public void onSuccess(Object object, JSONObject result) {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }

                            @Override
                            public void onNoNetworkAccess() {
                            }

                            @Override
                            public void onFailure(String message, int code) {
                            }
                        }, $context, null);
                    }
                });
                if (!allowSubmit) ToastHelper.show(getActivity(), "请完整填写您的相关信息.");
            }
        });

        // Removing the old blocks first matters because doLayout4Container only appends, so
        // refetching without it would show every record twice.
        addListener("fragment_reload_page", new Listener() {

            @Override
            public void doHandler() {
                container.removeAllViews();
                doPostMvc();
            }
        });
    }

    /**
     * Must run before any layout, since doLayout4Container(array) reads modelArray. doHandler
     * calls it only after perEntryEmpJSON is loaded, because the choice between the two layouts
     * depends on it.
     */
    protected void doModelArray() {
        // Users with userStatus below 3 get the shorter form. Everyone else gets extra groups such
        // as work history, bank and housing fund. Without stored entry data (perEntryEmpJSON null)
        // the shorter form is used.
        if (perEntryEmpJSON == null || perEntryEmpJSON.getInteger("userStatus") < 3) {
            // Short form: fixedNum is its only optional field, so every other row is required on
            // save.
            modelArray = new Model[][]{
                    {
                            new Model("chnName", "姓名", null, TEXT),
                            new Model("gender", "性别", TIP_SELECT, SELECT, new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "Gender"}}))),
                            new Model("birthday", "出生日期", TIP_SELECT, TIME),
                            new Model("mobNum", "手机号码", null, TEXT, InputType.TYPE_CLASS_PHONE, "11位手机号码"),
                            new Model("fixedNum", "固定电话", null, TEXT, InputType.TYPE_CLASS_PHONE, "如:021-0000000",true),
                            new Model("email", "邮箱地址", null, TEXT, InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, "example@website.com")
                    },
                    {
                            new Model("nationality", "民族", null, SELECT, new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "Nation"}}))),
                            new Model("nativePlace", "籍贯", TIP_SELECT, TEXT),
                            new Model("politicsStatus", "政治面貌", TIP_SELECT, SELECT, new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "PoliticalParty"}}))),
                            new Model("maritalStatus", "婚姻状况", TIP_SELECT, SELECT, new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "Marriage"}})))
                    },
                    {
                            new Model("idType", "证件类型", TIP_SELECT, SELECT, new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "CredentialsType"}}))),
                            new Model("idCode", "证件号码", null, IDCARD, InputType.TYPE_CLASS_NUMBER, "如身份证,请填写18位身份证号."),
                            new Model("hukouType", "户口类型", TIP_SELECT, SELECT, new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "HukouType"}}))),
                            new Model("hukouAddr", "户籍地址", null, TEXTAREA, null, "户籍所在地详细地址"),
                            new Model("nowAddr", "现居住地址", null, TEXTAREA, null, "当前居住地详细地址")
                    }
            };
        } else {
            // Long form: engName, usedName, fixedNum, zipCode and housingfundAccount are optional,
            // and all other rows are required on save.
            modelArray = new Model[][]{
                    {
                            new Model("chnName", "姓名", null, TEXT),
                            new Model("engName", "英文名", null, TEXT, true),
                            new Model("usedName", "曾用名", null, TEXT, true),
                            new Model("gender", "性别", TIP_SELECT, SELECT, new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "Gender"}}))),
                            new Model("birthday", "出生日期", TIP_SELECT, TIME),
                            new Model("mobNum", "手机号码", null, TEXT, InputType.TYPE_CLASS_PHONE, "11位手机号码"),
                            new Model("fixedNum", "固定电话", null, TEXT, InputType.TYPE_CLASS_PHONE, "如:021-0000000",true),
                            new Model("email", "邮箱地址", null, TEXT, InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, "example@website.com")
                    },
                    {
                            new Model("nationality", "民族", null, SELECT, new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "Nation"}}))),
                            new Model("nativePlace", "籍贯", TIP_SELECT, TEXT),
                            new Model("politicsStatus", "政治面貌", TIP_SELECT, SELECT, new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "PoliticalParty"}}))),
                            new Model("maritalStatus", "婚姻状况", TIP_SELECT, SELECT, new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "Marriage"}})))
                    },
                    {
                            new Model("idType", "证件类型", TIP_SELECT, SELECT, new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "CredentialsType"}}))),
                            new Model("idCode", "证件号码", null, IDCARD, null, "如身份证,请填写18位身份证号."),
                            new Model("hukouType", "户口类型", TIP_SELECT, SELECT, new ChildModel(MapUtil.toMap(new String[][]{{"typeCode", "HukouType"}}))),
                            new Model("hukouAddr", "户籍地址", null, TEXTAREA, null, "户籍所在地详细地址"),
                            new Model("nowAddr", "现居住地址", null, TEXTAREA, null, "当前居住地详细地址"),
                            new Model("contactAddress", "通讯地址", null, TEXTAREA, null, "可联系到您的地址"),
                            new Model("zipCode", "邮编", null, TEXT, InputType.TYPE_CLASS_NUMBER, "通讯地址对应的邮编",true)
                    },
                    {
                            new Model("serviceYears", "加入本司前工龄", null, TEXT, InputType.TYPE_CLASS_NUMBER, null),
                            new Model("firstStartDate", "首次工作时间", null, TIME)
                    },
                    {
                            new Model("bankName", "银行名称", null, TEXT),
                            new Model("bankAccount", "银行卡卡号", null, TEXT, InputType.TYPE_CLASS_NUMBER, "对应银行的银行卡卡号")
                    },
                    {
                            new Model("housingfundAccount", "住房公积金", null, TEXT, true)
                    }
            };
        }
    }

    /**
     * Keys removed from every submitJSON before it is posted. The original record's other keys are
     * otherwise sent along, and subclasses can list more here.
     */
    protected String[] getNotInvolvedFileds() {
        return new String[]{"preUserId"};
    }

    @Override
    protected void doHandler() {
        // The default is an empty string, and an empty stored value leaves perEntryEmpJSON null,
        // which selects the short form.
        String perEntryEmpData = (String) SharedPreferencesHelper.getParam($context, "_key_user_per_entry_data", new String());
        if (perEntryEmpData.length() > 0) {
            perEntryEmpJSON = JSON.parseObject(perEntryEmpData);
        }
        // modelArray is built before the layout calls below, which read it.
        doModelArray();
        super.doHandler();
        // A _key_state of ADD opens an empty form for a new record, with a single empty JSON object
        // as its only block. A value of VIEW, or a userStatus of 9, makes the fields read-only.
        isAdd = (EmpEntryConstant.ADD == $bundle.getInt("_key_state"));
        if (isAdd) {
            JSONArray array = new JSONArray();
            array.add(new JSONObject());
            doLayout4Container(array);
        } else {
            isView = (EmpEntryConstant.VIEW == $bundle.getInt("_key_state"));
            // A VIEW state from the bundle wins. userStatus 9 is checked only when that state is
            // not VIEW, and an ADD state never becomes read-only.
            if ((!isView) && perEntryEmpJSON != null) {
                isView = perEntryEmpJSON.getInteger("userStatus").intValue() == 9 ? true : false;
            }
            doPostMvc();
        }
    }

    /**
     * Asks for the records of infoType = key. The response's data object holds them in an array
     * under that same key, so key "x" reads result.data.x.
     */
    protected void doPostMvc() {
        JSONObject params = new JSONObject();
        params.put("infoType", $bundle.getString("key"));
        doPostMvc(params, new MvcCallback() {

            @Override
            public void onSuccess(Object object, JSONObject result) {
                JSONArray array = result.getJSONObject("data").getJSONArray($bundle.getString("key"));
                // On the first load, with no records and editing allowed, the add screen opens by
                // itself. The empty array still goes to doLayout4Container, which then adds
                // nothing.
                if (isInit && array.size() == 0 && !isView) {
                    fireListener("addview_click");
                }
                isInit = false;
                doLayout4Container(array);
            }

            @Override
            public void onNoNetworkAccess() {
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    /**
     * Posts without a dialog and relays success through $handler.post, so the caller's view work
     * does not run directly inside HttpHelper's callback. Failure and no-network are not passed
     * on, so the given callback only ever gets onSuccess.
     */
    protected void doPostMvc(final JSONObject params, final MvcCallback callback) {
        HttpHelperOptModel opts = new HttpHelperOptModel();
        opts.setShowDialog(false);
        HttpHelper.postMvc("mobilePersonnel/searchPreRecuitList", params, new MvcCallback() {

            @Override
            public void onSuccess(final Object object, final JSONObject result) {
                $handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onSuccess(object, result);
                    }
                });
            }

            @Override
            public void onNoNetworkAccess() {
            }

            @Override
            public void onFailure(String message, int code) {
            }
        }, $context, opts);
    }

    protected void doLayout4Container(JSONArray array) {
        doLayout4Container(array, modelArray);
    }


    /**
     * Each record becomes a block. A 1px divider is added inside every block except the last, so
     * three records give dividers at the ends of the first two blocks.
     */
    protected void doLayout4Container(JSONArray array, final Model[][] modelArray) {
        int len = array.size();
        for (int i = 0; i < len; i++) {
            JSONObject json = array.getJSONObject(i);

            TableLayout blockContainer = (TableLayout) $li.inflate(R.layout.fragment_emp_entry_baseinformation, null);
            doLayout4BlockContainer(blockContainer, modelArray, json);
            if (i != len - 1) addDevider(blockContainer);
            // doSaveOrUpdateHandler edits a clone of this tag, and the update callback replaces it
            // only after a successful save.
            blockContainer.setTag(json);// 把数据设置到容器tag中,用于保存修改操作

            // Long-press delete needs a subclass to supply getIdKey, and is left off in view and
            // add states.
            if (getIdKey() != null && (!isView) && (!isAdd)) blockContainer.setOnLongClickListener(deleteLongClick);
            container.addView(blockContainer);
        }
    }

    /**
     * Null here means the base form has no delete for each record.
     */
    protected String getIdKey() {
        return null;
    }

    /**
     * One listener serves every block. Its tag field keeps the long-pressed block's JSON until the
     * dialog is confirmed, and a second long press before that replaces it.
     */
    View.OnLongClickListener deleteLongClick = new View.OnLongClickListener() {
        Object tag;

        @Override
        public boolean onLongClick(View v) {
            tag = v.getTag();
            // Returning false leaves the long press unconsumed when the view carries no record.
            if (tag == null) return false;
            DialogHelper.show($context, "删除操作", "该操作不可逆,请谨慎操作!", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doDeleteHandler2((JSONObject) tag);
                }
            }, null);
            return true;
        }
    };


    protected void doDeleteHandler2(JSONObject json) {
        // Reads the record id under the subclass's getIdKey field as an int and deletes by it.
        int pkId = json.getIntValue(getIdKey());
        doDeleteHandler(pkId);
    }

    /**
     * After a delete, all blocks are cleared and fetched again, the same way fragment_reload_page
     * does it.
     */
    protected void doDeleteHandler(JSONObject params) {
        HttpHelper.postMvc("mobilePersonnel/delInfoTypeById", params, new MvcCallback() {

            @Override
            public void onSuccess(Object object, JSONObject result) {
                ToastHelper.show($context, "操作成功!");
                container.removeAllViews();
                doPostMvc();
            }

            @Override
            public void onNoNetworkAccess() {
            }

            @Override
            public void onFailure(String message, int code) {
            }
        }, $context, null);
    }

    protected String getOptTitle() {
        return "基本信息";
    }

    /**
     * Each row needs its own Model so that one block's rowVal and value never show up in another
     * block. The constructor copies name, label, tip, xtype, inputType and hint. A new ChildModel
     * wraps the same queryParams map.
     */
    private Model clone(Model o) {
        Model m = new Model(o.name, o.filed, o.tip, o.xtype, o.inputType, o.hint);
        m.allowBlank = o.allowBlank;
        m.rowVal = o.rowVal;
        m.value = o.value;
        if (o.childModel != null) {
            m.childModel = new ChildModel(o.childModel.queryParams);
        }
        return m;
    }

    /**
     * One TableRow per Model, grouped as in modelArray, with a dotted divider between groups but
     * not after the last.
     */
    protected void doLayout4BlockContainer(LinearLayout container, Model[][] modelArray, final JSONObject json) {
        int len = modelArray.length;
        for (int i = 0; i < len; i++) {
            Model[] models = modelArray[i];
            final int lenJ = models.length;
            for (int j = 0; j < lenJ; j++) {
                Model m = clone(models[j]);

                TableRow tr = (TableRow) $li.inflate(R.layout.table_row_emp_entry, null);
                container.addView(tr);

                TextView tvFiled = (TextView) tr.findViewById(R.id.emp_entry_tr_filed);
                EditText etVal = (EditText) tr.findViewById(R.id.emp_entry_tr_val);

                // Required rows get the red marker and optional (allowBlank) rows get the blank
                // layer, matching the check in doSaveOrUpdateHandler.
                Drawable start = $res.getDrawable(m.allowBlank ? R.drawable.start_blank_layer : R.drawable.start_red);
                tvFiled.setCompoundDrawablesWithIntrinsicBounds(start, null, null, null);

                // Missing or null keys leave the row empty. SELECT keeps the code in value and
                // shows the label from name + "Name". TIME values are epoch seconds: 86400 becomes
                // 86400000 ms and is then shown as yyyy/MM/dd.
                if (json.containsKey(m.name) && json.get(m.name) != null) {

                    if (SELECT.equals(m.xtype)) {
                        m.value = json.getString(m.name);
                        m.rowVal = json.getString(m.name + "Name");
                    } else if (TIME.equals(m.xtype)) {
                        m.value = m.rowVal = DateUtil.l2s(json.getLong(m.name) * 1000, "yyyy/MM/dd");
                    } else {
                        m.value = m.rowVal = json.getString(m.name);
                    }
                    etVal.setText(m.rowVal);
                }

                tvFiled.setText(m.filed + " :");
                // The row tag is how edittextClick, onActivityResult and doSaveOrUpdateHandler
                // find this row's Model.
                tr.setTag(m);

                if (isView) {
                    etVal.setEnabled(false);
                } else {
                    // With no hint given, the field label is shown as the hint.
                    if (m.hint == null) m.hint = m.filed;
                    etVal.setHint(m.hint);

                    if (m.inputType != null) etVal.setInputType(m.inputType);
                    // Picker-type rows cannot take focus, so no keyboard opens and a tap goes
                    // straight to the click listener.
                    if (SP_TIME.equals(m.xtype) || TIME.equals(m.xtype) || SELECT.equals(m.xtype) || UPLOAD.equals(m.xtype)) {
                        etVal.setFocusable(false);
                        etVal.setFocusableInTouchMode(false);

                        // Outside add mode an UPLOAD row only downloads its stored value. The
                        // value is captured when the row is laid out, so later changes to m.value
                        // do not change what is downloaded.
                        if((!isAdd) && UPLOAD.equals(m.xtype)){
                            etVal.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.download), null);
                            final String value = m.value;
                            etVal.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(value != null) {
                                        ToastHelper.show($context, "开始下载...");
                                        HttpHelper.download($context, value, "com.selsalin/download/");
                                    }
                                }
                            });
                        }else {
                            Drawable rightDrawable;
                            // The arrow marks a choice list; every other picker type here gets the
                            // calendar icon.
                            if (SELECT.equals(m.xtype)) {
                                rightDrawable = getResources().getDrawable(R.drawable.arrow_red_21);
                            } else {
                                rightDrawable = getResources().getDrawable(R.drawable.calendar_pink);
                            }
                            etVal.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
                            etVal.setOnClickListener(edittextClick);
                        }
                    } else if (TEXT.equals(m.xtype)) {
                        // TEXT rows are single-line. TEXTAREA rows get no setup here and keep the
                        // layout's default.
                        etVal.setSingleLine(true);
                        etVal.setOnFocusChangeListener(etValFocusChange);
                    } else if (IDCARD.equals(m.xtype)) {
                        // Caps ID input at 18 characters and accepts only digits and the letters
                        // x, y and z in either case.
                        etVal.setFilters(new InputFilter[]{new LengthFilter(18)});
                        etVal.setKeyListener(DigitsKeyListener.getInstance("0123456789xyzXYZ"));
                        etVal.setOnFocusChangeListener(etValFocusChange);
                    }
                }

                // The top margin goes on a group's first row and the bottom one on its last, so a
                // one-row group gets both.
                int t = 0;
                int b = 0;
                if (j == 0) t = $res.getDimensionPixelOffset(R.dimen.emp_entry_tablerow_marginTop);
                if (j == lenJ - 1) b = $res.getDimensionPixelOffset(R.dimen.emp_entry_tablerow_padding_bottom);
                ViewHelper.setMargins(tr, $res.getDimensionPixelOffset(R.dimen.emp_entry_tablerow_margin_left), t, $res.getDimensionPixelOffset(R.dimen.emp_entry_tablerow_margin_right), b);
            }
            if (i != len - 1) addDevider(container, $res.getDimensionPixelOffset(R.dimen.emp_entry_tablerow_margin_left));
        }
    }

    /**
     * Solid 1px divider, used between record blocks.
     */
    protected void addDevider(LinearLayout container) {
        View v = new View($context);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        container.addView(v);
        v.setBackgroundColor($res.getColor(R.color.devider_text_line));
    }

    /**
     * 3px divider. A positive margin gives a dotted drawable drawn in a software layer and inset
     * on both sides; zero or less gives a solid line.
     */
    protected void addDevider(LinearLayout container, int margin) {
        View v = new View($context);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
        container.addView(v);

        if (margin > 0) {
            v.setBackgroundDrawable($res.getDrawable(R.drawable.dotted_line));
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            ViewHelper.setMargins(v, margin, 0, margin, 0);
        } else {
            v.setBackgroundColor($res.getColor(R.color.devider_text_line));
        }
    }

    View.OnFocusChangeListener etValFocusChange = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus clears the 此项为必填项 error that doSaveOrUpdateHandler set.
            if (hasFocus) ((EditText) v).setError(null);
        }
    };

    View.OnClickListener edittextClick = new View.OnClickListener() {
        String title = null;

        @Override
        public void onClick(View v) {
            // Remembered for onActivityResult and for the date dialog's confirm button, which both
            // write into this row.
            etTemp = (EditText) v;
            etTemp.setError(null);
            // The Model is found through the parent's tag, so this needs the EditText to be a
            // direct child of the TableRow.
            Model m = (Model) ((TableRow) v.getParent()).getTag();

            title = m.tip + m.filed;

            if (TIME.equals(m.xtype) || SP_TIME.equals(m.xtype)) {

                Calendar calendar = Calendar.getInstance();

                try {
                    // Opens at the row's current date when it has one. With no value, or when
                    // parsing fails, the calendar stays at today.
                    if (!ObjectUtil.isEmpty(m.rowVal)) {
                        calendar.setTime(DateUtil.s2d(m.rowVal, "yyyy/MM/dd"));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // No date-set listener is given; the custom positive button reads the picker
                // itself.
                final DatePickerDialog datePickerDialog = new DatePickerDialog($context, null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int dayOfMonth = datePicker.getDayOfMonth();
                        Date d = DateUtil.i2d(year, month, dayOfMonth);

                        // value and rowVal both get the formatted date. Save treats it as
                        // unchanged when it matches the original seconds formatted the same way.
                        m.rowVal = m.value = DateUtil.d2s(d, "yyyy/MM/dd");
                        etTemp.setText(m.rowVal);
                    }
                });
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        datePickerDialog.dismiss();
                        datePickerDialog.cancel();
                    }
                });
                datePickerDialog.setTitle(title);
                datePickerDialog.show();

            } else if (SELECT.equals(m.xtype)) {

                // ChoiceItemActivity gets the title, bgColor and each query param as a string
                // extra. A typeCode of Gender becomes extra typeCode = "Gender", and non-String
                // values are JSON-encoded first.
                Intent intent = new Intent();
                intent.putExtra("__title_", title);
                intent.putExtra("__bgcolor_", bgColor);
                intent.setClass($context, ChoiceItemActivity.class);

                if (m.childModel != null && m.childModel.queryParams != null) {
                    Map<String, Object> queryParams = m.childModel.queryParams;
                    Set<String> queryParamsKeys = queryParams.keySet();
                    for (String name : queryParamsKeys) {
                        Object val = queryParams.get(name);
                        intent.putExtra(name, (val instanceof String) ? (String) val : JSON.toJSONString(val));
                    }
                }
                BaseInformationFragment.this.startActivityForResult(intent, REQUEST_CODE_S_C);
            } else if(UPLOAD.equals(m.xtype)){

                // Asks the system chooser for any openable file. When no app can handle it, the
                // exception is caught and nothing happens.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    startActivityForResult(
                            Intent.createChooser(intent, "请选择一个文件上传."),
                            FILE_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                }
            }
        }
    };


    /**
     * Length cap for input. With maxLength 18, 16 characters present and a 5-character paste
     * replacing nothing, keep = 18 − 16 = 2 and only the first 2 pasted characters are inserted.
     */
    private class LengthFilter implements InputFilter {
        private int maxLength;

        public LengthFilter(int max) {
            maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Keeps what still fits in place of the replaced range; null keeps the whole change.
            int keep = maxLength - (dest.length() - (dend - dstart));
            if (keep >= end - start) return null;
            return keep <= 0 ? "" : source.subSequence(start, start + keep);
        }
    }

    /**
     * Template and live state of one form row. name is the JSON key and filed the label. rowVal is
     * the shown text and value what is submitted; for SELECT these are the label and the code, for
     * other types the same string. allowBlank false makes the row required.
     */
    public class Model {
        public String name;
        public String filed;
        public String tip = "请填写";
        public String xtype;
        public String rowVal;
        public String value;
        public boolean allowBlank = false;

        public Integer inputType;
        public String hint;
        public ChildModel childModel;

        /**
         * A null tip keeps the default 请填写 prefix.
         */
        public Model(String name, String filed, String tip, String xtype) {
            this.name = name;
            this.filed = filed;
            this.xtype = xtype;
            if (tip != null) this.tip = tip;
        }

        public Model(String name, String filed, String tip, String xtype, ChildModel childModel) {
            this(name, filed, tip, xtype);
            this.childModel = childModel;
        }

        public Model(String name, String filed, String tip, String xtype, ChildModel childModel, boolean allowBlank) {
            this(name, filed, tip, xtype, childModel);
            this.allowBlank = allowBlank;
        }

        public Model(String name, String filed, String tip, String xtype, boolean allowBlank) {
            this(name, filed, tip, xtype);
            this.allowBlank = allowBlank;
        }

        public Model(String name, String filed, String tip, String xtype, Integer inputType, String hint) {
            this(name, filed, tip, xtype);
            this.inputType = inputType;
            this.hint = hint;
        }

        public Model(String name, String filed, String tip, String xtype, Integer inputType, String hint, boolean allowBlank) {
            this(name, filed, tip, xtype, inputType, hint);
            this.allowBlank = allowBlank;
        }
    }

    /**
     * Its queryParams are forwarded as intent extras to ChoiceItemActivity when a SELECT row is
     * tapped.
     */
    protected class ChildModel {
        public Map<String, Object> queryParams;

        public ChildModel(Map<String, Object> queryParams) {
            this.queryParams = queryParams;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; a cancelled picker or chooser leaves the row as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_S_C) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The "value" extra is JSON with dict_id and dict_chn_name. A dict_id of 2
                    // stores value "2", and save later needs it to be integer text because it
                    // calls Integer.valueOf on it.
                    JSONObject json = JSON.parseObject(bundle.getString("value"));
                    TableRow tr = (TableRow) etTemp.getParent();
                    Model m = (Model) tr.getTag();
                    m.value = String.valueOf(json.getString("dict_id"));
                    m.rowVal = json.getString("dict_chn_name");
                    etTemp.setText(json.getString("dict_chn_name"));
                    ((TableRow) etTemp.getParent()).setTag(m);
                }
            } else if (requestCode == CODE_ADD) {
                // Reloads so the record just added appears as a new block.
                fireListener("fragment_reload_page");
            } else if(requestCode == FILE_SELECT_CODE) {
                // Get the Uri of the selected file
                Uri uri = data.getData();
                // No Uri means no file was chosen, and the row stays as it was.
                if(uri == null) return ;

                // Tries a general path lookup first and an image lookup second. The result, even
                // null, goes into the row as both value and text.
                String path = FileHelper.getPath($context, uri);
                if(path == null) path = DeviceHelper.getImagePath($context, uri);
                TableRow tr = (TableRow) etTemp.getParent();
                Model m = (Model) tr.getTag();
                m.value = path;
                m.rowVal = path;
                etTemp.setText(m.rowVal);
            }
        }
    }

    /**
     * Sends infoType = key and pkId to the delete overload above, which reloads on success.
     */
    protected void doDeleteHandler(int pkId) {
        JSONObject params = new JSONObject();
        params.put("infoType", $bundle.get("key"));
        params.put("pkId", pkId);
        this.doDeleteHandler(params);
    }


    /**
     * Validates and collects edits block by block, in container order. Each block's tag is cloned
     * twice: json becomes the full record with edits merged in, and submitJSON keeps only changed
     * model fields plus the record's other keys. The first empty required field stops everything
     * and returns false, after the callback has already run for earlier blocks.
     */
    protected boolean doSaveOrUpdateHandler(SaveOrUpdateCallback callback) {
        boolean allowSubmit = true;
        int len = container.getChildCount();
        for (int i = 0; i < len; i++) {
            View child = container.getChildAt(i);
            if (child instanceof TableLayout == false) continue;

            TableLayout blockContainer = (TableLayout) child;
            // Edits go into a copy, so the block's tag keeps the last saved state until a save
            // succeeds.
            JSONObject json = (JSONObject) ((JSONObject) blockContainer.getTag()).clone();
            if (json == null) continue;

            JSONObject submitJSON = (JSONObject) json.clone();
            int lenJ = blockContainer.getChildCount();

            for (int j = 0; j < lenJ; j++) {
                View tableRow = blockContainer.getChildAt(j);
                if (tableRow instanceof TableRow == false) continue;

                Object tag = tableRow.getTag();
                if (tag == null) continue;

                Model m = (Model) tag;
                EditText etVal = (EditText) tableRow.findViewById(R.id.emp_entry_tr_val);
                // Only text-entry types read the screen. SELECT and TIME values were already put
                // into the Model by their pickers.
                if (m.xtype == TEXT || m.xtype == IDCARD || m.xtype == TEXTAREA) {
                    m.rowVal = etVal.getText().toString().trim();
                    // An empty numeric field becomes null, which the check below removes from the
                    // submission instead of sending an empty string.
                    if (ObjectUtil.isEmpty(m.rowVal) && m.inputType != null && m.inputType.intValue() == InputType.TYPE_CLASS_NUMBER)//数字类型且值为空,保存为null
                        m.value = null;
                    else
                        m.value = m.rowVal;
                }

                // Gender originally 1 and a chosen dict_id of 2 give "2", which is not equal to
                // "1": submit gets gender 2 and drops genderName, while json gets gender 2 plus
                // the new label. An optional field whose value is null sends no key.
                if (m.allowBlank || (!ObjectUtil.isEmpty(m.value))) {
                    if (m.value != null) {
                        if (m.value.equals(json.getString(m.name))) {//未编辑
                            submitJSON.remove(m.name);
                            if (SELECT.equals(m.xtype)) {
                                String name = m.name + "Name";
                                submitJSON.remove(name);
                            }
                        } else if (TIME.equals(m.xtype) && json.getLong(m.name) != null && m.value.equals(DateUtil.l2s(json.getLong(m.name) * 1000, "yyyy/MM/dd"))) {
                            submitJSON.remove(m.name);
                        } else if (SELECT.equals(m.xtype)) {
                            String name = m.name + "Name";
                            submitJSON.remove(name);
                            json.put(m.name + "Name", m.rowVal);
                            json.put(m.name, Integer.valueOf(m.value));
                            submitJSON.put(m.name, Integer.valueOf(m.value));
                        } else {
                            json.put(m.name, m.value);
                            submitJSON.put(m.name, m.value);
                        }
                    } else {
                        submitJSON.remove(m.name);
                    }
                } else {
                    allowSubmit = false;
                    etVal.setError("此项为必填项.");
                    return allowSubmit;
                }
            }


            if (allowSubmit) {
                String[] fields = getNotInvolvedFileds();
                for (String filed : fields) {// 操作的时候去除一些与操作无关的字段
                    submitJSON.remove(filed);
                }
                // A block whose submitJSON ends up empty is never passed to the callback.
                if (callback != null && submitJSON.size() > 0) {
                    callback.doHandler(blockContainer, json, submitJSON);
                }
            }
        }
        return allowSubmit;
    }

    /**
     * Called for each block with something to submit, in container order, while the loop is still
     * running and before later blocks are validated.
     */
    protected interface SaveOrUpdateCallback {
        /**
         * @param clientObject 合并了修改值的完整json
         * @param submitObject 修改提交的json
         */
        public void doHandler(TableLayout block, JSONObject clientObject, JSONObject submitObject);
    }

    /**
     * Rejects a record whose startDate is later than its endDate. String dates are parsed as
     * "yyyy/MM/dd", and any other value is taken as epoch seconds. A parse failure lets the save go through.
     */
    public boolean specialVal(JSONObject json){
        if(json.containsKey("startDate") && json.containsKey("endDate")){
            Object sv = json.get("startDate"),ev = json.get("endDate");
            try {
                // Strings are parsed to milliseconds, and numbers are treated as seconds and
                // multiplied by 1000. A startDate of 1000 against an endDate of 900 gives 1000000
                // > 900000, so the save is rejected, while equal dates pass.
                long lsv = sv instanceof String ? DateUtil.s2d(((String)sv), "yyyy/MM/dd").getTime() : ((Number)sv).longValue() * 1000,
                        lev = ev instanceof String ? DateUtil.s2d(((String)ev), "yyyy/MM/dd").getTime() : ((Number)ev).longValue() * 1000;
                if(lsv > lev){
                    ToastHelper.show(getActivity(), "开始日期不可晚于结束日期.");
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return true;
    }
}
