/*
 * A plain bean for a mobile sign-in record. Its setters store values as given and its getters
 * return them unchanged, with no checks.
 */
package com.selsalin.iEmployee.sign.model;

/**
 * @function 登陆记录，手机签到数据实体类
 */
public class RegisterRecordModel {

	/**
	 * lat and lng stay 0.0 until their setters run, and nothing marks them as unset.
	 */
	private double lat;
	private double lng;
	private String regAddr;
	private int registerType;
	private String mobDeviceNum;
	private String uuid;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getRegAddr() {
		return regAddr;
	}

	public int getRegisterType() {
		return registerType;
	}

	public String getMobDeviceNum() {
		return mobDeviceNum;
	}
	
	public String getUuid(){
		return uuid;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * 设置 签到的地址
	 * 
	 * @param regAddr
	 */
	public void setRegAddr(String regAddr) {
		this.regAddr = regAddr;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	/**
	 * 设置 手机设备号
	 * 
	 * @param mobDeviceNum
	 */
	public void setMobDeviceNum(String mobDeviceNum) {
		this.mobDeviceNum = mobDeviceNum;
	}
	
	public void setUuid(String uuid){
		this.uuid = uuid;
	}
}
