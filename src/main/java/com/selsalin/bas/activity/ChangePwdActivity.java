/*
 * Change-password screen. doView finds the two fields and the button, and doListener makes the
 * button post both passwords under the "changePwd" action. Only a successful reply touches local
 * state: the stored user's password is replaced before the screen closes.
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
import com.selsalin.bas.po.UserInfoPo;
import com.selsalin.bas.sys.UserFactory;

/**
 * 修改密码：提交原密码和新密码，成功后本地保存的密码一并更新.
 */
public class ChangePwdActivity extends CustomActionBarActivity {
    private EditText etOldPwd, etNewPwd;
    private Button bSubmit;

    @Override
    protected void doView() {
        setContentView(R.layout.activity_change_pwd);
        etOldPwd = (EditText) findViewById(R.id.old_pwd);
        etNewPwd = (EditText) findViewById(R.id.new_pwd);
        bSubmit = (Button) findViewById(R.id.submit);
    }

    @Override
    protected void doListener() {
        super.doListener();
        bSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChangePwd();
            }
        });
    }

    private void doChangePwd() {
        // Read before posting and captured by the callback, so later edits to the field cannot
        // change what is saved on success.
        final String newPwd = etNewPwd.getText().toString();
        JSONObject params = new JSONObject();
        // Both values are sent exactly as typed, with no trimming or emptiness check here.
        params.put("oldPassword", etOldPwd.getText().toString());
        params.put("newPassword", newPwd);
        HttpHelper.postMVC("changePwd", params, new MvcCallback() {
            @Override
            public void onSuccess(Object object, JSONObject result) {
                // 自动登录和重新登录使用本地保存的密码
                UserInfoPo ui = UserFactory.getUser($context);
                // The stored user is read, changed and written back whole, so its other fields
                // stay as they were.
                ui.setPassword(newPwd);
                UserFactory.updateUser($context, ui);
                ToastHelper.show($context, "密码修改成功.");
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
