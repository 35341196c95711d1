/*
 * Startup screen that either logs in again with credentials saved on the device or sends the user
 * to LoginActivity. doHandler reads the "userinfo" StoragePo only while the network is up. A
 * parsed user leads to doVersionCheck, which only calls doLogin. A successful "mobLogin" response
 * saves the menu object and the "person" record, then opens IndexActivity; failure or lost network
 * opens login instead. Every path ends in goActivity, which also finishes this screen.
 */
package com.selsalin.bas.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.BActivity;
import com.talvoto.common.help.ActivityHelper;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.selsalin.R;
import com.selsalin.bas.help.DbHelper;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.bas.po.UserInfoPo;
import com.selsalin.bas.sys.UserFactory;
import com.renvitix.ad.base.po.StoragePo;

public class SplashActivity extends BActivity {
    Long max=1500l;
    Long starttime;
     UserInfoPo ui;
    protected String account=null;
    protected String password=null;
    protected boolean showDialog=false;

    @Override
    protected void doView(){
        setContentView(R.layout.activity_splash);
        starttime=System.currentTimeMillis();
    }

    @Override
    protected void doHandler(){
        if (DeviceHelper.isNetworkNormal($context)){
            StoragePo sp = DbHelper.queryTById($context, StoragePo.class, "userinfo");
            //从数据库恢复用户信息
            if (sp != null) {
               // The stored value is JSON text for a UserInfoPo. If nothing parses, ui stays null
               // and control falls through to goLogin.
               ui =JSON.parseObject(String.valueOf(sp.getValue()), UserInfoPo.class);
                if (ui != null){
                    account=ui.getAccount();
                    password=ui.getPassword();
                    doVersionCheck();
                    return;
                }
            }
        }
        goLogin();
    }

    public void doVersionCheck(){
        doLogin();
    }

    public void doLogin(){
        HttpHelperOptModel opts = new HttpHelperOptModel();
        opts.setShowDialog(showDialog);
        JSONObject params = new JSONObject();
        params.put("account", account);
        params.put("password", password);
        // The code 1 and language "zh_cn" are sent unchanged with every login request.
        params.put("code",1);
        params.put("language","zh_cn");
        HttpHelper.postMVC("mobLogin", params, new MvcCallback() {
            @Override
            public void onSuccess(Object object, JSONObject result) {
                // The menu and user info are both written before IndexActivity is started.
                saveMenu(object);
                saveUserInfo(result.getJSONObject("person"));
                goActivity(IndexActivity.class);
            }
            @Override
            public void onFailure(String msg, int status) {
                goLogin();
            }
            @Override
            public void onNoNetworkAccess() {
                goLogin();
            }
        }, $context, opts);
    }
    private void saveMenu(Object object){
        StoragePo sp = new StoragePo();
        sp.setKey("main_menu");
        sp.setValue(JSON.toJSONString(object));
        DbHelper.saveOrUpdate($act, sp);
    }
    /**
     * A missing "person" object still yields a record, built empty, so the account and password
     * are always saved through UserFactory.updateUser.
     */
    private void saveUserInfo(JSONObject user){
        UserInfoPo uip;
        if(user!=null){
            uip=JSON.parseObject(user.toJSONString(), UserInfoPo.class);
        }else{
            uip=new UserInfoPo();
        }
        uip.setAccount(account);
        uip.setPassword(password);
        UserFactory.updateUser(uip);
    }
    protected void goLogin() {
        goActivity(LoginActivity.class);
    }

    /**
     * Finishing right after starting the next activity removes the splash screen, so pressing back
     * from the next screen does not return here.
     */
    protected void goActivity(Class<?> tClass) {
        ActivityHelper.startActivity($context, tClass);
        finish();
    }

}
