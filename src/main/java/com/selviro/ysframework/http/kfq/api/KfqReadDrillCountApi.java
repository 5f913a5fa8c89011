/*
 * Holds the total count of ball training sessions read from the server reply; it is zero when the
 * reply leaves it out.
 */
package com.selviro.ysframework.http.kfq.api;

/**
 *    desc   : 康复球训练的次数
 */
public final class KfqReadDrillCountApi {

    public static final class Bean {
        private int totalCount;

        public int getTotalCount() {
            return totalCount;
        }
    }
}
