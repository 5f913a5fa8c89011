/*
 * Server response wrapper whose data field carries a RenGoodsInfo with the renewal terms.
 */
package com.taltavel.app.model;

import com.taltavel.model.BaseResponse;

public class RenewalGoodsInfo extends BaseResponse {
    public RenGoodsInfo data;
}
