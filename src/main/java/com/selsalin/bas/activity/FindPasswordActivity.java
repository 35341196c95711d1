/*
 * Password-recovery screen. doHandler pre-fills the account from the bundle, and the submit button
 * posts it under the "findPassword" action. On success the server's "message" is shown as a long
 * toast and the screen closes.
 */
package com.selsalin.bas.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.CustomActionBarActivity;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.selsalin.R;
import com.selsalin.bas.help.HttpHelper;

/**
 * 找回密码：提交账号，服务器按账号找回密码，提示服务器返回的信息.
 */
public class FindPasswordActivity extends CustomActionBarActivity {
    private EditText etAccount;
    private Button bSubmit;

    @Override
    protected void doView() {
        setContentView(R.layout.activity_find_password);
        etAccount = (EditText) findViewById(R.id.account);
        bSubmit = (Button) findViewById(R.id.submit);
    }

    @Override
    protected void doListener() {
        super.doListener();
        bSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFindPassword();
            }
        });
    }

    @Override
    protected void doHandler() {
        // A missing "account" key gives null, which setText shows as an empty field.
        super.doHandler();
        // 登录页已输入的账号
        etAccount.setText($bundle.getString("account"));
    }

    private void doFindPassword() {
        JSONObject params = new JSONObject();
        // The pattern removes every whitespace character, e.g. " ab c " is sent as "abc".
        params.put("account", etAccount.getText().toString().replaceAll("\\s*", ""));
        HttpHelper.postMVC("findPassword", params, new MvcCallback() {
            @Override
            public void onSuccess(Object object, JSONObject result) {
                // The reply must carry a "message" field; without it getString returns null.
                ToastHelper.showLong($context, result.getString("message"));
                finish();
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
