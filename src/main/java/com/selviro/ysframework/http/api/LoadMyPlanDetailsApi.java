/*
 * Requests the latest completion state of one plan, picked by document code and scheme code. The
 * answer reuses the plan-list Bean shape.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 一个方案的最新完成情况
 */
public final class LoadMyPlanDetailsApi implements IRequestApi {
    private final String defineid = "2212";
    private final String docmentschemedocmentaccode;
    private final long tbidocmentschemeCode;

    public LoadMyPlanDetailsApi(String docmentschemedocmentaccode, long tbidocmentschemeCode) {
        this.docmentschemedocmentaccode = docmentschemedocmentaccode;
        this.tbidocmentschemeCode = tbidocmentschemeCode;
    }

    @Override
    public String getApi() {
        return "mmk/schemeapi/BIDocmentScheme";
    }

    /**
     * Empty subclass, so the detail reply parses into the same fields as LoadMyPlanListApi.Bean.
     */
    public static class Bean extends LoadMyPlanListApi.Bean {
    }
}
