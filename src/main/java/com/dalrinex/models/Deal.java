/*
 * Plain holder of a deal's title and voucher code, filled from JSON by field name. It has no
 * setters, so both stay null unless the parser sets them.
 */
package com.dalrinex.models;

/**
 * One deal that comes with an order, listed under it with its voucher code.
 */
public class Deal {

    private String title;
    private String voucherCode;

    public String getTitle() {
        return title;
    }

    public String getVoucherCode() {
        return voucherCode;
    }
}
