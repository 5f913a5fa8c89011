/*
 * Builds a request to the BILoadDocmentSchedule endpoint. Its fields form the parameters: a fixed
 * defineid, a scheme code and schedule type from the caller, and a document index.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;
import com.selviro.ysframework.other.LoginUtils;

public class DrillIntervalTimeApi implements IRequestApi {

    @Override
    public String getApi() {
        return "mmk/recordapi/BILoadDocmentSchedule";
    }

    private final String defineid = "2181";
    /**
     * Read from the stored user info each time an instance is created.
     */
    private final int docmentrecorddocmentidx = LoginUtils.readUserInfo().getDocmentidx();
    private long docmentrecordschemecode = 0L;
    private String docmentscheduletype = "0";

    public DrillIntervalTimeApi(long docmentrecordschemecode, String docmentscheduletype) {
        this.docmentrecordschemecode = docmentrecordschemecode;
        this.docmentscheduletype = docmentscheduletype;
    }

    public static class Bean {
    }
}
