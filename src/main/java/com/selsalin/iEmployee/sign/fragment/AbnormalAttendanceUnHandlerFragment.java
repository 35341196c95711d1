/*
 * Shows one unhandled abnormal attendance record, chosen by the "recordId" in the bundle, and
 * submits a reason for it. doHandler starts two requests. The record-info request either fills the
 * detail texts or, if the record already has a reason, opens AbnormalAttendanceAllowedFragment and
 * finishes this activity. The reasons request stores the predefined reasons, which
 * doExceptionReasons shows as up to four random radio buttons. The user picks one or switches to
 * typed input. Submit posts the reason, broadcasts ACTION_UN_HANDLER_CHANGE so the summary list
 * reloads, and goes back.
 */
package com.selsalin.iEmployee.sign.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.manager.inter.MvcCallback;
import com.selsalin.bas.activity.BSingleFrgmentActivity;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.bas.helper.model.TbarViewModel;
import com.selsalin.iEmployee.base.helper.ToastHelper;
import com.selsalin.iEmployee.sign.R;
import com.selsalin.iEmployee.sign.constant.AbnormalAttendanceConstant;
import com.selsalin.iEmployee.sign.constant.BroadcastReceiverConstant;
import com.selsalin.iEmployee.sign.model.AbnormalAttendanceModel;
import com.renvitix.ad.base.fragment.BFragment;
import com.renvitix.ad.base.helper.inter.OnIntentListener;
import com.renvitix.ad.base.widget.UnSelectedRadioButton;
import com.renvitix.base.util.DateUtil;
import com.renvitix.base.util.MathUtil;
import com.renvitix.base.util.ObjectUtil;

public class AbnormalAttendanceUnHandlerFragment extends BFragment {

  /**
   * Taken from the bundle in doHandler and sent with both the info request and the submit.
   */
  String recordId;
  /**
   * Once set, it keeps its value across later submit attempts. A checked radio button is read only
   * while it is still null, but typed text always replaces it.
   */
  String exceptionReason;

  TextView tvAbnormalReason;
  TextView tvNormalContent;
  TextView tvAbnormalContent;

  TextView tvInput;

  View vReasonContainer;
  RadioGroup rbReasonSelect;

  Button handWritingInput;
  Button changeABatch;
  Button updateSubmit;

  private View.OnClickListener buttonClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v == handWritingInput) {
        // 手动输入异常内容
        View view = rbReasonSelect.findViewById(rbReasonSelect.getCheckedRadioButtonId());
        if(view != null) {
          RadioButton radioButton = (RadioButton) view;
          radioButton.setChecked(false);
        }
        vReasonContainer.setVisibility(View.GONE);
        tvInput.setVisibility(View.VISIBLE);
      } else if (v == changeABatch) {
        // 换一批异常原因
        doExceptionReasons();
      } else if (v == updateSubmit) {
        // 提交
        doUpdateSubmit();
      }
    }
  };


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_sign_abnormal_attendance_unhandler, container, false);
  }

  @Override
  protected void doView() {
    super.doView();

    tvAbnormalReason = (TextView) findView(R.id.sign_abnormal_reasion);
    tvNormalContent = (TextView) findView(R.id.sign_normal_content);
    tvAbnormalContent = (TextView) findView(R.id.sign_abnormal_content);

    vReasonContainer = findView(R.id.sign_exception_reason_container);
    rbReasonSelect = (RadioGroup) findView(R.id.sign_exception_reason_select);
    handWritingInput = (Button) findView(R.id.sign_exception_handwriting_input);
    changeABatch = (Button) findView(R.id.sign_exception_change_a_batch);
    tvInput = (TextView) findView(R.id.handwriting_input_edittext);
    updateSubmit = (Button) findView(R.id.sign_update_submit);

  }

  @Override
  protected void doListeners() {
    super.doListeners();

    handWritingInput.setOnClickListener(buttonClick);
    changeABatch.setOnClickListener(buttonClick);
    updateSubmit.setOnClickListener(buttonClick);
  }

  @Override
  protected void doHandler(Bundle bundle) {
    super.doHandler(bundle);
    // 获取页面内容
    recordId = bundle.getString("recordId");
    // 根据Id获取页面信息
    JSONObject params = new JSONObject();
    params.put("recordId", recordId);
    HttpHelper.postMvc("mobileLeave/getRegisterInfoById", params, new MvcCallback() {
      @Override
      public void onSuccess(Object object, JSONObject jsonObject) {
        AbnormalAttendanceModel o = JSONObject.parseObject(jsonObject.getString("data"), AbnormalAttendanceModel.class);
        // A null reason means the record is still unhandled, so its details are shown here.
        if (o.getReason() == null) {
          tvAbnormalReason.setText(AbnormalAttendanceConstant.getAttendanceExceptionDetail(getActivity(), o.getResultDesc())+"异常");
          tvNormalContent.setText(o.getNormalDate()+" "+ o.getNormalAddr());
          // The registration time is in seconds and is multiplied by 1000 to get milliseconds. The
          // address is appended right after the formatted date with no separator.
          tvAbnormalContent.setText(DateUtil.getDate(o.getRegDateTime() * 1000L, "MM-dd HH:mm")+ o.getRegAddr());
        }else{
          // The record already has a reason, so it is shown in the allowed-record screen instead.
          // The title joins sign time, attendance name and "记录".
          TbarViewModel tvm = new TbarViewModel(o.getSignTime()+ AbnormalAttendanceConstant.getAttendanceName(getActivity(), o.getRegisterType()) +"记录", true);
          BSingleFrgmentActivity.startActivity(getActivity(), AbnormalAttendanceAllowedFragment.class, tvm,new OnIntentListener() {
            @Override
            public void doCreate(Intent intent) {
              intent.putExtra("recordId", recordId);
            }
          });
          // Finishing here means pressing back from the allowed screen does not return to this
          // unhandled form.
          getActivity().finish();
        }
      }

      @Override
      public void onFailure(String responseString, int statusCode) {

      }

      @Override
      public void onNoNetworkAccess() {

      }
    }, getActivity(), null);
    // 获取异常原因列表
    HttpHelperOptModel opt = new HttpHelperOptModel();
    // The reasons list loads without a dialog, while the info request above passes no options.
    opt.setShowDialog(false);
    HttpHelper.postMvc("mobileLeave/getDefinedRegisterReasons", null, new MvcCallback() {
      @Override
      public void onSuccess(Object object, JSONObject jsonObject) {
        exceptionReasons = jsonObject.getJSONArray("data");
        if (exceptionReasons.size() == 0) {
          // With no predefined reasons, the screen switches straight to typed input.
          // doExceptionReasons then builds no buttons because the length is 0.
          handWritingInput.performClick();
        }
        doExceptionReasons();
      }

      @Override
      public void onFailure(String responseString, int statusCode) {

      }

      @Override
      public void onNoNetworkAccess() {

      }
    }, getActivity(), opt);

  }

  private void doUpdateSubmit() {
    // Typed text takes priority, then a previously stored reason, then the checked radio button.
    // An empty result stops with a toast and sends nothing.
    String reason = null;
    // 判断是是否已手动输入
    if (!TextUtils.isEmpty(tvInput.getText())) {
      reason = tvInput.getText().toString();
    }

    if (reason != null) {
      exceptionReason = reason;
    }

    // 判断是否已选择
    if (exceptionReason == null) {
      View view = rbReasonSelect.findViewById(rbReasonSelect.getCheckedRadioButtonId());
      if (view != null) {
        RadioButton radioButton = (RadioButton) view;
        exceptionReason = radioButton.getText().toString();
      }
    }

    // 判断是是否设置了不能为空
    if (ObjectUtil.isEmpty(exceptionReason)) {
      ToastHelper.show(getActivity(), "请选择或手动输入异常原因.");
      return;
    }

    // 提交
    JSONObject params = new JSONObject();
    params.put("recordId", recordId);
    params.put("reason", exceptionReason);
    HttpHelper.postMvc("mobileLeave/updateRegReason", params, new MvcCallback() {
      @Override
      public void onSuccess(Object object, JSONObject jsonObject) {
        ToastHelper.show(getActivity(), "操作成功.");
        // 发送广播，更新列表
        Intent i = new Intent(BroadcastReceiverConstant.ACTION_UN_HANDLER_CHANGE);
        // AbnormalAttendanceFragment listens for this action and reloads its unhandled list.
        getActivity().sendBroadcast(i);
        // 关闭页面
        getActivity().onBackPressed();
      }

      @Override
      public void onFailure(String responseString, int statusCode) {

      }

      @Override
      public void onNoNetworkAccess() {

      }
    }, getActivity(), null);


  }

  /**
   * Stays null until the reasons request succeeds, so a batch change before then does nothing.
   */
  JSONArray exceptionReasons = null;

  private void doExceptionReasons() {
    // 异常原因尚未加载
    if (exceptionReasons == null) {
      return;
    }
    // 拷贝所有异常原因备件
    int len = exceptionReasons.size();
    int max = len;
    // The copy is made through a JSON round trip, so removing picked entries leaves
    // exceptionReasons whole for the next batch.
    JSONArray copyArray = JSONArray.parseArray(exceptionReasons.toJSONString());
    if (len != 0) {
      if (len > 4) {
        max = 4;
      }
      // The previous batch is cleared before up to four new buttons are added.
      rbReasonSelect.removeAllViews();

      while (max > 0) {
        // Each pick is an index within the copy's current size. With 6 reasons the copy shrinks
        // from 6 to 3 over four picks, and 2 reasons go unshown. With 3 reasons, all three appear
        // in random order.
        int random = MathUtil.random(0, copyArray.size());
        JSONObject o = copyArray.getJSONObject(random);

        // 生成radio
        UnSelectedRadioButton usrb = (UnSelectedRadioButton) View.inflate(getActivity(), R.layout.widget_sign_unselected_radiaobutton_blue, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        usrb.setLayoutParams(params);
        usrb.setText(o.getString("text"));
        usrb.registerInstance(usrb);

        rbReasonSelect.addView(usrb);

        max--;
        // The picked entry is removed so the same reason cannot appear twice in one batch.
        copyArray.remove(random);
      }
    }

  }

}
