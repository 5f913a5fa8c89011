/*
 * Order reply carrying the Alipay order string that BuyServiceAct passes to the payment helper.
 */
package com.taltavel.model;

public class PayInfoResponse extends BaseResponse {
    public Data data;

    public static class Data {
        /** 支付宝APP支付订单串 */
        public String aliAppPayParams;
    }
}
