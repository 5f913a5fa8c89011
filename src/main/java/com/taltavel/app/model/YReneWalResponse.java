/*
 * Renewal response; its string data says whether to pay the current order or names a new order.
 */
package com.taltavel.app.model;

import com.taltavel.model.BaseResponse;

public class YReneWalResponse extends BaseResponse {
    /** "0" 按当前订单支付，否则为新的订单号 */
    public String data;
}
