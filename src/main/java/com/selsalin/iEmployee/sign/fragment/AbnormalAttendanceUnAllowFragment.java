/*
 * Fragment with no members beyond those of BFragment.
 */
package com.selsalin.iEmployee.sign.fragment;

import com.renvitix.ad.base.fragment.BFragment;

public class AbnormalAttendanceUnAllowFragment extends BFragment {

}
