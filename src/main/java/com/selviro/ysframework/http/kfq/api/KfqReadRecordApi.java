/*
 * Reply shape for ball training records: Bean holds a list of Data entries, each with an end date,
 * an end time and a completed flag.
 */
package com.selviro.ysframework.http.kfq.api;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 康复球训练记录，最近的在前
 */
public final class KfqReadRecordApi {

    public static final class Bean {
        /**
         * Starts empty, so getData gives an empty list when the reply has no data key.
         */
        private List<Data> data = new ArrayList<>();

        public List<Data> getData() {
            return data;
        }

        public static final class Data {
            /** 秒 */
            private long enddate;
            private long endtime;
            private boolean complete;

            public long getEnddate() {
                return enddate;
            }

            public long getEndtime() {
                return endtime;
            }

            public boolean isComplete() {
                return complete;
            }
        }
    }
}
