/*
 * Header view showing an employee's round photo, name, department and position line, a page
 * caption and a dividing line. Starting values come from styled XML attributes, with the
 * empinfoStyle theme attribute as the default style. The inflated layout is attached to this
 * LinearLayout. Each setter stores its value in a field and pushes it to the matching child view.
 */
package com.selsalin.bas.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvoto.common.widget.CircleImageView;
import com.selsalin.base.R;

public class EmpInfoView extends LinearLayout {
	
	CircleImageView civUserHeadPhoto;
	TextView tvUserName;
	TextView tvUserDepartmentPosition;
	TextView tvPageRoleName;
	View vDividingLine;
	/**
	 * Root returned by inflate; since the layout is attached to this, it is this view itself.
	 */
	View $view;
	
	Drawable headPhoto;
	CharSequence username;
	CharSequence departmentPosition;
	CharSequence pageExplain;
	int dividingLineColor = 0;
	boolean dividingLineHide;
	
	Context context;
	AttributeSet attrs;
	int defStyle;
	
	public EmpInfoView(Context context) {
		// Views created in code get no XML attributes, so only the theme style and the built-in
		// fallbacks apply.
		this(context, null);
	}
	public EmpInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.empinfoStyle);
	}
	public EmpInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		this.defStyle = defStyle;
		init();
	}

	private void init() {
		// Values resolve from the XML attributes first, then from the style referenced by
		// defStyle; a defStyle of 0 skips that theme lookup.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.base, defStyle, 0);
		
		headPhoto = a.getDrawable(R.styleable.base_headPhoto);
		username = a.getText(R.styleable.base_username);
		departmentPosition = a.getText(R.styleable.base_departmentPosition);
		pageExplain = a.getText(R.styleable.base_pageExplain);
		// Without the attribute, the line takes the dividing_line colour resource.
		dividingLineColor = a.getColor(R.styleable.base_dividing_line_color, context.getResources().getColor(R.color.dividing_line));
		dividingLineHide = a.getBoolean(R.styleable.base_dividing_line_hide, false);
		
		// The TypedArray must be recycled, and every attribute has been read before this point.
		a.recycle();
		if(headPhoto == null) headPhoto = context.getResources().getDrawable(R.drawable.default_head_circle);//默认头像
		$view = LayoutInflater.from(context).inflate(R.layout.widget_base_empinfo, this);
		
		civUserHeadPhoto = (CircleImageView) $view.findViewById(R.id.user_head_photo);
		tvUserName = (TextView) $view.findViewById(R.id.user_name);
		tvUserDepartmentPosition = (TextView) $view.findViewById(R.id.user_department_position);
		tvPageRoleName = (TextView) $view.findViewById(R.id.page_role_name);
		vDividingLine = $view.findViewById(R.id.dividing_line);
		
		// Runs only after the children are looked up, since the setters write to them directly.
		setText(username, departmentPosition, pageExplain);
		setHeadPhoto(headPhoto);
		setDividingLineColor(dividingLineColor);
		setDividingLineVisibily(dividingLineHide ? GONE : VISIBLE);//默认有分隔线
	}
	
	/**
	 * 返回头像的视图
	 */
	public ImageView getHeadImageView() {
		return civUserHeadPhoto;
	}

	public void setHeadPhoto(Drawable drawable) {
		this.headPhoto = drawable;
		civUserHeadPhoto.setImageDrawable(headPhoto);
	}

	public void setUserName(CharSequence username) {
		this.username = username;
		tvUserName.setText(this.username);
	}

	public void setUserDepartmentPosition(CharSequence departmentPosition) {
		this.departmentPosition = departmentPosition;
		tvUserDepartmentPosition.setText(this.departmentPosition);
		// A null department hides its row entirely, while a null name or caption only clears that
		// text.
		tvUserDepartmentPosition.setVisibility(departmentPosition == null ? GONE : VISIBLE);
	}

	public void setPageRoleName(CharSequence pageRoleName) {
		this.pageExplain = pageRoleName;
		tvPageRoleName.setText(this.pageExplain);
	}

	public void setDividingLineColor(int color) {
		vDividingLine.setBackgroundColor(color);
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setDividingLineVisibily(int visibility) {
		vDividingLine.setVisibility(visibility);
	}
	
	/**
	 * 给视图控件填充值
	 */
	public void setText(CharSequence username, CharSequence departmentPosition, CharSequence pageRoleName) {
		setUserName(username);
		setUserDepartmentPosition(departmentPosition);
		setPageRoleName(pageRoleName);
	}
}
