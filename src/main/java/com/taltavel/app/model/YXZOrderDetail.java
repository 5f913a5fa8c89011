/*
 * Order detail response; the order's product, spec, seller and rental amount arrive in data.
 */
package com.taltavel.app.model;

import com.taltavel.model.BaseResponse;

public class YXZOrderDetail extends BaseResponse {
    public YXZOrderInfo data;
}
