/*
 * Builds the home menu after an update check: doHandler posts the current version to getUpdMsg,
 * and every outcome except a forced update falls through to doHandlerMenu. doHandlerMenu stores
 * whether an optional update exists, fills code2FunMap with the item codes this screen can open,
 * loads the cached menu list stored under "main_menu", and posts doTableLayout to the handler.
 * doTableLayout drops items that have no code2FunMap entry and lays the rest out two per TableRow.
 * Taps find their item through the view tag, which is an index into lmData. Two back presses
 * within two seconds exit the app.
 */
package com.selsalin.bas.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.help.ActivityHelper;
import com.talvoto.common.help.DeviceHelper;
import com.talvoto.common.help.DialogHelper;
import com.talvoto.common.help.SharedPreferencesHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.help.model.ActivityHelperOpt;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.R;
import com.selsalin.bas.application.BaseApplication;
import com.selsalin.bas.help.DbHelper;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.bas.helper.model.TbarViewModel;
import com.selsalin.iEmployee.fieldsign.fragment.FieldSignFragment;
import com.selsalin.iEmployee.leave.activity.LeaveMenuActivity;
import com.selsalin.iEmployee.org.activity.OrganizationActivity;
import com.selsalin.iEmployee.overtime.activity.OvertimeMenuActivity;
import com.selsalin.iEmployee.pay.activity.DetailPayActivity;
import com.selsalin.iEmployee.pay.activity.HistoryPayActivity;
import com.selsalin.iEmployee.quit.activity.QuitMainActivity;
import com.selsalin.iEmployee.sign.activity.SignActivity;
import com.selsalin.iEmployee.socical.activity.SocialPaymenActivity;
import com.renvitix.ad.base.po.StoragePo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class IndexActivity extends com.talvoto.common.activity.BActivity {

    /**
     * Container that doTableLayout fills with rows and lone items. Nothing in this class removes
     * views from it.
     */
    private TableLayout tlMenu = null;
    private SimpleAdapter saMenu;
    /**
     * Menu items as maps with item_code, chn_name and item_color. After doTableLayout it holds
     * only the displayed items, in display order. View tags index into it, so it must not change
     * between layout and click.
     */
    private List<Map> lmData = null;
    /**
     * True only when the server offers an optional update. It is stored for SettingActivity and
     * drives the red dot on item 16.
     */
    boolean needUpdate = false;

    /**
     * Pairs a target activity with an icon resource. A null clazz marks an item that the click
     * handler treats specially, and an icon of -1 keeps the layout's own image.
     */
    public class MenuModel {
        private Class<?> clazz;
        private int icon;

        public MenuModel() {
            super();
        }

        public MenuModel(Class<?> clazz, int icon) {
            super();
            this.clazz = clazz;
            this.icon = icon;
        }

        public Class<?> getClazz() {
            return clazz;
        }

        public void setClazz(Class<?> clazz) {
            this.clazz = clazz;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }

    /**
     * Maps an item code to its MenuModel. A code missing here hides the menu item, because
     * doTableLayout filters on this key set.
     */
    private Map<String, MenuModel> code2FunMap = new HashMap<String, MenuModel>();

    @Override
    protected void doView() {
        setContentView(R.layout.activity_index);
        tlMenu = (TableLayout) findViewById(R.id.menu);
    }

    @Override
    protected void doHandler() {
        // Errors are not shown, because every failure except a forced update still leads to the
        // menu.
        HttpHelperOptModel opt = new HttpHelperOptModel();
        opt.setShowError(false);
        JSONObject params = new JSONObject();
        params.put("type", 2);
        params.put("version", DeviceHelper.getVersion($context));
        HttpHelper.postMVC("getUpdMsg", params, new MvcCallback() {
            @Override
            public void onSuccess(Object object, JSONObject result) {
                doHandlerMenu();
            }

            @Override
            public void onNoNetworkAccess() {
                doHandlerMenu();
            }

            @Override
            public void onFailure(String msg, int status) {
                // Status 2 is the only failure treated as carrying update data: a JSON string in
                // msg whose data object holds url, msg and ifForce. Any other status just builds
                // the menu.
                if (2 == status) {
                    JSONObject data = JSON.parseObject(msg).getJSONObject("data");
                    final String url = data.getString("url");
                    String title = "系统升级";
                    String updMsg = data.getString("msg");
                    if (ObjectUtil.isEmpty(updMsg)) {
                        updMsg = "有新版本，确定更新 ?";
                    }
                    // On a forced update only the dialog is shown and doHandlerMenu is never
                    // called, so no menu is laid out.
                    boolean mustUpd = data.getBooleanValue("ifForce");
                    if (mustUpd) {
                        DialogHelper.show($context, title, updMsg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DeviceHelper.browser($context, url);
                                // 假如是强制更新，点击确定后不需要dismiss
                                if (!data.getBooleanValue("ifForce")) {
                                    dialog.dismiss();
                                }
                            }
                        }, null, false);
                    } else {
                        // Optional update: remember it so the settings item gets a red dot, then
                        // build the menu as usual.
                        needUpdate = true;
                        doHandlerMenu();
                    }
                } else {
                    doHandlerMenu();
                }
            }
        }, $context, opt);
    }

    private void doHandlerMenu() {
        // Written on every path that builds the menu, so a true stored by an earlier launch
        // becomes false when no update is offered.
        SharedPreferencesHelper.setParam($context, "key_setting_is_need_update", needUpdate);

        // Keys must match the item_code values in the stored menu. Code 101 has no class because
        // the click handler opens a fragment host for it instead.
        code2FunMap.put("11", new MenuModel(OrganizationActivity.class, R.drawable.group));
        code2FunMap.put("13", new MenuModel(DetailPayActivity.class, R.drawable.money));
        code2FunMap.put("14", new MenuModel(HistoryPayActivity.class, R.drawable.bar_chart));
        code2FunMap.put("15", new MenuModel(SocialPaymenActivity.class, R.drawable.gift));
        code2FunMap.put("16", new MenuModel(SettingActivity.class, R.drawable.cog));
        code2FunMap.put("18", new MenuModel(LeaveMenuActivity.class, R.drawable.holiday));
        code2FunMap.put("19", new MenuModel(OvertimeMenuActivity.class, R.drawable.overtime));
        code2FunMap.put("21", new MenuModel(QuitMainActivity.class, R.drawable.quit));
        code2FunMap.put("100", new MenuModel(SignActivity.class, R.drawable.attendance));
        code2FunMap.put("101", new MenuModel(null, R.drawable.attendance_field));

        // The menu list comes from local storage, not from this request. With no stored entry the
        // list is empty and the screen shows no items.
        StoragePo sp = DbHelper.queryTById($act, StoragePo.class, "main_menu");
        lmData = sp == null ? new ArrayList<Map>() : JSON.parseArray(String.valueOf(sp.getValue()), Map.class);
        // Posting to $handler runs the view building on that handler's thread, whatever thread the
        // HTTP callback ran on.
        $handler.post(new Runnable() {
            @Override
            public void run() {
                doTableLayout();
            }
        });
    }

    @Override
    protected void doAfterInit() {
        getSystemBarTint().setTintAlpha(0);
    }

    View.OnClickListener convertViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the item's index in lmData, set in doTableLayout.
            Object tag = v.getTag();
            if (tag != null) {
                Map<String, Object> m = lmData.get((Integer) v.getTag());
                String itemCode = (String) m.get("item_code");
                // A mapped class opens directly, using the item's name as title and its color as
                // background. Code 101 opens FieldSignFragment. The toast is reached only by an
                // entry with a null class and a code other than 101, and the current map has none.
                MenuModel mm = code2FunMap.get(itemCode);
                if (mm != null && mm.getClazz() != null) {
                    ActivityHelperOpt opt = new ActivityHelperOpt();
                    opt.setTitle((String) m.get("chn_name"));
                    opt.setBgColor((String) m.get("item_color"));
                    ActivityHelper.startActivity($context, mm.getClazz(), null, opt);
                }
                // 外勤打卡
                else if ("101".equals(itemCode)) {
                    com.selsalin.bas.helper.ActivityHelper.startBSingleCFrgmentActivity($context, FieldSignFragment.class, new TbarViewModel((String) m.get("chn_name"), true), null);
                } else {
                    ToastHelper.show($context, "功能即将上线,敬请期待.");
                }
            }
        }
    };

    @SuppressWarnings("deprecation")
    public void doTableLayout() {
        // 去掉没有对应功能的菜单项，行按显示的菜单项拼接
        for (int i = lmData.size() - 1; i >= 0; i--) {
            if (!code2FunMap.containsKey(lmData.get(i).get("item_code"))) {
                lmData.remove(i);
            }
        }
        // Pairing example: 5 items give rows (0,1) and (2,3), and item 4 is added straight to the
        // table outside any row. 4 items give two rows and no lone item.
        boolean isOdd = lmData.size() % 2 == 1;
        int len = lmData.size();
        TableRow tr = null;
        for (int i = 0; i < len; i++) {
            Map<String, Object> m = lmData.get(i);
            MenuModel mm = code2FunMap.get(m.get("item_code"));
            if (mm != null) {
                // 构建菜单布局
                LinearLayout convertView = (LinearLayout) LayoutInflater.from($context).inflate(R.layout.item_menu, null);
                ((TextView) convertView.findViewById(R.id.text)).setText((String) m.get("chn_name"));
                // -1 marks "no icon", which leaves the layout's default image in place.
                if (mm.getIcon() != -1) {
                    ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable($res.getDrawable(mm.getIcon()));
                }
                // 小红点
                convertView.findViewById(R.id.tip).setVisibility((needUpdate && "16".equals(m.get("item_code"))) ? View.VISIBLE : View.GONE);

                // item_color must be a string that Color.parseColor accepts, otherwise it throws
                // IllegalArgumentException.
                convertView.setBackgroundDrawable(new ColorDrawable(Color.parseColor((String) m.get("item_color"))));
                // This index is the key the click listener uses to find the item in lmData again.
                convertView.setTag(i);
                convertView.setOnClickListener(convertViewClick);
                if (i == len - 1 && isOdd) {
                    tlMenu.addView(convertView);
                    ViewHelper.setMargins(convertView, 5);
                } else {
                    // Even indexes open a new row and odd indexes add the finished row to the
                    // table. tr carries over between iterations to hold the open row.
                    if (i % 2 == 0) {
                        tr = new TableRow($context);
                    }
                    tr.addView(convertView);
                    ViewHelper.setMargins(convertView, 5);
                    if (i % 2 == 1) {
                        tlMenu.addView(tr);
                    }
                }
            }
        }
    }

    /**
     * isQuit stays true for 2000 ms after the first back press, until the timer task resets it. A
     * second press inside that window exits the app.
     */
    boolean isQuit = false;
    Timer timer = new Timer();
    TimerTask task;

    @Override
    public void onBackPressed() {
        if (!isQuit) {
            ToastHelper.show($context, $res.getString(R.string.exit_click_again));
            task = new TimerTask() {
                @Override
                public void run() {
                    isQuit = false;
                }
            };
            isQuit = true;
            // Every first press schedules a new task on the same timer.
            timer.schedule(task, 2000);
        } else {
            BaseApplication.getInstance().exit();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops any pending reset task and ends the timer's thread, so it does not
        // outlive the activity.
        timer.cancel();
        super.onDestroy();
    }
}
