/*
 * Adds a placeholder view to the same parent as a given view and shows it whenever that view is
 * not visible. The placeholder is inflated once in the constructor, and setText and showOrHide
 * then work on it.
 */
package com.selsalin.bas.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.selsalin.base.R;

public class EmptyViewHelper {
    private Context mContext;
    private View sameLevelView;
    private View emptyView;
    private TextView emptyTextView;
    private CharSequence mText;

    public EmptyViewHelper(View _v) {
        this(_v, null);
    }

    public EmptyViewHelper(View _v, CharSequence text) {
        mContext = _v.getContext();
        sameLevelView = _v;
        mText = text;

        initEmptyText();
    }

    /**
     * Nothing is added when the view has no parent yet, so emptyView stays null. showOrHide relies
     * on emptyView, so the view must be attached before this helper is built.
     */
    protected void initEmptyText() {
        ViewParent vp = sameLevelView.getParent();
        if (vp != null) {
            emptyView = View.inflate(mContext,
                    R.layout.widget_empty_tip, null);
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            ((ViewGroup) vp).addView(emptyView);

            // Starts opposite to the target: a visible target hides the placeholder, and a GONE or
            // INVISIBLE target shows it.
            emptyView
                    .setVisibility(sameLevelView.getVisibility() == View.VISIBLE ? View.GONE
                            : View.VISIBLE);
            // The text view is looked up only when initial text is given, so setText has an effect
            // only on helpers built with non-empty text.
            if (!TextUtils.isEmpty(mText)) {
                emptyTextView = (TextView) emptyView
                        .findViewById(R.id.base_empty_tip_textview);
                emptyTextView.setText(mText);
            }
        }
    }

    public void setText(CharSequence text) {
        if (emptyTextView != null)
            emptyTextView.setText(mText = text);
    }

    public void show() {

    }

    public void hide() {

    }

    /**
     * Call after changing the target's visibility. The state is recomputed from the target, not
     * toggled.
     */
    public void showOrHide() {
        emptyView.setVisibility(sameLevelView.getVisibility() == View.VISIBLE ? View.GONE
                        : View.VISIBLE);
    }

}
