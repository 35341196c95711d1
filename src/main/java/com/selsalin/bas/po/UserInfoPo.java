/*
 * Database entity for the xUtils layer that stores a user's account and password together with
 * profile details such as names, post, department, phone, email and photo. Each column maps
 * one-to-one to a private string field with plain getters and setters. The class stores values as
 * given and does no checking or conversion.
 */
package com.selsalin.bas.po;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="UserInfoPo")
public class UserInfoPo {

	/**
	 * account is the primary key, so the table holds at most one row per account.
	 */
	@Column(column="account")
	@Id
	private String account;
	
	@Column(column="password")
	private String password;
	
	@Column(column="chnName")
	private String chnName;
	
	@Column(column="engName")
	private String engName;
	
	@Column(column="postName")
	private String postName;
	
	@Column(column="deptName")
	private String deptName;
	
	@Column(column="tel")
	private String tel;
	
	@Column(column="email")
	private String email;
	
	@Column(column="photo")
	private String photo;

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getChnName() {
		return chnName;
	}

	public String getEngName() {
		return engName;
	}

	public String getPostName() {
		return postName;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getTel() {
		return tel;
	}

	public String getEmail() {
		return email;
	}

	public String getPhoto() {
		return photo;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setChnName(String chnName) {
		this.chnName = chnName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
}
