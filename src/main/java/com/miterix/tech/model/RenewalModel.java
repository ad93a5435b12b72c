/*
 * Public string fields for one renewal row, each null until set.
 */
package com.miterix.tech.model;

public class RenewalModel {

    public String ins_date, cust_name, cust_veh, cust_mob, amount;
}
