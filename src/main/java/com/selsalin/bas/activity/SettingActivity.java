/*
 * Settings screen that routes taps on personal info, logout, password change, about, old-version
 * download and update check through a single onClick. doHandler shows the app version and hides
 * the old-version link when the app's version type is NORMAL. It also shows the update dot from
 * the flag that IndexActivity stored. Logout posts to the server; on success or with no network,
 * reLogin deletes the stored userinfo, calls ActivityManager.unregistAll and opens LoginActivity
 * with the last account prefilled.
 */
package com.selsalin.bas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.CustomActionBarActivity;
import com.talvoto.common.help.ActivityHelper;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.help.DialogHelper;
import com.talvoto.common.help.SharedPreferencesHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.manager.ActivityManager;
import com.talvoto.common.manager.inter.MvcCallback;
import com.selsalin.R;
import com.selsalin.bas.application.BaseApplication;
import com.selsalin.bas.help.DbHelper;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.bas.po.UserInfoPo;
import com.selsalin.iEmployee.emp.activity.EmployeeInfoActivity;
import com.renvitix.ad.base.po.StoragePo;

public class SettingActivity extends CustomActionBarActivity implements View.OnClickListener {
    private TextView tvCancelAccount = null, tvChangePwd = null, tvAbout = null, tvMyInfomation = null, versionName;
    View versionDetection = null, normalVersion = null, versionDetectionTip;
    /**
     * The plain text entries that share this activity as their click listener, registered in one
     * loop.
     */
    private TextView[] tvs = null;

    @Override
    protected void doView() {
        setContentView(R.layout.activity_setting);
        tvMyInfomation = (TextView) findViewById(R.id.my_infomation);
        tvCancelAccount = (TextView) findViewById(R.id.cancel_account);
        tvChangePwd = (TextView) findViewById(R.id.change_pwd);
        tvAbout = (TextView) findViewById(R.id.about);
        versionName = (TextView) findViewById(R.id.version_name);
        versionDetection = findViewById(R.id.version_detection);
        normalVersion = findViewById(R.id.change_normal_version);
        versionDetectionTip = findViewById(R.id.version_detection_tip);
        tvs = new TextView[] {tvMyInfomation, tvCancelAccount, tvChangePwd, tvAbout};
    }

    @Override
    protected void doListener() {
        super.doListener();
        int len = tvs.length;
        for (int i = 0; i < len; i++) {
            tvs[i].setOnClickListener(this);
        }
        normalVersion.setOnClickListener(this);
        versionDetection.setOnClickListener(this);
    }

    @Override
    protected void doHandler() {
        super.doHandler();
        versionName.setText(DeviceHelper.getVersion($context));
        // 沿用旧版本，则隐藏
        if (BaseApplication.VersionType.NORMAL.equals(BaseApplication.getApp().getVersionType())) {
            normalVersion.setVisibility(View.GONE);
        }
        // Stored by IndexActivity each time it builds its menu. Defaults to false if the home
        // screen never stored it.
        boolean needUpdate = (Boolean) SharedPreferencesHelper.getParam($context, "key_setting_is_need_update", false);
        versionDetectionTip.setVisibility(needUpdate ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == tvMyInfomation) {
            // The opened screen takes the entry's own label as its title.
            startActivity(EmployeeInfoActivity.class, tvMyInfomation.getText().toString(), null);
        } else if (v == tvCancelAccount) {
            doLogout();
        } else if (v == tvChangePwd) {
            super.startActivity(ChangePwdActivity.class, null, null);
        } else if (v == versionDetection) {
            doVersionDetection();
        } else if (v == tvAbout) {
            DeviceHelper.browser($context, "http://www.company.example");
        } else if (v == normalVersion) {
            DeviceHelper.browser($context, BaseApplication.getApp().getNormalDownUrl());
        }
    }

    private void doVersionDetection() {
        // Sends the same request as the home screen's update check, but reacts differently. A
        // forced update opens the download link at once with no dialog. An optional update asks
        // first.
        HttpHelperOptModel opt = new HttpHelperOptModel();
        opt.setShowError(false);
        JSONObject params = new JSONObject();
        params.put("type", 2);
        params.put("version", DeviceHelper.getVersion($context));
        HttpHelper.postMVC("getUpdMsg", params, new MvcCallback() {
            @Override
            public void onSuccess(Object object, JSONObject result) {
                ToastHelper.show($context, "已经是最新版本.");
            }

            @Override
            public void onNoNetworkAccess() {
            }

            @Override
            public void onFailure(String msg, int status) {
                // Only status 2 is read as update data in msg. Other failures and the no-network
                // case are silent, since error display is turned off.
                if (2 == status) {
                    JSONObject data = JSON.parseObject(msg).getJSONObject("data");
                    final String url = data.getString("url");
                    boolean mustUpd = data.getBooleanValue("ifForce");
                    if (mustUpd) {
                        DeviceHelper.browser($context, url);
                    } else {
                        DialogHelper.show($context, null, "有新版本，确定更新 ?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DeviceHelper.browser($context, url);
                                dialog.dismiss();
                            }
                        }, null);
                    }
                }
            }
        }, $context, opt);
    }

    /**
     * Filled in reLogin from storage just before the record is deleted, so the login intent can
     * still prefill the account.
     */
    UserInfoPo ui;

    private void doLogout() {
        // Logout with no network still proceeds locally, while a server failure leaves the user on
        // this screen, still logged in.
        HttpHelper.postMVC("logout", null, new MvcCallback() {
            @Override
            public void onSuccess(Object object, JSONObject result) {
                reLogin();
            }

            @Override
            public void onNoNetworkAccess() {
                reLogin();
            }

            @Override
            public void onFailure(String msg, int status) {
            }
        }, $context);
    }

    private void reLogin() {
        // The record must be read before delById removes it, otherwise no account could be passed
        // to LoginActivity.
        StoragePo sp = DbHelper.queryTById($context, StoragePo.class, "userinfo");
        if (null != sp) {
            ui = JSON.parseObject(String.valueOf(sp.getValue()), UserInfoPo.class);
        }
        DbHelper.delById($context, StoragePo.class, "userinfo");

        ActivityManager.getInstance().unregistAll();
        ActivityHelper.startActivity($context, LoginActivity.class, new OnIntentListener() {
            @Override
            public void doCreate(Intent intent) {
                if (null != ui) {
                    // With no stored record, ui stays null and LoginActivity falls back to its
                    // other prefill sources.
                    intent.putExtra(LoginActivity.KEY_DEFAULT_NAME, ui.getAccount());
                }
            }
        });
        finish();
    }
}
