/*
 * Coupon list response that nests the coupons under data.list; the list starts empty, but data
 * stays null until it is parsed.
 */
package com.taltavel.app.model;

import com.taltavel.model.BaseResponse;

import java.util.ArrayList;

public class YxzCouponResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public ArrayList<YxzCouponModel> list = new ArrayList<>();
    }
}
