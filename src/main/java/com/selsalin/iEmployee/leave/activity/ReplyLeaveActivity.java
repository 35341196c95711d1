/*
 * Lists pending leave orders from the getAllOrders request and lets the user reply to them one at
 * a time or in bulk. A tap opens SingleReplyLeaveActivity for that order, and a successful reply
 * there reloads the list. A long press switches the adapter into multi-select mode, where row
 * checkboxes write an isChecked flag into the shared data array. getNum walks that array to
 * rebuild orderIds and the checked count, and the submit button sends those ids, the agree flag
 * and the opinion to reviewAllOrders. doCancel leaves multi-select and is called by the cancel
 * button, back, search changes and a successful bulk submit.
 */
package com.selsalin.iEmployee.leave.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.CustomActionBarActivity;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.model.CustomActionBarOption;
import com.talvoto.common.util.DateUtil;
import com.talvoto.common.util.ListUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.listener.AnimateFirstDisplayListener;
import com.renvitix.ad.base.constant.HttpResultStateConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;

public class ReplyLeaveActivity extends CustomActionBarActivity {

    private ListView lvReplyOrder;
    /* 多选批量操作区 */
    private LinearLayout llReplyActionArea;
    /**
     * Shows the pending-record count written by doDescription.
     */
    private TextView tvReplyDescription;
    private Button bReplyCancel, bReplySure;
    /**
     * Shows the selected count, or nothing when the count is zero.
     */
    private TextView tvReplyCheckNum;
    private RadioGroup rgReplyRadiogroup;
    private EditText etReplyOpinion;
    private Button bReplySubmit;

    /**
     * Sent as approvalStatus "1" when true and "0" when false.
     */
    boolean isAgree = true;//是否同意
    DisplayImageOptions options;

    boolean isSelectAll = true; // click once set as state -> all select,or cancel all select
    /**
     * getView reads this to show or hide each row's checkbox, and onBackPressed reads it to decide
     * whether back leaves multi-select or closes the screen.
     */
    boolean isMutiSelect = false;
    /**
     * The row checkbox listener updates this, through getNum(), and doCancel clears it. Submit
     * relies on it being above zero to know orderIds was built.
     */
    private int checkedNum = 0;
    private SearchView searchView;

    MutiSelectAdapter mutiSelectAdapter = null;
    /**
     * Sent with every list and review request and passed on to the single-reply screen.
     */
    protected String type = "1";

    /**
     * Shared by the list callback, the adapter, getNum and doCurrentData; rows gain an extra
     * isChecked key that is not part of the response.
     */
    JSONArray data = new JSONArray();
    MvcCallback callback = new MvcCallback() {

        @Override
        public void onSuccess(Object obj, JSONObject json) {
            if (data != null){
                data.clear();
            }
            data.addAll(ListUtil.toJSONArray(obj));
            doDescription(data.size());
            mutiSelectAdapter = new MutiSelectAdapter();
            lvReplyOrder.setAdapter(mutiSelectAdapter);
        }

        // A failed request leaves the current list and count as they were.
        @Override
        public void onFailure(String msg, int statusCode) {
        }

        @Override
        public void onNoNetworkAccess() {
        }
    };

    @Override
    protected void doView() {
        super.doView();
        setContentView(R.layout.activity_leave_reply_leave);
        lvReplyOrder = (ListView) findViewById(R.id.reply_order_all);

        llReplyActionArea = (LinearLayout) findViewById(R.id.reply_action_area);
        tvReplyDescription = (TextView) findViewById(R.id.reply_description);

        bReplyCancel = (Button) llReplyActionArea.findViewById(R.id.reply_cancel);
        bReplySure = (Button) llReplyActionArea.findViewById(R.id.reply_sure);
        tvReplyCheckNum = (TextView) llReplyActionArea.findViewById(R.id.reply_check_num);
        rgReplyRadiogroup = (RadioGroup) llReplyActionArea.findViewById(R.id.reply_radiogroup);
        etReplyOpinion = (EditText) llReplyActionArea.findViewById(R.id.reply_opinion);
        bReplySubmit = (Button) llReplyActionArea.findViewById(R.id.reply_submit);
    }

    @Override
    protected void doHandler() {
        super.doHandler();


        // Row photos get rounded corners of radius 8, and the folder drawable is shown when a row
        // has no photo URI.
        options = $builder
                .showImageForEmptyUri(R.drawable.folder)
                .displayer(new RoundedBitmapDisplayer(8)).build();

        // The bulk action area stays hidden until a long press enters multi-select.
        llReplyActionArea.setVisibility(View.GONE);

        lvReplyOrder.setOnItemClickListener(lvReplyOrderItemClick);
        lvReplyOrder.setOnItemLongClickListener(lvReplyOrderItemLongClick);
        bReplyCancel.setOnClickListener(bReplyCancelClick);
        bReplySure.setOnClickListener(bReplySureClick);
        bReplySubmit.setOnClickListener(bReplySubmitClick);
        rgReplyRadiogroup.setOnCheckedChangeListener(rgReplyRadiogroupCheckedChange);
        bReplySubmit.setBackgroundColor(Color.parseColor($bgColor));
        ViewHelper.setTouchEvent(bReplySubmit);

        // The count reads zero until the first response arrives; the first request then loads the
        // list with no search text.
        doDescription(0);
        doPostMvc(null);
    }

    /**
     * A null query is sent as an empty search_content, which is what the initial load and every
     * reset use.
     */
    private void doPostMvc(String query) {
        JSONObject param = new JSONObject();
        String searchContent = query;
        if (searchContent == null)
            searchContent = "";
        param.put("type", type);
        param.put("search_content", searchContent);
        HttpHelper.postMVC3("getAllOrders", param, callback, $context, null);
    }

    /**
     * Ties onActivityResult to the single-reply launch in the item click listener.
     */
    private static final int REQUESTCODE = 1000;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //update data
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE) {
          doPostMvc(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_leave_reply_leave, menu);
        doSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreateCustomActionBar(CustomActionBarOption cabo) {
        cabo.setResId(R.layout.actionbar_common_left);
        return super.onCreateCustomActionBar(cabo);
    }


    private void doSearchView(Menu menu) {
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();

        // If the menu item has no action view, the search listeners are never attached.
        if (searchView != null) {
            searchView.setQueryHint("搜索人名或休假类型");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    boolean ret = false;
                    // Queries longer than 20 characters show a toast and send nothing. For
                    // example, a 21-character query stays in the box and returns false.
                    if (query.length() <= 20) {
                        // Multi-select is cleared before the reload because the checks refer to
                        // rows that are about to be replaced.
                        doCancel();
                        doPostMvc(query);
                        ret = true;
                    } else {
                        ToastHelper.show(ReplyLeaveActivity.this.$context,$res.getString(R.string.search_error_tip));
                    }
                    return ret;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    boolean ret = false;
                    // Clearing the box reloads the unfiltered list. A non-empty change returns
                    // false and sends nothing until the query is submitted.
                    if (ObjectUtil.isEmpty(newText)) {
                        doCancel();
                        doPostMvc(null);
                        ret = true;
                    }
                    return ret;
                }
            });
        }
    }

    /**
     * The count fills the positional %1$s placeholder, so 3 produces the sentence with 3 in it.
     */
    private void doDescription(int num) {
        String format = "共有待审批记录 %1$s 条";
        tvReplyDescription.setText(String.format(format, String.valueOf(num)));
    }

    /**
     * All rows are unchecked and the count cleared before the checkboxes are hidden, so entering
     * multi-select again starts with nothing checked and the select button checks every row.
     */
    private void doCancel() {
        doCurrentData(false);
        checkedNum = 0;
        tvReplyCheckNum.setText(null);
        isSelectAll = true;
        bReplySure.setText("全选");
        isMutiSelect = false;
        llReplyActionArea.setVisibility(View.GONE);
    }

    /**
     * Writes the same flag into every row and rebinds the visible rows so their checkboxes
     * repaint.
     */
    private void doCurrentData(boolean doSelect) {
        int len = data.size();
        for (int i = 0; i < len; i++) {
            data.getJSONObject(i).put("isChecked", doSelect);
        }
        // the adapter only exists once the first list request has succeeded
        if (mutiSelectAdapter != null) {
            mutiSelectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds orderIds from scratch on each call, appending a comma after each checked id. For
     * example, with rows 12 and 15 checked it leaves "12,15," and returns 2.
     */
    private int getNum() {
        int num = 0;
        orderIds = new StringBuilder();
        int len = data.size();
        for (int i = 0; i < len; i++) {
            if (data.getJSONObject(i).getBooleanValue("isChecked")) {
                orderIds.append(data.getJSONObject(i).getString("order_id"));
                orderIds.append(",");
                num++;
            }
        }
        return num;
    }

    RadioGroup.OnCheckedChangeListener rgReplyRadiogroupCheckedChange = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any checked id other than reply_disagree counts as agreeing.
            isAgree = checkedId == R.id.reply_disagree ? false : true;
        }
    };

    View.OnClickListener bReplyCancelClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            isMutiSelect = false;
            doCancel();
        }
    };

    View.OnClickListener bReplySureClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The label names the next action, so the first press checks every row. isSelectAll
            // flips only after the data has been written.
            bReplySure.setText(isSelectAll ? "全不选" : "全选");
            // doCurrentData does not set checkedNum itself. The count changes when a rebound
            // visible row's checkbox flips, because that fires the row listener, which recounts
            // the whole array.
            doCurrentData(isSelectAll);
            isSelectAll = !isSelectAll;
        }
    };

    View.OnClickListener bReplySubmitClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // With nothing selected, a toast is shown and no request is sent.
            if (checkedNum == 0) {
                ToastHelper.show($context, "请至少选择一项.");
            } else {
                String opinion = etReplyOpinion.getText().toString();
                JSONObject jo = new JSONObject();
                jo.put("approvalStatus", isAgree ?"1" : "0");
                jo.put("opinion", opinion);
                // Strips the trailing comma left by getNum, so "12,15," becomes "12,15". A
                // non-zero checkedNum means getNum has built a non-empty orderIds.
                jo.put("orderIds", orderIds.substring(0, orderIds.length() - 1));
                jo.put("type", type);
                HttpHelper.postMVC3("reviewAllOrders", jo, new MvcCallback() {
                    @Override
                    public void onSuccess(Object obj, JSONObject json) {
                        // A FAIL status toasts and keeps the selection; any other status is
                        // treated as success, leaves multi-select and reloads the list.
                        if (json.getIntValue("status") == HttpResultStateConstant.FAIL) {
                            ToastHelper.show($context, "审批提交失败！");
                        } else {
                            doCancel();
                            doPostMvc(null);
                        }
                    }

                    @Override
                    public void onFailure(String msg, int statusCode) {

                    }

                    @Override
                    public void onNoNetworkAccess() {

                    }
                }, $context, null);
            }
        }
    };

    AdapterView.OnItemLongClickListener lvReplyOrderItemLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the first long press enters multi-select; later ones change nothing. Returning
            // true consumes the press, so the item click does not also fire.
            if (!isMutiSelect) {
                isMutiSelect = true;
                llReplyActionArea.setVisibility(View.VISIBLE);
                mutiSelectAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    AdapterView.OnItemClickListener lvReplyOrderItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index,
                                long id) {
            // The tapped index is used directly as the position in data.
            JSONObject json = data.getJSONObject(index);
            Intent intent = new Intent();
            intent.setClass($context, SingleReplyLeaveActivity.class);
            intent.putExtra("__bgcolor_", $bgColor);
            intent.putExtra("__title_", "单个批复");
            intent.putExtra("__only_show_", "1");
            intent.putExtra("__type_", type);
            intent.putExtra("order_id", json.getString("order_id"));
            // The order id is sent under both order_id and leaveId.
            intent.putExtra("leaveId", json.getString("order_id"));
            // The employee id comes from empid when the row has that key, otherwise from emp_id.
            intent.putExtra("emp_id", json.containsKey("empid") ? json.getString("empid") : json.getString("emp_id"));
            // Started for a result so that onActivityResult can reload the list after a reply.
            ReplyLeaveActivity.this.startActivityForResult(intent, REQUESTCODE);
        }
    };
    /**
     * Null until getNum first runs; it is only meaningful right after a recount.
     */
    StringBuilder orderIds;

    /**
     * Reads the activity's data field directly, so the row count always equals data.size().
     */
    class MutiSelectAdapter extends BaseAdapter {
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public MutiSelectAdapter() {
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            final JSONObject json = data.getJSONObject(position);
            // A recycled row reuses the ViewHolder stored in its tag instead of looking its views
            // up again.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = $li.inflate(R.layout.item_leave_reply_leave,
                        null);
                vh.ivHead = (ImageView) convertView.findViewById(R.id.reply_item_headimg);
                vh.tvName = (TextView) convertView.findViewById(R.id.reply_item_username);
                vh.tvResult = (TextView) convertView.findViewById(R.id.reply_item_result);
                vh.tvTime = (TextView) convertView.findViewById(R.id.reply_item_time);
                vh.tvContent = (TextView) convertView.findViewById(R.id.reply_item_content);
                vh.cbChecked = (CheckBox) convertView.findViewById(R.id.reply_item_checked);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // The photo URL is the configured base path followed by the row's photo field.
            $imageLoader.displayImage(HttpHelper.getHttpConfig($context).getBasePath() + json.getString("photo"), vh.ivHead, options,
                    animateFirstListener);
            vh.tvName.setText(json.getString("name"));
            vh.tvResult.setText(json.getString("status"));
            try {
                // time_line is multiplied by 1000, converting seconds to milliseconds; for
                // example, 90 becomes 90000.
                vh.tvTime.setText(DateUtil.getFormatTime(json.getLongValue("time_line") * 1000));
            } catch (ParseException e) {
                // An unparseable time shows a fixed error text instead of failing the row.
                vh.tvTime.setText("时间有误!");
            }
            // Joins leave_name, time and span into a single line of content text.
            vh.tvContent.setText(json.getString("leave_name") + "," + json.getString("time") + ",共计" + json.getString("span") + ".");

            if (isMutiSelect) {
                // A new listener is attached on every bind, so a recycled checkbox writes to the
                // row it now shows. It is attached before setChecked, so restoring a changed state
                // also updates the count.
                vh.cbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        data.getJSONObject(position).put("isChecked", isChecked);
                        checkedNum = getNum();
                        if (checkedNum == 0)
                            tvReplyCheckNum.setText(null);
                        else
                            tvReplyCheckNum.setText("已选择" + checkedNum + "项.");
                    }
                });
                vh.cbChecked.setVisibility(View.VISIBLE);
                vh.cbChecked.setChecked(json.getBooleanValue("isChecked"));
            } else {
                // Outside multi-select the checkbox is hidden, but the row's isChecked flag stays
                // in data.
                vh.cbChecked.setVisibility(View.GONE);
            }


            return convertView;
        }
    }


    /**
     * Caches the looked-up views of one row layout for reuse when the row is recycled.
     */
    static class ViewHolder {
        public TextView tvContent;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvResult;
        public ImageView ivHead;
        public CheckBox cbChecked;
    }

    @Override
    public void onBackPressed() {
        // In multi-select, back only leaves multi-select; a second press closes the screen.
        if (isMutiSelect) {
            doCancel();
        } else {
            super.onBackPressed();
        }
    }
}
