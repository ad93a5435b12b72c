/*
 * Public string fields for one installation row, each null until set.
 */
package com.miterix.tech.model;

public class InstallModel {

    public String ins_date, cust_name, device_model, cust_mob, cust_veh;
}
