/*
 * Package list reply; data can be null, which BuyServiceAct treats as no packages.
 */
package com.taltavel.model;

import java.util.List;

/** 医生判读次数的套餐 */
public class ServiceGoodsResponse extends BaseResponse {
    public List<Goods> data;

    public static class Goods {
        public String id;
        public String name;
        /** 次数，-1 为不限 */
        public int count;
        public float price;
    }
}
