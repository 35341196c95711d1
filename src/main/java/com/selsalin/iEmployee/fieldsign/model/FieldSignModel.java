/*
 * Holds one field sign-in record whose getters fall back to derived values when the direct field
 * is unset. The address falls back to regAddr, the date text is built from the timestamp in
 * seconds, and the image paths are split from the comma-separated picList.
 */
package com.selsalin.iEmployee.fieldsign.model;

import com.renvitix.base.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldSignModel {
	
	private String address ; // 地址 
	private double lat;		 // 纬度
	private double lng;		 // 经度
	private long regDateTime;	// 时间戳(注册时间)
	private String datetime; // 时间描述
	private String regAddr; // 地址
	private String owRmk; // 备注
	private String picList; // 图片列表
	private List<String> paths ; // 图片路径集合
	
	public FieldSignModel() {
		super();
	}

	public String getAddress() {
		return address != null ? address : regAddr;
	}

	public String getDatetime() {
		// regDateTime holds seconds, so it is multiplied by 1000 to get milliseconds before
		// formatting.
		return datetime != null ? datetime : DateUtil.ctToFormat(regDateTime * 1000);
	}

	public List<String> getPaths() {
		// Without paths set, each call builds a new list, so changes made to the returned list are
		// not kept. picList "a.jpg,b.jpg" gives [a.jpg, b.jpg], an empty picList gives one empty
		// string, and null gives an empty list.
		return paths != null ? paths : (picList != null ?(new ArrayList<String>(Arrays.asList(picList.split(",")))) : new ArrayList<String>());
	}

	public long getRegDateTime() {
		return regDateTime;
	}

	public String getOwRmk() {
		return owRmk;
	}

	public String getPicList() {
		return picList;
	}

	public void setAddress(String address) {
		this.address = address;
	}


	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}

	public void setRegDateTime(long regDateTime) {
		this.regDateTime = regDateTime;
	}

	public void setOwRmk(String owRmk) {
		this.owRmk = owRmk;
	}

	public void setPicList(String picList) {
		this.picList = picList;
	}

	public String getRegAddr() {
		return regAddr;
	}

	public void setRegAddr(String regAddr) {
		this.regAddr = regAddr;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
}
