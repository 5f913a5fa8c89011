/*
 * Builds the request that asks for record entries matching one document index, one project code
 * and one date-time, and defines a Bean shaped like one such record. The constructor only stores
 * its three arguments into fields that are sent as parameters next to a fixed definition id, and
 * getApi gives the relative path. Most Bean members are plain accessors. getRecordDrillParam
 * lazily turns the JSON text in the param field into a RecordDrillParamBean and keeps it.
 * isComplete works out completion from the state string, and isComplete80 from used time versus
 * planned time.
 */
package com.selviro.ysframework.http.api;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.config.IRequestApi;
import com.selviro.ysframework.bean.RecordDrillParamBean;

import java.io.Serializable;

public final class LoadRecordListDataByProjectCodeApi implements IRequestApi {
    /**
     * Fixed id sent with every request. The three fields below are set only through the
     * constructor and have no setters, so a different query needs a new instance.
     */
    private String defineid = "2112";
    private int docmentrecorddocmentidx;
    /**
     * Project codes are long here and in Bean, while document indexes are int. Passing a code
     * through an int would truncate it.
     */
    private long docmentrecordprojectcode;
    /**
     * Passed through as given, with no format checked or applied, so the caller must supply the
     * form the server expects.
     */
    private String docmentrecorddatetime;


    public LoadRecordListDataByProjectCodeApi(int docmentrecorddocmentidx, long docmentrecordprojectcode, String docmentrecorddatetime) {
        this.docmentrecorddocmentidx = docmentrecorddocmentidx;
        this.docmentrecordprojectcode = docmentrecordprojectcode;
        this.docmentrecorddatetime = docmentrecorddatetime;
    }

    @Override
    public String getApi() {
        return "mmk/recordapi/BILoadDocmentRecord";
    }

    /**
     * Implements Serializable with an explicit serialVersionUID. Every non-transient field,
     * including the cached recordDrillParamBean, is part of the serialized form.
     */
    public static class Bean implements Serializable {

        private static final long serialVersionUID = -2961604122695264853L;
        /**
         * Cache for getRecordDrillParam, null until the first call. It is not transient, so it is
         * also written out when the Bean is serialized.
         */
        private RecordDrillParamBean recordDrillParamBean;
        private String tbidocmentrecordBegindate;

        private String tbidocmentrecordBegintime;
        private long tbidocmentrecordCode;
        /**
         * When Gson parses into these Object-typed fields, each takes whatever JSON value arrives:
         * a number becomes a Double and a JSON object becomes a map. Callers must check the
         * runtime type before casting.
         */
        private Object tbidocmentrecordComparitioncode;
        private String tbidocmentrecordDatetime;
        private String tbidocmentrecordDevicemodel;
        /**
         * Public and without accessors, unlike the other fields, so code reads and writes it
         * directly.
         */
        public String tbidocmentrecordDevicemodelname;
        private int tbidocmentrecordDocmentidx;
        private Object tbidocmentrecordDoctor;
        private String tbidocmentrecordEnddate;
        private String tbidocmentrecordEndtime;
        private int tbidocmentrecordIdx;
        private Object tbidocmentrecordImportcode;
        /**
         * Raw JSON text. The parsed form comes from getRecordDrillParam, which caches the first
         * result.
         */
        private String tbidocmentrecordParam;
        private Object tbidocmentrecordPlancode;

        /**
         * Planned time and used time are ints that isComplete80 compares as a percentage. Planned
         * time must not be 0 for that method.
         */
        private int tbidocmentrecordPlannedtime;
        private long tbidocmentrecordProjectcode;
        private String tbidocmentrecordProjectdesc;
        private String tbidocmentrecordProjectkind;
        private int tbidocmentrecordProjecttypeid;
        private Object tbidocmentrecordSchemecode;
        private Object tbidocmentrecordSchemestagecode;
        private Object tbidocmentrecordSchemestageprojectcode;
        private String tbidocmentrecordState;
        private int tbidocmentrecordTag;
        private int tbidocmentrecordUsedtime;

        public int getTbidocmentrecordIdx() {
            return tbidocmentrecordIdx;
        }

        public void setTbidocmentrecordIdx(int tbidocmentrecordIdx) {
            this.tbidocmentrecordIdx = tbidocmentrecordIdx;
        }

        public int getTbidocmentrecordDocmentidx() {
            return tbidocmentrecordDocmentidx;
        }

        public void setTbidocmentrecordDocmentidx(int tbidocmentrecordDocmentidx) {
            this.tbidocmentrecordDocmentidx = tbidocmentrecordDocmentidx;
        }

        public long getTbidocmentrecordCode() {
            return tbidocmentrecordCode;
        }

        public void setTbidocmentrecordCode(long tbidocmentrecordCode) {
            this.tbidocmentrecordCode = tbidocmentrecordCode;
        }

        public String getTbidocmentrecordDevicemodel() {
            return tbidocmentrecordDevicemodel;
        }

        public void setTbidocmentrecordDevicemodel(String tbidocmentrecordDevicemodel) {
            this.tbidocmentrecordDevicemodel = tbidocmentrecordDevicemodel;
        }

        public String getTbidocmentrecordProjectkind() {
            return tbidocmentrecordProjectkind;
        }

        public void setTbidocmentrecordProjectkind(String tbidocmentrecordProjectkind) {
            this.tbidocmentrecordProjectkind = tbidocmentrecordProjectkind;
        }

        public int getTbidocmentrecordProjecttypeid() {
            return tbidocmentrecordProjecttypeid;
        }

        public void setTbidocmentrecordProjecttypeid(int tbidocmentrecordProjecttypeid) {
            this.tbidocmentrecordProjecttypeid = tbidocmentrecordProjecttypeid;
        }

        public long getTbidocmentrecordProjectcode() {
            return tbidocmentrecordProjectcode;
        }

        public void setTbidocmentrecordProjectcode(long tbidocmentrecordProjectcode) {
            this.tbidocmentrecordProjectcode = tbidocmentrecordProjectcode;
        }

        public String getTbidocmentrecordProjectdesc() {
            return tbidocmentrecordProjectdesc;
        }

        public void setTbidocmentrecordProjectdesc(String tbidocmentrecordProjectdesc) {
            this.tbidocmentrecordProjectdesc = tbidocmentrecordProjectdesc;
        }

        public int getTbidocmentrecordPlannedtime() {
            return tbidocmentrecordPlannedtime;
        }

        public void setTbidocmentrecordPlannedtime(int tbidocmentrecordPlannedtime) {
            this.tbidocmentrecordPlannedtime = tbidocmentrecordPlannedtime;
        }

        public int getTbidocmentrecordUsedtime() {
            return tbidocmentrecordUsedtime;
        }

        public void setTbidocmentrecordUsedtime(int tbidocmentrecordUsedtime) {
            this.tbidocmentrecordUsedtime = tbidocmentrecordUsedtime;
        }

        public String getTbidocmentrecordBegindate() {
            return tbidocmentrecordBegindate;
        }

        public void setTbidocmentrecordBegindate(String tbidocmentrecordBegindate) {
            this.tbidocmentrecordBegindate = tbidocmentrecordBegindate;
        }

        public String getTbidocmentrecordBegintime() {
            return tbidocmentrecordBegintime;
        }

        public void setTbidocmentrecordBegintime(String tbidocmentrecordBegintime) {
            this.tbidocmentrecordBegintime = tbidocmentrecordBegintime;
        }

        public String getTbidocmentrecordEnddate() {
            return tbidocmentrecordEnddate;
        }

        public void setTbidocmentrecordEnddate(String tbidocmentrecordEnddate) {
            this.tbidocmentrecordEnddate = tbidocmentrecordEnddate;
        }

        public String getTbidocmentrecordEndtime() {
            return tbidocmentrecordEndtime;
        }

        public void setTbidocmentrecordEndtime(String tbidocmentrecordEndtime) {
            this.tbidocmentrecordEndtime = tbidocmentrecordEndtime;
        }

        public Object getTbidocmentrecordSchemecode() {
            return tbidocmentrecordSchemecode;
        }

        public void setTbidocmentrecordSchemecode(Object tbidocmentrecordSchemecode) {
            this.tbidocmentrecordSchemecode = tbidocmentrecordSchemecode;
        }

        public Object getTbidocmentrecordSchemestagecode() {
            return tbidocmentrecordSchemestagecode;
        }

        public void setTbidocmentrecordSchemestagecode(Object tbidocmentrecordSchemestagecode) {
            this.tbidocmentrecordSchemestagecode = tbidocmentrecordSchemestagecode;
        }

        public Object getTbidocmentrecordSchemestageprojectcode() {
            return tbidocmentrecordSchemestageprojectcode;
        }

        public void setTbidocmentrecordSchemestageprojectcode(Object tbidocmentrecordSchemestageprojectcode) {
            this.tbidocmentrecordSchemestageprojectcode = tbidocmentrecordSchemestageprojectcode;
        }

        /**
         * Parses on the first call only. A null or empty param yields a fresh default
         * RecordDrillParamBean; otherwise Gson decodes the string. The result is stored and
         * returned on every later call. Because of this cache, a later setTbidocmentrecordParam
         * does not change what this returns. The returned object is shared, so edits to it are
         * seen by later callers.
         */
        public RecordDrillParamBean getRecordDrillParam() {
            if (recordDrillParamBean == null) {
                if (TextUtils.isEmpty(getTbidocmentrecordParam())) {
                    recordDrillParamBean = new RecordDrillParamBean();
                } else {
                    recordDrillParamBean = GsonUtils.fromJson(getTbidocmentrecordParam(), RecordDrillParamBean.class);
                }
            }
            return recordDrillParamBean;
        }

        public String getTbidocmentrecordParam() {
            return tbidocmentrecordParam;
        }

        public void setTbidocmentrecordParam(String tbidocmentrecordParam) {
            this.tbidocmentrecordParam = tbidocmentrecordParam;
        }

        public String getTbidocmentrecordState() {
            return tbidocmentrecordState;
        }


        /**
         * Calls equals on the constant, so a null state gives false instead of throwing. Any other
         * state value also counts as incomplete.
         */
        public boolean isComplete() {
            return "BIDRSTFN".equals(getTbidocmentrecordState());
        }

        /**
         * Multiplies before dividing so that integer division keeps a whole percentage. Used 40 of
         * planned 50 gives 4000 / 50 = 80, which is true. Used 39 gives 3900 / 50 = 78, which is
         * false. Without the multiply, 40 / 50 would already be 0. A planned time of 0 makes the
         * division throw ArithmeticException, and used time above planned time still gives true.
         */
        public boolean isComplete80() {
            return getTbidocmentrecordUsedtime() * 100 / getTbidocmentrecordPlannedtime() >= 80;
        }

        public void setTbidocmentrecordState(String tbidocmentrecordState) {
            this.tbidocmentrecordState = tbidocmentrecordState;
        }

        public Object getTbidocmentrecordDoctor() {
            return tbidocmentrecordDoctor;
        }

        public void setTbidocmentrecordDoctor(Object tbidocmentrecordDoctor) {
            this.tbidocmentrecordDoctor = tbidocmentrecordDoctor;
        }

        /**
         * The record's own date-time comes back as a raw String, separate from the begin and end
         * date and time pairs. Nothing here parses or compares any of them.
         */
        public String getTbidocmentrecordDatetime() {
            return tbidocmentrecordDatetime;
        }

        public void setTbidocmentrecordDatetime(String tbidocmentrecordDatetime) {
            this.tbidocmentrecordDatetime = tbidocmentrecordDatetime;
        }

        public Object getTbidocmentrecordImportcode() {
            return tbidocmentrecordImportcode;
        }

        public void setTbidocmentrecordImportcode(Object tbidocmentrecordImportcode) {
            this.tbidocmentrecordImportcode = tbidocmentrecordImportcode;
        }

        public Object getTbidocmentrecordComparitioncode() {
            return tbidocmentrecordComparitioncode;
        }

        public void setTbidocmentrecordComparitioncode(Object tbidocmentrecordComparitioncode) {
            this.tbidocmentrecordComparitioncode = tbidocmentrecordComparitioncode;
        }

        public int getTbidocmentrecordTag() {
            return tbidocmentrecordTag;
        }

        public void setTbidocmentrecordTag(int tbidocmentrecordTag) {
            this.tbidocmentrecordTag = tbidocmentrecordTag;
        }

        public Object getTbidocmentrecordPlancode() {
            return tbidocmentrecordPlancode;
        }

        public void setTbidocmentrecordPlancode(Object tbidocmentrecordPlancode) {
            this.tbidocmentrecordPlancode = tbidocmentrecordPlancode;
        }
    }
}
