/*
 * Requests a user's current treatment plan and completion count on one rehabilitation project. The
 * project is picked by user index, option kind, project code and project type. The reply Bean
 * holds an OptionParamInfo with plan code, description and total quantity, plus the completed
 * count.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 用户在一个康复项目上当前的治疗方案和完成次数
 */
public final class LoadRecoveryTreatmentApi implements IRequestApi {
    private final String defineid = "3221";
    private final int docmentidx;
    private final String optionkind;
    private final long projectcode;
    private final int projecttypeid;

    public LoadRecoveryTreatmentApi(int docmentidx, String optionkind, long projectcode, int projecttypeid) {
        this.docmentidx = docmentidx;
        this.optionkind = optionkind;
        this.projectcode = projectcode;
        this.projecttypeid = projecttypeid;
    }

    @Override
    public String getApi() {
        return "mmk/tbaprojectplan/BALoadTbaprojectplanOption";
    }

    public static final class Bean {
        private OptionParamInfo ooptionParamInfo;
        private int twlprojectplanFncount;

        /**
         * When the reply had none, this creates and keeps an empty OptionParamInfo. Callers
         * therefore never get null here; they see plancode 0, plandesc null and totalquantity 0.
         */
        public OptionParamInfo getOoptionParamInfo() {
            if (ooptionParamInfo == null) {
                ooptionParamInfo = new OptionParamInfo();
            }
            return ooptionParamInfo;
        }

        /**
         * Zero when the reply omits the count.
         */
        public int getTwlprojectplanFncount() {
            return twlprojectplanFncount;
        }

        /**
         * Mutable, so a default made by getOoptionParamInfo can be filled in locally.
         */
        public static final class OptionParamInfo {
            private long plancode;
            private String plandesc;
            private int totalquantity;

            public long getPlancode() {
                return plancode;
            }

            public void setPlancode(long plancode) {
                this.plancode = plancode;
            }

            public String getPlandesc() {
                return plandesc;
            }

            public void setPlandesc(String plandesc) {
                this.plandesc = plandesc;
            }

            public int getTotalquantity() {
                return totalquantity;
            }

            public void setTotalquantity(int totalquantity) {
                this.totalquantity = totalquantity;
            }
        }
    }
}
