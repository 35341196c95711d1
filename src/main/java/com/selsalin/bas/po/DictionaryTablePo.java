/*
 * Database entity for the xUtils DbUtils layer that holds one JSON array string per type code;
 * typeCode is the primary key, so each code maps to at most one row.
 */
package com.selsalin.bas.po;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 字典表数据对象
 */
@Table(name="DictionaryTablePo")
public class DictionaryTablePo {

    @Id
    @Column(column = "typeCode")
    private String typeCode;

    @Column(column = "jsonArray")
    private String jsonArray;

    public String getTypeCode() {
        return typeCode;
    }

    public String getJsonArray() {
        return jsonArray;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setJsonArray(String jsonArray) {
        this.jsonArray = jsonArray;
    }
}
