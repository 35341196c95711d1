/*
 * Shows a list of dictionary entries for the "typeCode" passed in the launch bundle and hands the
 * tapped entry back to the caller. doView must run before doListener and doHandler, because both
 * use mListView. doHandler creates mData and the adapter, then doPost fills mData from the cached
 * DictionaryTablePo row, or from a server request when that row is missing or empty. A server
 * response is cached only when it has at least one row. Tapping a row returns its whole map as
 * JSON under "value" with RESULT_OK, while any touch on the activity itself just closes it.
 */
package com.selsalin.bas.activity;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.activity.BActivity;
import com.talvoto.common.help.ViewHelper;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ListUtil;
import com.talvoto.common.util.ObjectUtil;
import com.selsalin.bas.help.DbHelper;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.po.DictionaryTablePo;
import com.selsalin.base.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
* 下拉选择列表，选中项以 JSON 形式通过 "value" 返回.
*/
public  class SpinnerActivity extends BActivity implements View.OnClickListener {
    protected DataAdapter adapter = null;
    /**
     * The adapter and click handler read only mData. resultSet is copied into it, so changes to
     * resultSet alone never reach the screen.
     */
    protected List<Map<String, Object>> mData;
    protected ListView mListView;

    List<Map<String, Object>> resultSet;
    String typecode;
    @Override
    protected void doView() {
        setContentView(R.layout.activity_spinner);
        mListView = (ListView) findViewById(R.id.spinner_listview);
    }
    @Override
    protected void doListener() {
        super.doListener();
        mListView.setOnItemClickListener(itemClick);
    }
    @Override
    protected void doHandler() {
        // mData must exist before the adapter is attached, since getCount reads its size as soon
        // as the list lays out.
        mData = new ArrayList<Map<String, Object>>();
        adapter = new DataAdapter(getBaseContext());
        mListView.setAdapter(adapter);
        doPost();
    }

    protected  void doPost(){
        typecode = $bundle.getString("typeCode");
        DictionaryTablePo po=DbHelper.queryTById($context, DictionaryTablePo.class,typecode);
        // The cache counts as usable only when a row exists and its stored JSON text is non-empty.
        // Otherwise the list is fetched from the server.
        if (po==null || ObjectUtil.isEmpty(po.getJsonArray())){
            loadData();
        }
        else {
            // mData is not cleared on this path; it relies on mData having just been created empty
            // in doHandler.
            resultSet = ListUtil.toListMap(JSONArray.parseArray(po.getJsonArray()));
            ListUtil.copyTo(resultSet, mData);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Only onSuccess changes any state, so a failed or offline request leaves the list empty with
     * no message.
     */
    private void loadData(){
        JSONObject params = new JSONObject();
        params.put("typeCode", typecode);
        HttpHelper.postMvc("mobilePersonnel/getParmDictByTypeCode", params, new MvcCallback() {
            @Override
            public void onSuccess(Object object, JSONObject result) {
                resultSet = ListUtil.toListMap(result.getJSONArray("data"));
                // Clearing before copying makes the list hold exactly the server rows, even if
                // rows were already present.
                mData.clear();
                ListUtil.copyTo(resultSet, mData);
                adapter.notifyDataSetChanged();
                if (resultSet.size() > 0) {
                    DictionaryTablePo po = new DictionaryTablePo();
                    po.setTypeCode(typecode);
                    // The raw "data" array text is stored, which is the form doPost later parses
                    // back with JSONArray.parseArray.
                    po.setJsonArray(result.getString("data"));
                    DbHelper.saveOrUpdate($context, po);
                }
            }
            @Override
            public void onNoNetworkAccess() {}
            @Override
            public void onFailure(String msg, int status) {}
        }, $context, null);

    }
    //--------------------------------------------------
    protected AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mData directly, the same list the adapter draws from, so the
            // returned map matches the tapped row.
            Map<String, Object> m = mData.get(position);
            Intent intent = new Intent() ;
            intent.putExtra("value", JSON.toJSONString(m));
            setResult(RESULT_OK, intent);
            finish();
        }
    };
    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * 任意触摸事件都关闭页面
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the event. The activity finishes without calling setResult, so
        // the caller receives no "value" extra.
        finish();
        return true;
    }

    //--------------------------------------------------
    public class DataAdapter extends BaseAdapter{
        Context context;
        public DataAdapter(Context context) {
            this.context = context;
        }
        public int getCount() {
            return mData.size();
        }
        public Object getItem(int position) {
            return mData.get(position);
        }
        public long getItemId(int position) {
            // Every row reports id 0; selection is resolved by position, never by id.
            return 0;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            return getConvertView(context, position, convertView, parent);
        }
    }

    /**
     * Inflates a row only when no recycled view is offered; a recycled view already carries its
     * ViewHolder as its tag.
     */
    protected View getConvertView(Context context, int position, View convertView, ViewGroup parent) {
        Map<String, Object> m = mData.get(position);
        ViewHolder holder = null;
        if (convertView==null) {
            convertView = View.inflate(context, R.layout.item_base_textview, null);
            holder = new ViewHolder(convertView);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Padding is reapplied on every bind: 10dp on the left and 5dp on the other sides,
        // converted to pixels for the device density.
        int p= ViewHelper.dp2px(context,10);
        int p2= ViewHelper.dp2px(context,5);
        holder.tvContent.setPadding(p,p2,p2,p2);
        // Each row's text is the entry's "dict_chn_name" value, cast to String.
        holder.tvContent.setText((String) m.get("dict_chn_name"));
        return convertView;
    }

    /**
     * The constructor stores the holder as the view's tag, which is what lets getConvertView fetch
     * it back with getTag on recycled rows.
     */
    class ViewHolder{
        TextView tvContent;
        public ViewHolder(View view) {
            tvContent = (TextView) view.findViewById(R.id.content);
            view.setTag(this);
        }
    }
}
