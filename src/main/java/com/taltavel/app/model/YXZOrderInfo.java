/*
 * Fields of one order from the server: product and spec ids, name, main image, seller id, and the
 * rental amount shown as a double.
 */
package com.taltavel.app.model;

public class YXZOrderInfo {
    public String productName;
    public String specId;
    public double moneyRentalShow;
    public String masterImg;
    public String sellerId;
    public String productId;
}
