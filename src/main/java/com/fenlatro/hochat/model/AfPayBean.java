/*
 * Read-only holder of two string values, paymoney and isfirst, with no setters.
 */
package com.fenlatro.hochat.model;

public class AfPayBean {
    private String paymoney;
    private String isfirst;

    public String getPaymoney() {
        return paymoney;
    }

    public String getIsfirst() {
        return isfirst;
    }
}
