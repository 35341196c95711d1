/*
 * Plain user object with no database annotations. HttpHelper parses it with fastjson from the
 * stored "userinfo" value and reads the account and password to log in again after a lost session.
 */
package com.selsalin.bas.po;

public class UserPo {
	
	private String account;
	
	private String password;
	
	private String chnName;
	
	private String engName;
	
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

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
