/*
 * Public string fields for one complaint row, each null until set.
 */
package com.miterix.tech.model;

public class ComplaintModel {

    public String ins_date, cust_name, cust_mob, cust_veh, amount, altmobileno, compno, comp, location, login, comptype, visitcharge, stype;
}
