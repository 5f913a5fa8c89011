/*
 * Describes a request for a list of schemes and the shape of each scheme in the reply. The
 * one-argument constructor passes 2211 as defineid and delegates to the two-argument form, which
 * lets the caller choose defineid; getApi returns a fixed path. Each reply item maps into a Bean
 * that holds planned totals, done totals, dates and a state, plus three public fields without
 * accessors. isCompleted works out completion from the state string.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;

import java.io.Serializable;

/**
 * 我的方案-计划列表
 */
public final class LoadMyPlanListApi implements IRequestApi {
    /**
     * Code supplied through either constructor; it is stored as given, with no null or empty
     * check.
     */
    private   String docmentschemedocmentaccode;

    /**
     * The two-argument constructor always overwrites this initializer value. The effective default
     * therefore comes from the one-argument constructor passing "2211".
     */
    private String defineid = "2211";


    /**
     * The order is defineid first and then the code. Both are Strings, so swapped arguments still
     * compile and store each value in the other field.
     */
    public LoadMyPlanListApi(String defineid, String docmentschemedocmentaccode) {
        this.defineid = defineid;

        this.docmentschemedocmentaccode = docmentschemedocmentaccode;

    }
    public LoadMyPlanListApi( String docmentschemedocmentaccode) {
       // Example: new LoadMyPlanListApi("abc") ends with defineid "2211" and the code "abc", the
       // same as new LoadMyPlanListApi("2211", "abc").
       this("2211",docmentschemedocmentaccode);
    }

    @Override
    public String getApi() {
        // The path is the same for both constructors, so instances differ only in the values they
        // carry.
        return "mmk/schemeapi/BIDocmentScheme";
    }


    /**
     * 服务器数据封装
     */
    public static class Bean implements Serializable {

        /**
         * A fixed serialVersionUID keeps serialized instances readable after compatible field
         * changes. Changing the number makes data serialized under the old value fail to
         * deserialize.
         */
        private static final long serialVersionUID = -5515464843311631025L;

        /**
         * tbidocmentschemeIdx : 1
         * tbidocmentschemeDocmentidx : 1
         * tbidocmentschemeSchemecode : 2
         * tbidocmentschemeCode : 201
         * tbidocmentschemeDesc : 计划111
         * tbidocmentschemeTypeid : 1
         * tbidocmentschemeKind : 2
         * tbidocmentschemeStageqty : 1
         * tbidocmentschemeProjectqty : 1
         * tbidocmentschemeLongtime : 123
         * tbidocmentschemeDonestageqty : 1
         * tbidocmentschemeDoneprojectqty : 1
         * tbidocmentschemeDonelongtime : 88
         * tbidocmentschemeDoctor : 医生
         * tbidocmentschemeFreq : 1
         * tbidocmentschemeFirstdate : 2021-01-27
         * tbidocmentschemeFirsttime : 08:00
         * tbidocmentschemeLastdate : 2021-01-28
         * tbidocmentschemeLasttime : 08:00
         * tbidocmentschemeLastdoctor : 最后的医生
         * tbidocmentschemeState : BDCSTDOING
         * tbidocmentschemeParam : {}
         * tbidocmentschemeDatetime : 2021-01-27 09:46:30
         * tbidocmentschemeTag : 0
         */

        private int tbidocmentschemeIdx;
        private int tbidocmentschemeDocmentidx;
        /**
         * Code fields are long and index fields are int, so a value above 2147483647 fits only in
         * the long ones.
         */
        private long tbidocmentschemeSchemecode;
        private long tbidocmentschemeCode;
        private String tbidocmentschemeDesc; // 描述
        private int tbidocmentschemeTypeid;
        /**
         * Kind is a String even though Typeid is an int, so compare it as text, for example "2",
         * not as a number.
         */
        private String tbidocmentschemeKind;
        /**
         * The planned totals for stages, projects and length pair with the done totals below. The
         * bean keeps both as received and enforces no relation between them, so any progress
         * calculation must handle done exceeding planned, or a planned value of 0.
         */
        private int tbidocmentschemeStageqty;
        private int tbidocmentschemeProjectqty;
        private int tbidocmentschemeLongtime;
        private int tbidocmentschemeDonestageqty;
        private int tbidocmentschemeDoneprojectqty;
        private int tbidocmentschemeDonelongtime;
        private String tbidocmentschemeDoctor;
        private int tbidocmentschemeFreq;
        /**
         * The first and last dates and times are separate raw strings. Joining a date to its time,
         * parsing them and handling null are all left to the caller.
         */
        private String tbidocmentschemeFirstdate;
        private String tbidocmentschemeFirsttime;
        private String tbidocmentschemeLastdate;
        private String tbidocmentschemeLasttime;
        private String tbidocmentschemeLastdoctor;
        /**
         * The only field isCompleted reads, and it is compared exactly, case included.
         */
        private String tbidocmentschemeState;
        /**
         * Param is held as unparsed text.
         */
        private String tbidocmentschemeParam;
        private String tbidocmentschemeDatetime;
        private String tbidocmentschemeLastdatetime;
        private int tbidocmentschemeTag;
        /**
         * A long code outside the tbidocmentscheme naming pattern, with its own getter and setter
         * like the other fields; it reads as 0 until set.
         */
        private long tcocomparitionCode;

        public long getTcocomparitionCode() {
            return tcocomparitionCode;
        }

        public void setTcocomparitionCode(long tcocomparitionCode) {
            this.tcocomparitionCode = tcocomparitionCode;
        }

        public int getTbidocmentschemeIdx() {
            return tbidocmentschemeIdx;
        }

        public void setTbidocmentschemeIdx(int tbidocmentschemeIdx) {
            this.tbidocmentschemeIdx = tbidocmentschemeIdx;
        }

        public int getTbidocmentschemeDocmentidx() {
            return tbidocmentschemeDocmentidx;
        }

        public void setTbidocmentschemeDocmentidx(int tbidocmentschemeDocmentidx) {
            this.tbidocmentschemeDocmentidx = tbidocmentschemeDocmentidx;
        }

        public long getTbidocmentschemeSchemecode() {
            return tbidocmentschemeSchemecode;
        }

        public void setTbidocmentschemeSchemecode(long tbidocmentschemeSchemecode) {
            this.tbidocmentschemeSchemecode = tbidocmentschemeSchemecode;
        }

        public long getTbidocmentschemeCode() {
            return tbidocmentschemeCode;
        }

        public void setTbidocmentschemeCode(long tbidocmentschemeCode) {
            this.tbidocmentschemeCode = tbidocmentschemeCode;
        }

        public String getTbidocmentschemeDesc() {
            return tbidocmentschemeDesc;
        }

        public void setTbidocmentschemeDesc(String tbidocmentschemeDesc) {
            this.tbidocmentschemeDesc = tbidocmentschemeDesc;
        }

        public int getTbidocmentschemeTypeid() {
            return tbidocmentschemeTypeid;
        }

        public void setTbidocmentschemeTypeid(int tbidocmentschemeTypeid) {
            this.tbidocmentschemeTypeid = tbidocmentschemeTypeid;
        }

        public String getTbidocmentschemeKind() {
            return tbidocmentschemeKind;
        }

        public void setTbidocmentschemeKind(String tbidocmentschemeKind) {
            this.tbidocmentschemeKind = tbidocmentschemeKind;
        }

        public int getTbidocmentschemeStageqty() {
            return tbidocmentschemeStageqty;
        }

        public void setTbidocmentschemeStageqty(int tbidocmentschemeStageqty) {
            this.tbidocmentschemeStageqty = tbidocmentschemeStageqty;
        }

        public int getTbidocmentschemeProjectqty() {
            return tbidocmentschemeProjectqty;
        }

        public void setTbidocmentschemeProjectqty(int tbidocmentschemeProjectqty) {
            this.tbidocmentschemeProjectqty = tbidocmentschemeProjectqty;
        }

        public int getTbidocmentschemeLongtime() {
            return tbidocmentschemeLongtime;
        }

        public void setTbidocmentschemeLongtime(int tbidocmentschemeLongtime) {
            this.tbidocmentschemeLongtime = tbidocmentschemeLongtime;
        }

        public int getTbidocmentschemeDonestageqty() {
            return tbidocmentschemeDonestageqty;
        }

        public void setTbidocmentschemeDonestageqty(int tbidocmentschemeDonestageqty) {
            this.tbidocmentschemeDonestageqty = tbidocmentschemeDonestageqty;
        }

        public int getTbidocmentschemeDoneprojectqty() {
            return tbidocmentschemeDoneprojectqty;
        }

        public void setTbidocmentschemeDoneprojectqty(int tbidocmentschemeDoneprojectqty) {
            this.tbidocmentschemeDoneprojectqty = tbidocmentschemeDoneprojectqty;
        }

        public int getTbidocmentschemeDonelongtime() {
            return tbidocmentschemeDonelongtime;
        }

        public void setTbidocmentschemeDonelongtime(int tbidocmentschemeDonelongtime) {
            this.tbidocmentschemeDonelongtime = tbidocmentschemeDonelongtime;
        }

        public String getTbidocmentschemeDoctor() {
            return tbidocmentschemeDoctor;
        }

        public void setTbidocmentschemeDoctor(String tbidocmentschemeDoctor) {
            this.tbidocmentschemeDoctor = tbidocmentschemeDoctor;
        }

        public int getTbidocmentschemeFreq() {
            return tbidocmentschemeFreq;
        }

        public void setTbidocmentschemeFreq(int tbidocmentschemeFreq) {
            this.tbidocmentschemeFreq = tbidocmentschemeFreq;
        }

        public String getTbidocmentschemeFirstdate() {
            return tbidocmentschemeFirstdate;
        }

        public void setTbidocmentschemeFirstdate(String tbidocmentschemeFirstdate) {
            this.tbidocmentschemeFirstdate = tbidocmentschemeFirstdate;
        }

        public String getTbidocmentschemeFirsttime() {
            return tbidocmentschemeFirsttime;
        }

        public void setTbidocmentschemeFirsttime(String tbidocmentschemeFirsttime) {
            this.tbidocmentschemeFirsttime = tbidocmentschemeFirsttime;
        }

        public String getTbidocmentschemeLastdate() {
            return tbidocmentschemeLastdate;
        }

        public void setTbidocmentschemeLastdate(String tbidocmentschemeLastdate) {
            this.tbidocmentschemeLastdate = tbidocmentschemeLastdate;
        }

        public String getTbidocmentschemeLasttime() {
            return tbidocmentschemeLasttime;
        }

        public void setTbidocmentschemeLasttime(String tbidocmentschemeLasttime) {
            this.tbidocmentschemeLasttime = tbidocmentschemeLasttime;
        }

        public String getTbidocmentschemeLastdoctor() {
            return tbidocmentschemeLastdoctor;
        }

        public void setTbidocmentschemeLastdoctor(String tbidocmentschemeLastdoctor) {
            this.tbidocmentschemeLastdoctor = tbidocmentschemeLastdoctor;
        }

        public String getTbidocmentschemeState() {
            return tbidocmentschemeState;
        }

        /** 是否已完成 */
        public boolean isCompleted() {
            // Only "BISCSTFN" counts here, so "BISCSTBT" returns false, unlike in the stage bean,
            // which also accepts it. A null state returns false because the constant is the
            // receiver of equals.
            return "BISCSTFN".equals(tbidocmentschemeState);
        }

        public void setTbidocmentschemeState(String tbidocmentschemeState) {
            this.tbidocmentschemeState = tbidocmentschemeState;
        }

        public String getTbidocmentschemeParam() {
            return tbidocmentschemeParam;
        }

        public void setTbidocmentschemeParam(String tbidocmentschemeParam) {
            this.tbidocmentschemeParam = tbidocmentschemeParam;
        }

        public String getTbidocmentschemeDatetime() {
            return tbidocmentschemeDatetime;
        }

        public void setTbidocmentschemeDatetime(String tbidocmentschemeDatetime) {
            this.tbidocmentschemeDatetime = tbidocmentschemeDatetime;
        }

        public String getTbidocmentschemeLastdatetime() {
            return tbidocmentschemeLastdatetime;
        }

        public void setTbidocmentschemeLastdatetime(String tbidocmentschemeLastdatetime) {
            this.tbidocmentschemeLastdatetime = tbidocmentschemeLastdatetime;
        }

        public int getTbidocmentschemeTag() {
            return tbidocmentschemeTag;
        }

        public void setTbidocmentschemeTag(int tbidocmentschemeTag) {
            this.tbidocmentschemeTag = tbidocmentschemeTag;
        }

        /**
         * Public field with no accessor that is read and written directly. As a primitive boolean
         * it starts as false on each new instance.
         */
        public boolean isSelected;

        /**
         * Public String with no accessor; it is null until assigned.
         */
        public String tbidocmentschemeMemo;

        /**
         * A separate field from tbidocmentschemeDatetime even though the names differ only in
         * letter case, so writing one leaves the other unchanged.
         */
        public String tbidocmentschemedatetime;

    }
}
