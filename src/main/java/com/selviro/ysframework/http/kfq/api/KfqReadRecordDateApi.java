/*
 * Reply shape listing, as strings, the dates that have ball training scores; the list is null when
 * the reply omits it.
 */
package com.selviro.ysframework.http.kfq.api;

/**
 *    desc   : 康复球训练有成绩的日期
 */
public final class KfqReadRecordDateApi {

    public static final class Bean {
        private java.util.List<String> dates;

        public java.util.List<String> getDates() {
            return dates;
        }
    }
}
