/*
 * Shows abnormal attendance records in three groups: unhandled, not approved and approved. Each
 * group has a count, a container and a list. Only the unhandled group is loaded from the server,
 * through loadEmpUnprocessList; the other two always get empty lists and so stay hidden. A load
 * runs through doCustomHandler when the fragment becomes visible, which happens through onResume
 * or setUserVisibleHint, and only after onCreateView has set isInit. A receiver registered in
 * doListeners reloads the unhandled list when the unhandled detail screen broadcasts
 * ACTION_UN_HANDLER_CHANGE after a submit. Clicking a group container opens
 * AbnormalAttendanceByTypeFragment for that group's type.
 */
package com.selsalin.iEmployee.sign.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.manager.inter.MvcCallback;
import com.selsalin.bas.activity.BSingleFrgmentActivity;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.bas.help.model.HttpHelperOptModel;
import com.selsalin.bas.helper.EmptyViewHelper;
import com.selsalin.bas.helper.model.TbarViewModel;
import com.selsalin.iEmployee.sign.R;
import com.selsalin.iEmployee.sign.constant.AbnormalAttendanceConstant;
import com.selsalin.iEmployee.sign.constant.BroadcastReceiverConstant;
import com.selsalin.iEmployee.sign.model.AbnormalAttendanceModel;
import com.renvitix.ad.base.fragment.BFragment;
import com.renvitix.ad.base.helper.inter.OnIntentListener;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 异常考勤
 *
 */
public class AbnormalAttendanceFragment extends BFragment {

    // UI
    View vMainContainer;

    /**
     * Count labels for the three groups; handlerAbnormalAttendance picks the label that belongs to
     * the list it is given.
     */
    TextView tvUnHandlerNum;
    TextView tvUnAllowNum;
    TextView tvAllowedNum;

    /**
     * Group containers serve both as click targets for containerClick and as the part hidden when
     * a group's list is empty.
     */
    View vUnHandlerContainer;
    View vUnAllowContainer;
    View vAllowedContainer;

    /**
     * Each list view identifies its group in handlerAbnormalAttendance, which compares views by
     * reference.
     */
    ListView lvUnHandlerListView;
    ListView lvUnAllowListView;
    ListView lvAllowedListView;

    /**
     * Stays null until the first visible load, because the broadcast receiver can trigger a reload
     * before doCustomHandler has ever run.
     */
    EmptyViewHelper mEmptyViewHelper;

    // 是否已经初始化过
    private boolean isInit = false;

    /**
     * 未处理的异常考勤更新广播接收器
     */
    BroadcastReceiver brUnHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastReceiverConstant.ACTION_UN_HANDLER_CHANGE.equals(action)) {
                // 更新待处理的异常考勤
                loadEmpUnprocessList();
            }
        }
    };

    View.OnClickListener containerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 marks a view that is none of the three containers, and the type check below
            // ignores that view.
            int type = -1;
            if (v == vUnHandlerContainer) {
                // 未处理点击事件
                type = AbnormalAttendanceConstant.TYPE_UNHANDLER;
            } else if(v == vUnAllowContainer) {
                type = AbnormalAttendanceConstant.TYPE_UNALLOW;
            } else if(v == vAllowedContainer) {
                type = AbnormalAttendanceConstant.TYPE_ALLOWED;
            }
            if (type != -1) {
                // 进入异常考勤列表
                final int _type = type;
                // The toolbar title is the group's display name, with the same type value passed
                // on to the opened fragment as "resultType".
                TbarViewModel model = new TbarViewModel(AbnormalAttendanceByTypeFragment.getTypeName(getActivity(), _type), true);
                BSingleFrgmentActivity.startActivity(getActivity(), AbnormalAttendanceByTypeFragment.class, model, new OnIntentListener() {
                    @Override
                    public void doCreate(Intent intent) {
                        intent.putExtra("resultType", _type);
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setUserVisibleHint can be called before the view exists, so doCustomHandler checks this
        // flag before touching any views.
        isInit = true;
        return inflater.inflate(R.layout.fragment_sign_abnormal_attendance, container, false);
    }

    @Override
    protected void doView() {
        super.doView();
        vMainContainer = findViewById(R.id.abnormal_attendance_container);

        tvUnHandlerNum = (TextView) findView(R.id.abnormal_attendance_unhanlder_num);
        tvUnAllowNum = (TextView) findView(R.id.abnormal_attendance_unallow_num);
        tvAllowedNum = (TextView) findView(R.id.abnormal_attendance_allowed_num);

        lvUnHandlerListView = (ListView) findView(R.id.abnormal_attendance_unhandler_listview);
        lvUnAllowListView = (ListView) findView(R.id.abnormal_attendance_unallow_listview);
        lvAllowedListView = (ListView) findView(R.id.abnormal_attendance_allowed_listview);

        vUnHandlerContainer = findViewById(R.id.abnormal_attendance_unhandler_container);
        vUnAllowContainer = findViewById(R.id.abnormal_attendance_unallow_container);
        vAllowedContainer = findViewById(R.id.abnormal_attendance_allowed_container);
    }

    @Override
    protected void doListeners() {
        super.doListeners();
        vUnHandlerContainer.setOnClickListener(containerClick);
        vUnAllowContainer.setOnClickListener(containerClick);
        vAllowedContainer.setOnClickListener(containerClick);

        // 注册【待处理】数据更新广播接收器
        getActivity().registerReceiver(brUnHandler, new IntentFilter(BroadcastReceiverConstant.ACTION_UN_HANDLER_CHANGE));
    }

    @Override
    protected void doHandler(Bundle bundle) {
        super.doHandler(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both onResume and setUserVisibleHint can trigger a load. This check keeps a resumed but
        // hidden page from loading.
        if (getUserVisibleHint()) {
            doCustomHandler();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            doCustomHandler();
        }
    }

    @Override
    public void onDestroy() {
        if (brUnHandler != null) {
            // Pairs with the registration in doListeners, on the same activity.
            getActivity().unregisterReceiver(brUnHandler);
        }
        super.onDestroy();
    }

    private void doCustomHandler() {
        if (isInit) {

            // A new helper over the main container is built on every visible load, replacing the
            // previous one.
            mEmptyViewHelper = new EmptyViewHelper(vMainContainer);

            // 未批准/已批准 以空列表显示
            handlerAbnormalAttendance(lvUnAllowListView, new ArrayList<AbnormalAttendanceModel>());
            // An empty list sets the count to 0 and hides the group's container.
            handlerAbnormalAttendance(lvAllowedListView, new ArrayList<AbnormalAttendanceModel>());

            // 获取 未处理
            loadEmpUnprocessList();

        }
    }

    /**
     * Posts with no parameters and without a progress dialog. On success, the JSON "data" string
     * is parsed into models and the unhandled group is redrawn. Failure and no-network callbacks
     * do nothing, so the previous list stays on screen.
     */
    private void loadEmpUnprocessList() {

        HttpHelperOptModel opt = new HttpHelperOptModel();
        opt.setShowDialog(false);

        HttpHelper.postMvc("mobileLeave/getEmpUnprocessList", null, new MvcCallback() {
            @Override
            public void onSuccess(Object object, JSONObject jsonObject) {
                // 获取结果后，列表
                List<AbnormalAttendanceModel> l = JSONArray.parseArray(jsonObject.getString("data"), AbnormalAttendanceModel.class);

                // 处理对应的布局
                handlerAbnormalAttendance(lvUnHandlerListView, l);

                // 批量处理EmptyView (none yet while the tab has never been shown)
                if (mEmptyViewHelper != null)
                    mEmptyViewHelper.showOrHide();
            }

            @Override
            public void onFailure(String responseString, int statusCode) {

            }

            @Override
            public void onNoNetworkAccess() {

            }
        }, getActivity(), opt);
    }

    private void handlerAbnormalAttendance(ListView lv, List<AbnormalAttendanceModel> list) {

        // lv must be one of the three list views; the label and container are chosen by matching
        // it.
        TextView tvNum = null;
        View vContainer = null;
        if (lv == lvUnHandlerListView) {
            tvNum = tvUnHandlerNum;
            vContainer = vUnHandlerContainer;
        } else if (lv == lvUnAllowListView) {
            tvNum = tvUnAllowNum;
            vContainer = vUnAllowContainer;
        } else if (lv == lvAllowedListView) {
            tvNum = tvAllowedNum;
            vContainer = vAllowedContainer;
        }
        int num = list.size();
        // Counts above 99 are shown as the fixed text "百+". For example, 120 shows "百+" and 7
        // shows "7".
        tvNum.setText("" + (num > 99 ? "百+" : num));

        vContainer.setVisibility(list.isEmpty()?View.GONE:View.VISIBLE);

        // 执行列表加载
        AbnormalAttendanceByTypeFragment.doAbnormalAttendance(lv, list);
    }

}
