/*
 * Holds one quit record that fastjson parses from the server's data array: ids, dates the adapter
 * multiplies by 1000, the approver name and a list position.
 */
package com.selsalin.iEmployee.quit.model;

public class QuitInfoModel {
    public Integer demissionId;
    public Long demissionDate;
    public Long replyDate;
    public String approvalEmpName;
    /** list position, set by the adapter */
    public int location;
    public Integer getDemissionId() {
        return demissionId;
    }
    public Long getDemissionDate() {
        return demissionDate;
    }
    public void setDemissionId(Integer demissionId) {
        this.demissionId = demissionId;
    }
    public void setDemissionDate(Long demissionDate) {
        this.demissionDate = demissionDate;
    }

}
