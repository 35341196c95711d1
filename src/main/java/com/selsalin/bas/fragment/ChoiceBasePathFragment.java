/*
 * Lets the user set the server base address, either by tapping a row in a list or by typing one
 * and pressing submit. Either way the address is written under the same key to two preference
 * stores, a toast names it and the screen goes back. doView finds the widgets, doListener attaches
 * the handlers, and doHandler fills the text box with the saved address, builds the list adapter
 * and loads the rows through doDataHandler.
 */
package com.selsalin.bas.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.help.SharedPreferencesHelper;
import com.talvoto.common.help.ToastHelper;
import com.talvoto.common.util.FileUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.bas.application.BaseApplication;
import com.selsalin.base.R;
import com.renvitix.ad.base.helper.PreferencesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoiceBasePathFragment extends BFragment {
    // 保存fragment对象
    protected ChoiceBasePathFragment $fragment = this;

    // 服务地址列表
    protected ListView lvContainer = null;

    // 列表适配器
    protected SimpleAdapter adapter;

    // 用来存储数据
    protected List<Map<String, Object>> adapterData = null;

    EditText etAddress;
    Button bSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_choice_basepath, container, false);
    }

    @Override
    protected void doView() {
        super.doView();

        lvContainer = (ListView) findViewById(R.id.container_listview);
        etAddress = (EditText) findViewById(R.id.base_path_address);
        bSubmit = (Button) findViewById(R.id.base_path_submit);

    }

    @Override
    protected void doListener() {
        lvContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            Map<String, Object> m ;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // m keeps the last clicked row; its url is stored as text under the key the submit
                // button also uses.
                m = adapterData.get(position);
                // The same value goes into both stores under one key.
                PreferencesHelper.put($context, "_key_user_emp_state", m.get("url").toString());
                SharedPreferencesHelper.setParam($context, "_key_user_emp_state", m.get("url").toString());
                ToastHelper.show($context,"服务地址已变更为:"+m.get("text"));
                getActivity().onBackPressed();
            }
        });
        bSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved as typed; an empty box stores an empty string.
                String address = etAddress.getText().toString();
                ToastHelper.show($context,"服务地址已变更为:"+address);
                PreferencesHelper.put($context, "_key_user_emp_state",address);
                SharedPreferencesHelper.setParam($context, "_key_user_emp_state", address);
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void doHandler() {
        super.doHandler();


        PreferencesHelper.getString($context, "_key_user_emp_state", BaseApplication.getApp().getBasePath());
        // When nothing has been saved yet, the application's base path is the default, so the box
        // shows the current address; an empty result leaves the box unchanged.
        String address = (String)SharedPreferencesHelper.getParam($context, "_key_user_emp_state", BaseApplication.getApp().getBasePath());
        if(!ObjectUtil.isEmpty(address)){
            etAddress.setText(address);
        }

        // 初始化列表适配器

        adapterData = new ArrayList<Map<String, Object>>();

        // from and to are null and getView is overridden to delegate to the fragment, so the
        // layout passed here is not used to draw rows.
        adapter = new SimpleAdapter($context, adapterData,
                R.layout.item_leave_fragment_surplus_holiday, null, null) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                return $fragment.getView(position, convertView, parent);
            }
        };

        // 绑定适配器到ListView
        lvContainer.setAdapter(adapter);

        // Has to follow setAdapter, since doDataHandler ends by calling notifyDataSetChanged on
        // adapter.
        doDataHandler();
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {


        // 从数据中获取要显示的值
        final Map<String, Object> m = adapterData.get(position);

        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in their tag, skipping inflation and view
        // lookup.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = $li.inflate(R.layout.item_base_listview, null);
            holder.tvContent = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.tvContent.setText((String) m.get("text"));
        return convertView;
    }

    // 整理数据
    public void doDataHandler() {

        // 判断是否处于debug模式
        if (BaseApplication.getInstance().isDebug()) {
            // Debug builds read extra rows from a JSON array file at the root of external storage,
            // each element giving a text and a url.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/_cd_url.json";

            File f = new File(path);
            File fpath = null;
            // A missing file only gets its parent folders created; the read then fails, the catch
            // below skips it, and only the fixed rows remain.
            if (!f.exists()) {
                fpath = new File(path).getParentFile();
                fpath.mkdirs();
            }

            String content = "";
            try {
                // Any read or parse error ends the loop, but rows already added stay; file rows
                // always come before the fixed ones.
                content = FileUtil.readFile(path);

                JSONArray array = JSONArray.parseArray(content);
                int len = array.size();

                for (int i = 0; i < len; i++) {
                    Map<String, Object> m = new HashMap<String, Object>();

                    JSONObject o = array.getJSONObject(i);

                    m.put("text", o.getString("text"));
                    m.put("url", o.getString("url"));
                    adapterData.add(m);
                }
            } catch (Exception e) {
            }

        }

        // Five fixed rows follow, one of them using the application's own base path. Calling this
        // method again appends every row a second time.
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("text", "ALICE 开发机");
        m.put("url", "http://192.168.1.110:8080/open_cloud2/");
        adapterData.add(m);


        Map<String, Object> m1 = new HashMap<String, Object>();
        m1.put("text", "107 开发机");
        m1.put("url", "http://192.168.1.107:8080/open_cloud2/");
        adapterData.add(m1);

        Map<String, Object> m2 = new HashMap<String, Object>();
        m2.put("text", "BOB 开发机");
        m2.put("url", "http://192.168.1.121:8080/open_cloud2/");
        adapterData.add(m2);


        Map<String, Object> m3 = new HashMap<String, Object>();
        m3.put("text", "Acme 生产机");
        m3.put("url", BaseApplication.getApp().getBasePath());
        adapterData.add(m3);


        Map<String, Object> m4 = new HashMap<String, Object>();
        m4.put("text", "107 测试机");
        m4.put("url", "http://192.168.1.107/open_cloud2/" );
        adapterData.add(m4);



        // Redraws the list with the rows just added.
        adapter.notifyDataSetChanged();

    }

    // viewholder模式
    static class ViewHolder {
        /**
         * Holds the row's text view so recycled rows skip findViewById.
         */
        TextView tvContent;
    }


}
