/*
 * Exception tags whose names appear in a record's result description.
 */
package com.selsalin.iEmployee.sign.eumns;

public enum AttendanceExceptionType {
    TIME_ERR, LOCAL_ERR, DEVICE_ERR;
}
