/*
 * Requests the projects of one stage of a user's plan from BIDocmentSchemeStageProject, identified
 * by account code and stage code, with a fixed defineid. Each returned Bean is Serializable. It
 * keeps the project's custom parameters as a JSON string, parses them on demand into a cached
 * list, and reports completion from its state code.
 */
package com.selviro.ysframework.http.api;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.Expose;
import com.hjq.http.config.IRequestApi;
import com.selviro.ysframework.bean.ProjectParamBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class LoadMyPlanDetailsDrillListApi implements IRequestApi {
    @Override
    public String getApi() {
        return "mmk/schemeapi/BIDocmentSchemeStageProject";
    }

    private final String defineid = "2231";
    private final long docmentschemestageprojectdocmentschemestagecode;
    private final String docmentschemedocmentaccode;

    /**
     * Both values are final and sent exactly as given.
     */
    public LoadMyPlanDetailsDrillListApi(String docmentschemedocmentaccode, long docmentschemestageprojectdocmentschemestagecode) {
        this.docmentschemedocmentaccode = docmentschemedocmentaccode;
        this.docmentschemestageprojectdocmentschemestagecode = docmentschemestageprojectdocmentschemestagecode;
    }


    public static class Bean implements Serializable {
        public int tbidocmentschemestageprojectStrength;
        public long tbidocmentschemestageprojectProjectcode;
        public long tbidocmentschemestageprojectCode;
        public int tbidocmentschemestageprojectLongtime;
        public String tbidocmentschemestageprojectDonedate;
        private Object tbidocmentschemestageprojectSchemecode;
        private int tbidocmentschemestageprojectTag;
        private String tbidocmentschemestageprojectParam;
        public long tbidocmentschemestageprojectDocmentschemecode;
        private String tbidocmentschemestageprojectState;
        private long tbidocmentschemestageprojectSchemestageprojectcode;
        private String tbidocmentschemestageprojectLastdatetime;
        public String tbidocmentschemestageprojectDesc;
        private Object tbidocmentschemestageprojectSchemestagecode;
        public long tbidocmentschemestageprojectDocmentschemestagecode;
        private int tbidocmentschemestageprojectProjecttypeid;
        private int tbidocmentschemestageprojectSeq;

        /**
         * Starts empty and is filled by getCustomParams. Because it is final, the same list object
         * is returned on every call.
         */
        @Expose(deserialize = false, serialize = false)
        private final List<ProjectParamBean> customParams = new ArrayList<>();

        public List<ProjectParamBean> getCustomParams() {
            // An empty list means not yet parsed. So if a parse yields nothing, or the JSON is
            // null, parsing is tried again on the next call.
            if (customParams.isEmpty()) {
                try {
                    List<ProjectParamBean> paramBeans = GsonUtils.fromJson(this.tbidocmentschemestageprojectParam, GsonUtils.getListType(ProjectParamBean.class));
                    // A null result leaves the list empty instead of failing on addAll.
                    if (paramBeans != null)
                        customParams.addAll(paramBeans);
                    return customParams;
                } catch (Exception e) {
                    // A malformed string is printed and the empty list is returned, so callers
                    // never receive null.
                    e.printStackTrace();
                }
            }
            return customParams;
        }

        public long getTbidocmentschemestageprojectProjectcode() {
            return tbidocmentschemestageprojectProjectcode;
        }

        /**
         * Decimal text of the project code; for example, 1024L becomes "1024".
         */
        public String getProjectCode() {
            return String.valueOf(tbidocmentschemestageprojectProjectcode);
        }

        /**
         * Changes only the project code; all other fields keep their received values.
         */
        public void setProjectCode(long code) {
            tbidocmentschemestageprojectProjectcode = code;
        }

        /**
         * Type id as text; if the field was missing, this gives "0".
         */
        public String getProjectTypeId() {
            return String.valueOf(tbidocmentschemestageprojectProjecttypeid);
        }

        /**
         * True for either of two state codes. A null state gives false because the string literals
         * are the ones calling equals.
         */
        public boolean isCompleted() {
            return "BISCSTFN".equals(tbidocmentschemestageprojectState) || "BISCSTBT".equals(tbidocmentschemestageprojectState);
        }

        public String getTbidocmentschemestageprojectState() {
            return tbidocmentschemestageprojectState;
        }
    }
}
