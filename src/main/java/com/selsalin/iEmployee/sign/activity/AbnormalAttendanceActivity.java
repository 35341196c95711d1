/*
 * Hosts two attendance fragments in a ViewPager kept in step with a RadioGroup of tabs. doHandler
 * builds the pages, renumbers each RadioButton and records index maps in both directions. Checking
 * a button moves the pager, and selecting a page checks the matching button.
 */
package com.selsalin.iEmployee.sign.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selsalin.bas.activity.BCustomActionBarFragmentActivity;
import com.selsalin.iEmployee.base.adapter.ViewPageFragmentAdapter;
import com.selsalin.iEmployee.sign.R;
import com.selsalin.iEmployee.sign.fragment.AbnormalAttendanceFragment;
import com.selsalin.iEmployee.sign.fragment.AbnormalByMonthFragment;
import com.renvitix.ad.base.fragment.BFragment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class AbnormalAttendanceActivity extends BCustomActionBarFragmentActivity {

    RadioGroup mRadioGroup;
    ViewPager mViewPager;

    /**
     * Id of the first RadioButton, or -1 until doHandler finds one.
     */
    int currendId = -1;
    /**
     * Last page index handed out; it starts at -1 so the first RadioButton maps to page 0.
     */
    int viewPagerIndex = -1;

    /**
     * Page index to button id, and button id to page index; only RadioButton children get entries.
     */
    Map<Integer, Integer> indexIdMap = new HashMap<Integer, Integer>();
    Map<Integer, Integer> idIndexMap = new HashMap<Integer, Integer>();


    /**
     * Re-selecting the page already shown and re-checking a checked button fire no further change,
     * so the two listeners stop after one round.
     */
    RadioGroup.OnCheckedChangeListener mRadioGroupChange = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            mViewPager.setCurrentItem(idIndexMap.get(checkedId));
        }
    };

    ViewPager.OnPageChangeListener mViewPagerChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            setTab(indexIdMap.get(position));
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    protected void doView() {
        super.doView();
        setContentView(R.layout.activity_sign_abnormal_attendance);

        mRadioGroup = (RadioGroup) findView(R.id.abnormal_attendance_radiogroup);
        mViewPager = (ViewPager) findView(R.id.sign_viewpager);

    }

    @Override
    protected void doListeners() {
        super.doListeners();
        mRadioGroup.setOnCheckedChangeListener(mRadioGroupChange);
        mViewPager.setOnPageChangeListener(mViewPagerChange);
    }

    @Override
    protected void doHandler(Bundle bundle) {
        super.doHandler(bundle);

        List<BFragment> list = new LinkedList<BFragment>();
        list.add(new AbnormalAttendanceFragment());
        list.add(new AbnormalByMonthFragment());

        ViewPageFragmentAdapter adapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), list);

        mViewPager.setAdapter(adapter);
        // The limit equals the page count, so both fragments stay alive while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(list.size());

        int len = mRadioGroup.getChildCount();

        // Each RadioButton's id becomes its child index, so ids can skip numbers: children
        // [RadioButton, divider, RadioButton] give ids 0 and 2, mapped to pages 0 and 1.
        for (int i = 0; i < len; i++) {
            View child = mRadioGroup.getChildAt(i);

            if (child instanceof RadioButton) {
                if (currendId == -1) {
                    currendId = i;
                }

                ++viewPagerIndex;

                indexIdMap.put(viewPagerIndex, i);
                idIndexMap.put(i, viewPagerIndex);

                child.setId(i);
            }
        }

        if (currendId != -1) {
            mRadioGroup.check(currendId);
        }
    }

    /**
     * The ids come from indexIdMap, which holds only RadioButton ids, so the cast holds.
     */
    protected void setTab(int radioButtonId) {
        ((RadioButton) mRadioGroup.findViewById(radioButtonId)).setChecked(true);
    }
}
