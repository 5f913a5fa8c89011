/*
 * Renewal terms parsed from the server: daily rent, rent period unit and length, all kept as
 * strings.
 */
package com.taltavel.app.model;

/**
 * 续租商品：日租金和原租期
 */
public class RenGoodsInfo {
    public String dayRentAmount;
    public String expiresUnit;
    public String expiresLength;
}
