/*
 * Public string fields for one ledger transaction, each null until set.
 */
package com.miterix.tech.model;

public class LastTransactionModel {

    public String amount, user, vehicle, entrytime;
}
