/*
 * Login screen built on SplashActivity. It prefills the account, in order of priority, from stored
 * user info, from an account passed in the bundle, or from saved pre-entry data. The login button
 * validates the fields into the inherited account and password fields and then calls the inherited
 * doVersionCheck. doLogin is overridden: pre-entry mode posts to recruitLogin and opens
 * EmpEntryActivity, while normal mode defers to the superclass. A link toggles between the two
 * modes, another opens password recovery, and three long presses on the logo open the server-path
 * chooser.
 */
package com.selsalin.bas.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.help.ActivityHelper;
import com.talvoto.common.help.SharedPreferencesHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.inter.OnIntentListener;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.application.BaseApplication;
import com.selsalin.bas.fragment.ChoiceBasePathFragment;
import com.selsalin.bas.help.DbHelper;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.po.UserInfoPo;
import com.selsalin.iEmployee.emp_entry.activity.EmpEntryActivity;
import com.renvitix.ad.base.po.StoragePo;

public class LoginActivity extends SplashActivity {
    /**
     * Bundle key that SettingActivity uses to pass the last account back here after logout.
     */
    public final static String KEY_DEFAULT_NAME = "__username_";
    /**
     * loginType only ever holds one of these two constant instances.
     */
    public final static String VALUE_LOGINTYPE_NORMAL = "normal";
    public final static String VALUE_LOGINTYPE_PRE = "pre_entry";
    protected EditText etAccount;
    protected EditText etPassword;
    protected Button bLogin;
    protected TextView tvForgetPwd = null, tvSwitch;
    /**
     * Long presses on the logo are counted. When the count reaches maxTime the chooser opens and
     * the count restarts. Nothing else resets it, so the presses need not follow each other
     * closely in time.
     */
    private int longclickTime = 0, maxTime = 3;
    private String loginType = VALUE_LOGINTYPE_NORMAL;
    private LinearLayout llLogoContainer;

    @Override
    protected void doView() {
        setContentView(R.layout.activity_login);
        etAccount = (EditText) findViewById(R.id.account);
        etPassword = (EditText) findViewById(R.id.pwd);
        bLogin = (Button) findViewById(R.id.login);
        tvForgetPwd = (TextView) findViewById(R.id.forget_pwd);
        tvSwitch = (TextView) findViewById(R.id.login_switch);
        llLogoContainer = (LinearLayout) findViewById(R.id.login_logo_container);
    }

    @Override
    protected void doListener() {
        super.doListener();
        bLogin.setOnClickListener(bLoginClick);
        tvForgetPwd.setOnClickListener(buttonClick);
        tvSwitch.setOnClickListener(buttonClick);
        // 设置长按切换地址
        llLogoContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longclickTime++;
                if (longclickTime == maxTime) {
                    ActivityHelper.startActivity($context, BaseSingleFragmentActivity.class, new OnIntentListener() {
                        @Override
                        public void doCreate(Intent intent) {
                            intent.putExtra("__bgcolor_", "#18B4ED");
                            intent.putExtra("__title_", getResources().getString(R.string.choice_base_path));
                            intent.putExtra("__classname_", ChoiceBasePathFragment.class.getName());
                        }
                    });
                    longclickTime = 0;
                }
                // Returning false leaves the long press unconsumed, so the framework's other
                // handling of the event still runs.
                return false;
            }
        });
    }

    @Override
    protected void doHandler() {
        showDialog = true;
        // A saved userinfo record fills both the account and the password. Otherwise the bundle
        // account is used, and failing that the account from the last pre-entry login.
        StoragePo sp = DbHelper.queryTById($context, StoragePo.class, "userinfo");
        if (null != sp) {
            UserInfoPo ui = JSON.parseObject(String.valueOf(sp.getValue()), UserInfoPo.class);
            if (null != ui) {
                etAccount.setText(ui.getAccount());
                etPassword.setText(ui.getPassword());
                etPassword.requestFocus();
            }
        } else {
            String account = $bundle.getString(KEY_DEFAULT_NAME);
            if (!ObjectUtil.isEmpty(account)) {
                etAccount.setText(account);
                etPassword.requestFocus();
            } else {
                // The default is an empty string, so a length of 0 means no pre-entry data was
                // saved. Otherwise the value is the JSON that the pre-entry login stored.
                String perEntryEmpData = (String) SharedPreferencesHelper.getParam($context, "_key_user_per_entry_data", new String());
                if (perEntryEmpData.length() > 0) {
                    JSONObject data = JSON.parseObject(perEntryEmpData);
                    etAccount.setText(data.getString("account"));
                    etPassword.requestFocus();
                }
            }
        }
    }

    @Override
    protected void doAfterInit() {
        getSystemBarTint().setTintAlpha(0);
    }

    View.OnClickListener bLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isValidate also copies the cleaned fields into account and password, which the later
            // login steps read.
            if (isValidate()) {
                doVersionCheck();
            }
        }
    };


    View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tvSwitch) {
                if (VALUE_LOGINTYPE_NORMAL.equals(loginType)) {
                    loginType = VALUE_LOGINTYPE_PRE;
                } else {
                    loginType = VALUE_LOGINTYPE_NORMAL;
                }
                // The button label follows the mode, so the user sees which login the next press
                // will use.
                bLogin.setText(loginType.equals(VALUE_LOGINTYPE_NORMAL) ? "登录" : "预入职登录");
            } else if (v == tvForgetPwd) {
                ActivityHelper.startActivity($context, FindPasswordActivity.class, new OnIntentListener() {
                    @Override
                    public void doCreate(Intent intent) {
                        intent.putExtra("__bgcolor_", "#18B4ED");
                        intent.putExtra("account", etAccount.getText().toString());
                    }
                });
            }
        }
    };

    @Override
    public void doLogin() {
        // Reference comparison works here because loginType is only ever assigned the two
        // constants.
        if (loginType == VALUE_LOGINTYPE_PRE) {
            JSONObject params = new JSONObject();
            params.put("account", account);
            params.put("password", password);
            HttpHelper.postMvc("mobilePersonnel/recruitLogin", params, new MvcCallback() {
                @Override
                public void onSuccess(Object object, JSONObject result) {
                    // The response, minus status and plus the account, is saved so the next launch
                    // can prefill the account. goActivity removes it before any navigation it
                    // performs.
                    result.remove("status");
                    result.put("account", account);
                    SharedPreferencesHelper.setParam($context, "_key_user_per_entry_data", JSON.toJSONString(result));
                    ActivityHelper.startActivity($context, EmpEntryActivity.class, new OnIntentListener() {
                        @Override
                        public void doCreate(Intent intent) {
                            intent.putExtra("__bgcolor_", "#18B4ED");
                        }
                    });
                    finish();
                }

                @Override
                public void onNoNetworkAccess() {
                }

                @Override
                public void onFailure(String msg, int status) {
                }
            }, $context, null);
        } else {
            super.doLogin();
        }
    }

    @Override
    protected void goLogin() {
    }

    // 登录信息校验
    public boolean isValidate() {
        // All whitespace is stripped from the account, so " a b " becomes "ab". The password is
        // used exactly as typed.
        account = etAccount.getText().toString().replaceAll("\\s*", "");
        password = etPassword.getText().toString();
        boolean isVal = true;
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            isVal = false;
            ToastHelper.show($context, $res.getString(R.string.tip_login_validate));
        }
        return isVal;
    }
    
    @Override
    protected void goActivity(Class<?> cls) {
        // Clears the saved pre-entry data before the superclass navigates to the given class.
        SharedPreferencesHelper.remove($context, "_key_user_per_entry_data");
        super.goActivity(cls);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling the whole app exits, so pressing back on login never
        // returns to earlier screens.
        super.onBackPressed();
        BaseApplication.getInstance().exit();
    }
}
