/*
 * A plain bean for an attendance record. Its setters store values as given, getSignTime derives
 * and caches a date string from regDateTime, and two getters turn null into an empty string.
 */
package com.selsalin.iEmployee.sign.model;

import com.talvoto.common.util.DateUtil;

/**
 * @function 异常考勤实体类
 */
public class AbnormalAttendanceModel {

	private String recordId;
	private int registerType; // 签到签退类型
	private int resultType; // 考勤状态类型
	private long regDateTime; // 签到时间戳
	private String normalDate; // 正常考勤日期
	private String normalAddr; // 正常考勤地址
	private String regAddr; // 签到地址
	private String reason; // 异常原因
	private String resultDesc; // 考勤结果描述
	/**
	 * Stays null until setSignTime or the first getSignTime call fills it.
	 */
	private String signTime;

	public String getSignTime() {
		// regDateTime is multiplied by 1000 and then formatted with the yyyy-MM-dd pattern. The
		// result is cached, so a later setRegDateTime has no effect here unless setSignTime(null)
		// is called first.
		if(signTime==null)
			signTime=DateUtil.l2s(regDateTime*1000, "yyyy-MM-dd");
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}
	
	public int getRegisterType(){
		return registerType;
	}
	
	public long getRegDateTime(){
		return regDateTime;
	}
	
	public void setRegisterType(int registerType){
		this.registerType = registerType;
	}
	
	public void setRegDateTime(long regDateTime){
		this.regDateTime = regDateTime;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	/**
	 * @return 正常考勤日期
	 */
	public String getNormalDate() {
		// Returns "" instead of null, as getNormalAddr does, while getRegAddr, getReason and
		// getResultDesc return whatever was stored, null included.
		return normalDate==null?"":normalDate;
	}

	/**
	 * @return 正常考勤地址
	 */
	public String getNormalAddr() {
		return normalAddr==null?"":normalAddr;
	}

	/**
	 * @return 签到地址
	 */
	public String getRegAddr() {
		return regAddr;
	}
	
	/**
	 * @param normalDate
	 *            正常考勤日期
	 */
	public void setNormalDate(String normalDate) {
		this.normalDate = normalDate;
	}

	/**
	 * @param normalAddr
	 *            正常考勤地址
	 */
	public void setNormalAddr(String normalAddr) {
		this.normalAddr = normalAddr;
	}

	/**
	 * @param regAddr
	 *            签到地址
	 */
	public void setRegAddr(String regAddr) {
		this.regAddr = regAddr;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
}
