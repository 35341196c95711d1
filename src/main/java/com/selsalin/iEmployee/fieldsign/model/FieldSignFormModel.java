package com.selsalin.iEmployee.fieldsign.model;

/**
 * Form values for one field sign-in. The constructor and setters store what they are given, with
 * no range or null checks.
 */
public class FieldSignFormModel {
	private double lng;			// 定位经度,最多十位小数
	private double lat;			// 定位纬度,最多十位小数
	private String regAddr; 	// 地址
	private String mobDeviceNum;// 手机唯一标识码
	private String owRmk;		// 备注信息(说明文字)
	/**
	 * This holds all picture names in one comma-separated string, so a single name must not
	 * contain a comma.
	 */
	private String picList; 	//图片名称 多个名称用逗号隔开

	/**
	 * 构造函数
	 * @param lng 经度
	 * @param lat 纬度
	 * @param regAddr 地址
	 * @param mobDeviceNum 手机唯一标识码 
	 * @param owRmk 备注信息(说明文字)
	 * @param picList 上传服务器图片名称
	 */
	public FieldSignFormModel(double lng,double lat ,String regAddr ,String mobDeviceNum ,String owRmk ,String picList) {
		this.lng = lng ;
		this.lat = lat ;
		this.regAddr = regAddr ;
		this.mobDeviceNum = mobDeviceNum;
		this.owRmk = owRmk;
		this.picList = picList;
	}
	
	// Getter
	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

	public String getRegAddr() {
		return regAddr;
	}

	public String getMobDeviceNum() {
		return mobDeviceNum;
	}

	public String getOwRmk() {
		return owRmk;
	}

	public String getPicList() {
		return picList;
	}
	
	// Setter
	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setRegAddr(String regAddr) {
		this.regAddr = regAddr;
	}

	public void setMobDeviceNum(String mobDeviceNum) {
		this.mobDeviceNum = mobDeviceNum;
	}

	public void setOwRmk(String owRmk) {
		this.owRmk = owRmk;
	}

	public void setPicList(String picList) {
		this.picList = picList;
	}
}
