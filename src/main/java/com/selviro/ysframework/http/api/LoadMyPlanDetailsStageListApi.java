/*
 * Describes a request for a list of scheme stages and the shape of each stage in the reply. The
 * constructor stores the two codes the caller passes, defineid is fixed at 2221, and getApi
 * returns the path the request is sent to. Each reply item maps into a Bean that holds the stage's
 * own values plus a nested list of drill items typed as another request's Bean. The only logic is
 * isCompleted, which reads the state string.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;
import java.util.List;

/**
 * 我的方案-阶段列表(BIDocmentSchemeStage)
 */
public final  class LoadMyPlanDetailsStageListApi implements IRequestApi {

    /**
     * First of the two codes the constructor takes; it is stored exactly as given, with no null or
     * empty check here.
     */
    private String docmentschemedocmentaccode;

    /**
     * Second code from the constructor, also stored without any check. Both constructor parameters
     * are Strings, so swapping the arguments still compiles and puts each value in the other
     * field.
     */
    private String docmentschemestagedocmentschemecode;

    /**
     * Set to 2221 for every instance; no constructor or setter in this class changes it.
     */
    private String defineid = "2221";

    public LoadMyPlanDetailsStageListApi(String docmentschemedocmentaccode, String docmentschemestagedocmentschemecode) {
        this.docmentschemedocmentaccode = docmentschemedocmentaccode;
        this.docmentschemestagedocmentschemecode = docmentschemestagedocmentschemecode;
    }

    /**
     * The path is a constant, so every instance goes to the same endpoint and differs only in the
     * codes it carries.
     */
    @Override
    public String getApi() {
        return "mmk/schemeapi/BIDocmentSchemeStage";
    }

    /** 服务器数据封装 */
    public static class Bean implements Serializable {

        /**
         * tbidocmentschemestageIdx : 1
         * tbidocmentschemestageDocmentidx : 1
         * tbidocmentschemestageDocmentschemecode : 103
         * tbidocmentschemestageSchemecode : 2
         * tbidocmentschemestageSchemestagecode : 5
         * tbidocmentschemestageCode : 501
         * tbidocmentschemestageDesc : 阶段一
         * tbidocmentschemestageQty : 1
         * tbidocmentschemestageLongtime : 30
         * tbidocmentschemestageSeq : 1
         * tbidocmentschemestagePlanneddate : 2021-01-04
         * tbidocmentschemestageDonedate : null
         * tbidocmentschemestageState : BISCSTSTP
         * tbidocmentschemestageParam : null
         * tbidocmentschemestageLastdatetime : 2021-01-23 11:22:01
         * tbidocmentschemestageTag : 0
         * drillProjectList : [{"tbidocmentdrillprojectIdx":1,"tbidocmentdrillprojectDocmentidx":1,"tbidocmentdrillprojectDocmentstagecode":106,"tbidocmentdrillprojectDocmentstageidx":1,"tbidocmentdrillprojectProjectcode":1,"tbidocmentdrillprojectDesc":"项目一","tbidocmentdrillprojectHztypeid":40,"tbidocmentdrillprojectQty":1,"tbidocmentdrillprojectLongtime":3,"tbidocmentdrillprojectProjecttypecode":4,"tbidocmentdrillprojectProjecttypeid":11,"tbidocmentdrillprojectProjecttypedesc":"手指针灸","tbidocmentdrillprojectProjectaccode":"A_BT_Oxygentrial","tbidocmentdrillprojectFreq":1,"tbidocmentdrillprojectSeq":1,"tbidocmentdrillprojectParam":"{\t\"temperate\":\"0\",\t\"strong\":\"0\",\t\"thin\":\"0\",\t\"wide\":\"0\",\t\"frequency\":\"0\",\t\"wavePercent\":\"0\",\t\"waveFrequency\":\"0\",\t\"mode\":\"0\",\t\"volume\":\"0\",\t\"breahPercent\":\"0\",\t\"breahFrequency\":\"0\",\t\"time\":\"30\"}","tbidocmentdrillprojectFirstdate":"2021-01-07","tbidocmentdrillprojectFirsttime":"08:00","tbidocmentdrillprojectState":"BDPSTSTP","tbidocmentdrillprojectNursedate":"","tbidocmentdrillprojectNursetime":"","tbidocmentdrillprojectNurse":"","tbidocmentdrillprojectDatetime":"2021-01-07 17:07:43","tbidocmentdrillprojectLastdatetime":"2021-01-23 11:22:11","tbidocmentdrillprojectTag":0}]
         */

        private int tbidocmentschemestageIdx;
        private int tbidocmentschemestageDocmentidx;
        /**
         * Code fields are long while the index fields are int, so a code above Integer.MAX_VALUE
         * (2147483647) fits only in these long fields.
         */
        private long tbidocmentschemestageDocmentschemecode;
        private long tbidocmentschemestageSchemecode;
        private long tbidocmentschemestageSchemestagecode;
        private long tbidocmentschemestageCode;
        private String tbidocmentschemestageDesc;
        /**
         * Counts, lengths and the sequence number are primitive ints, so they can never be null
         * and read as 0 until a value is set.
         */
        private int tbidocmentschemestageQty;
        private int tbidocmentschemestageLongtime;
        private int tbidocmentschemestageSeq;
        /**
         * Dates and date-times are kept as raw strings with no parsing or format check. Any of
         * them can be null, so callers that format or compare them must check first.
         */
        private String tbidocmentschemestagePlanneddate;
        private String tbidocmentschemestageDonedate;
        /**
         * Plain code string and the only value isCompleted reads, so that method's result depends
         * on this matching exact, case-sensitive values.
         */
        private String tbidocmentschemestageState;
        /**
         * Param is held as unparsed text; any structure inside it is left for the caller to parse.
         */
        private String tbidocmentschemestageParam;
        private String tbidocmentschemestageLastdatetime;
        private int tbidocmentschemestageTag;
        /**
         * Elements use LoadMyPlanDetailsDrillListApi.Bean, so changing that class changes what
         * this list holds.
         */
        private List<LoadMyPlanDetailsDrillListApi.Bean> drillProjectList;

        /**
         * Returns the stored list itself, not a copy, so adding or removing items through the
         * result changes this bean. It is null until a list is set.
         */
        public List<LoadMyPlanDetailsDrillListApi.Bean> getDrillProjectList() {
            return drillProjectList;
        }

        /**
         * Keeps the caller's list reference, so later changes the caller makes to that list show
         * through getDrillProjectList.
         */
        public void setDrillProjectList(List<LoadMyPlanDetailsDrillListApi.Bean> drillProjectList) {
            this.drillProjectList = drillProjectList;
        }

        public int getTbidocmentschemestageIdx() {
            return tbidocmentschemestageIdx;
        }

        public void setTbidocmentschemestageIdx(int tbidocmentschemestageIdx) {
            this.tbidocmentschemestageIdx = tbidocmentschemestageIdx;
        }

        public int getTbidocmentschemestageDocmentidx() {
            return tbidocmentschemestageDocmentidx;
        }

        public void setTbidocmentschemestageDocmentidx(int tbidocmentschemestageDocmentidx) {
            this.tbidocmentschemestageDocmentidx = tbidocmentschemestageDocmentidx;
        }

        public long getTbidocmentschemestageDocmentschemecode() {
            return tbidocmentschemestageDocmentschemecode;
        }

        public void setTbidocmentschemestageDocmentschemecode(long tbidocmentschemestageDocmentschemecode) {
            this.tbidocmentschemestageDocmentschemecode = tbidocmentschemestageDocmentschemecode;
        }

        public long getTbidocmentschemestageSchemecode() {
            return tbidocmentschemestageSchemecode;
        }

        public void setTbidocmentschemestageSchemecode(long tbidocmentschemestageSchemecode) {
            this.tbidocmentschemestageSchemecode = tbidocmentschemestageSchemecode;
        }

        public long getTbidocmentschemestageSchemestagecode() {
            return tbidocmentschemestageSchemestagecode;
        }

        public void setTbidocmentschemestageSchemestagecode(long tbidocmentschemestageSchemestagecode) {
            this.tbidocmentschemestageSchemestagecode = tbidocmentschemestageSchemestagecode;
        }

        public long getTbidocmentschemestageCode() {
            return tbidocmentschemestageCode;
        }

        public void setTbidocmentschemestageCode(long tbidocmentschemestageCode) {
            this.tbidocmentschemestageCode = tbidocmentschemestageCode;
        }

        public String getTbidocmentschemestageDesc() {
            return tbidocmentschemestageDesc;
        }

        public void setTbidocmentschemestageDesc(String tbidocmentschemestageDesc) {
            this.tbidocmentschemestageDesc = tbidocmentschemestageDesc;
        }

        public int getTbidocmentschemestageQty() {
            return tbidocmentschemestageQty;
        }

        public void setTbidocmentschemestageQty(int tbidocmentschemestageQty) {
            this.tbidocmentschemestageQty = tbidocmentschemestageQty;
        }

        public int getTbidocmentschemestageLongtime() {
            return tbidocmentschemestageLongtime;
        }

        public void setTbidocmentschemestageLongtime(int tbidocmentschemestageLongtime) {
            this.tbidocmentschemestageLongtime = tbidocmentschemestageLongtime;
        }

        public int getTbidocmentschemestageSeq() {
            return tbidocmentschemestageSeq;
        }

        public void setTbidocmentschemestageSeq(int tbidocmentschemestageSeq) {
            this.tbidocmentschemestageSeq = tbidocmentschemestageSeq;
        }

        public String getTbidocmentschemestagePlanneddate() {
            return tbidocmentschemestagePlanneddate;
        }

        public void setTbidocmentschemestagePlanneddate(String tbidocmentschemestagePlanneddate) {
            this.tbidocmentschemestagePlanneddate = tbidocmentschemestagePlanneddate;
        }

        public String getTbidocmentschemestageDonedate() {
            return tbidocmentschemestageDonedate;
        }

        public void setTbidocmentschemestageDonedate(String tbidocmentschemestageDonedate) {
            this.tbidocmentschemestageDonedate = tbidocmentschemestageDonedate;
        }

        public String getTbidocmentschemestageState() {
            return tbidocmentschemestageState;
        }

        /**
         * 状态为 BISCSTFN 或 BISCSTBT 时视为已完成
         */
        public boolean isCompleted() {
            // The constant is the receiver of equals, so a null state returns false instead of
            // throwing. Example: "BISCSTBT" gives true, while "BISCSTSTP" or a lowercase
            // "biscstfn" gives false.
            return "BISCSTFN".equals(tbidocmentschemestageState) || "BISCSTBT".equals(tbidocmentschemestageState);
        }

        /**
         * This setter is the only way isCompleted changes its answer, because no other field is
         * read by that method.
         */
        public void setTbidocmentschemestageState(String tbidocmentschemestageState) {
            this.tbidocmentschemestageState = tbidocmentschemestageState;
        }

        public String getTbidocmentschemestageParam() {
            return tbidocmentschemestageParam;
        }

        public void setTbidocmentschemestageParam(String tbidocmentschemestageParam) {
            this.tbidocmentschemestageParam = tbidocmentschemestageParam;
        }

        public String getTbidocmentschemestageLastdatetime() {
            return tbidocmentschemestageLastdatetime;
        }

        public void setTbidocmentschemestageLastdatetime(String tbidocmentschemestageLastdatetime) {
            this.tbidocmentschemestageLastdatetime = tbidocmentschemestageLastdatetime;
        }

        public int getTbidocmentschemestageTag() {
            return tbidocmentschemestageTag;
        }

        public void setTbidocmentschemestageTag(int tbidocmentschemestageTag) {
            this.tbidocmentschemestageTag = tbidocmentschemestageTag;
        }
    }
}
