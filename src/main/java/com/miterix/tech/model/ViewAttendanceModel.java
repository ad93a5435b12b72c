/*
 * Five string fields for one attendance row, plus km, starting zero.
 */
package com.miterix.tech.model;

public class ViewAttendanceModel {

    public String name, ontime, offtime, clocation, cstatus;

    public int km;
}
