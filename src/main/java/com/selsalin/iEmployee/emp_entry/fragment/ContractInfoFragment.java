/*
 * Empty BFragment subclass, created by BaseInfoListFragment for the key "c_i".
 */
package com.selsalin.iEmployee.emp_entry.fragment;

import com.talvoto.common.fragment.BFragment;

public class ContractInfoFragment extends BFragment {

}
