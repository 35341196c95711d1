/*
 * Submits an approve-or-reject reply with an opinion for one leave order, whose id and type are
 * read from $bundle under the keys ReplyLeaveActivity puts in its intent. onCreate finds the
 * views, then attaches listeners, then reads the extras; the listeners and doHandler both use
 * views that doView looks up. The submit button posts to reviewApplyOrder, and replyCallback
 * returns RESULT_OK so the list screen reloads. A next-approver spinner, filled by
 * getApproversCallback, supplies nextApprovalEmpid only while the toggle row shows it; otherwise
 * zero is sent.
 */
package com.selsalin.iEmployee.leave.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.CustomFragmentActivity;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ListUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;

public class SingleReplyLeaveActivity extends CustomFragmentActivity {
    private RadioGroup rgReplyRadiogroup;
    private EditText etReplyOpinion;
    private Button bReplySubmit;
    private Spinner sNextPeople;
    private TextView tvNetPeople;
    /**
     * Stays true until a radio id other than reply_agree is checked.
     */
    private boolean isAgree = true;

    private String orderId = null;
    private String type = null;
    /**
     * Zero stands for no next approver, and submit forces it to zero while the spinner is hidden.
     */
    int nextApprovalEmpid = 0;
    /**
     * True while the spinner is hidden, meaning no next approver takes part in the submit.
     */
    boolean peopleHide = true;

    /**
     * Its positions line up with the spinner labels, because both are built in the same order.
     */
    JSONArray sNextPeopleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_single_reply_leave);
        doView();
        doListener();
        doHandler();
    }

    private void doView() {
        rgReplyRadiogroup = (RadioGroup) findViewById(R.id.reply_radiogroup);
        etReplyOpinion = (EditText) findViewById(R.id.reply_opinion);
        bReplySubmit = (Button) findViewById(R.id.reply_submit);
        sNextPeople = (Spinner) findViewById(R.id.reply_next_people);
        tvNetPeople = (TextView) findViewById(R.id.reply_next_people_sh);
    }


    private void doListener() {
        tvNetPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the spinner's visibility and sets the label prefix to "+" or "-",
                // together with whether the approver takes part in the submit.
                sNextPeople.setVisibility(peopleHide ? View.VISIBLE : View.GONE);
                peopleHide = !peopleHide;
                tvNetPeople.setText((peopleHide ? "+" : "-") + "下一位审批人("+(peopleHide ? "不" : "") + "参与提交)");
                sNextPeople.setVisibility(peopleHide ? View.GONE : View.VISIBLE);
            }
        });

        rgReplyRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                isAgree = checkedId == R.id.reply_agree ? true : false;
            }
        });
        bReplySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jo = new JSONObject();
                jo.put("approvalStatus", isAgree ? "1" : "0");
                jo.put("opinion", etReplyOpinion.getText().toString());
                jo.put("orderId", orderId);
                jo.put("type", type);
                // While the spinner is hidden, zero overrides any earlier spinner pick.
                if (peopleHide) {
                    nextApprovalEmpid = 0;
                }
                jo.put("nextApprovalEmpid", nextApprovalEmpid);
                HttpHelper.postMVC3("reviewApplyOrder", jo, replyCallback, $context, null);
            }
        });
        sNextPeople.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes sNextPeopleData directly, since the labels were
                // built from it in the same order.
                nextApprovalEmpid = sNextPeopleData.getJSONObject(position).getIntValue("empId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    MvcCallback replyCallback = new MvcCallback() {

        @Override
        public void onSuccess(Object obj, JSONObject json) {
            // Any success response closes the screen with RESULT_OK; a failure keeps it open
            // without a message.
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(String msg, int statusCode) {

        }

        @Override
        public void onNoNetworkAccess() {

        }
    };

    void doHandler() {
        // A missing or empty type defaults to "1", the same default the list screen uses.
        type = $bundle.getString("__type_");
        if (ObjectUtil.isEmpty(type)) {
            type = "1";
        }

        orderId = $bundle.getString("order_id");
        bReplySubmit.setBackgroundColor(Color.parseColor(getBgColor()));
        ViewHelper.setTouchEvent(bReplySubmit);

        tvNetPeople.setText("+下一位审批人(不参与提交)");
        // With the toggle row hidden, peopleHide stays true, so submit always sends zero for the
        // next approver.
        tvNetPeople.setVisibility(View.GONE);
    }

    MvcCallback getApproversCallback = new MvcCallback() {

        @Override
        public void onSuccess(Object obj, JSONObject json) {
            // Each label is empName followed by workNo in brackets, so a row with name A and work
            // number 7 reads "A(7)".
            sNextPeopleData = ListUtil.toJSONArray(obj);
            int len = sNextPeopleData.size();
            String[] strings = new String[len];
            for (int i = 0; i < len; i++) {
                JSONObject approver = sNextPeopleData.getJSONObject(i);
                strings[i] = approver.getString("empName") + "(" + approver.getString("workNo") + ")";
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>($context, android.R.layout.simple_spinner_item, strings);
            sNextPeople.setAdapter(adapter);
        }

        @Override
        public void onFailure(String msg, int statusCode) {

        }

        @Override
        public void onNoNetworkAccess() {

        }
    };
}
