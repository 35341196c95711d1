/*
 * Hosts a single fragment in a scroll view and puts a save button in a custom action bar. Clicking
 * save moves focus to the button and then fires "fragment_add_save" on the hosted fragment.
 */
package com.selsalin.iEmployee.emp_entry.activity;

import android.view.View;
import android.widget.TextView;

import com.talvoto.common.model.CustomActionBarOption;
import com.selsalin.R;

public class AddModelActivity extends SingleFragmentActivity {

	@Override
	protected void doSetContentView() {
		setContentView(R.layout.empty_scrollview_framelayout);
	}

	@Override
	public boolean onCreateCustomActionBar(CustomActionBarOption cabo) {
		cabo.setResId(R.layout.actionbar_common_left_btn1);
		return true;
	}

	@Override
	protected void findAndSetViewListener() {
        View actionView = getActionBarView();
        // With no custom action bar view there is no save button to set up.
        if(actionView!=null){
            TextView modify = (TextView) actionView.findViewById(R.id.action_1);
            modify.setText($res.getString(R.string.save));

            modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taking focus first moves focus off any field being edited, so focus-change
                    // handling runs before the fragment saves.
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();
                    bFragment.fireListener("fragment_add_save");
                }
            });
        }
	}
}
