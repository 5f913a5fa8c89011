/*
 * Builds the request for plan entries selected by a type id and a project code, and defines the
 * type each entry is read into. Besides the two constructor arguments, the request object captures
 * two values when it is created: the device model saved in MMKV under "deviceType", and the app
 * name from MyUtils. These fields and a fixed definition id form the parameters, and getApi
 * supplies the relative path. Bean mirrors one plan row with plain accessors, and getPlanParamInfo
 * decodes its JSON param text into a PlanParamInfo on demand.
 */
package com.selviro.ysframework.http.api;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.config.IRequestApi;
import com.tencent.mmkv.MMKV;
import com.selviro.ysframework.other.MyUtils;

import java.io.Serializable;

public final class LoadRecoveryTreatmentListApi implements IRequestApi {
    private String defineid = "3211";
    /**
     * Field initializers run before the constructor body, so this value is read from MMKV's
     * default instance at construction. MMKV must already be initialized, and decodeString returns
     * null if the key was never stored.
     */
    private final String devicemodel = MMKV.defaultMMKV().decodeString("deviceType");
    /**
     * Captured once per instance, so a later change is not reflected in a request that already
     * exists.
     */
    private final String softname = MyUtils.getAppName();
    private int projectplantypeid;
    private long projectplanprojectcode;

    /**
     * Only the type id and the project code vary per call; the other parameters come from field
     * initializers.
     */
    public LoadRecoveryTreatmentListApi(int projectplantypeid, long projectplanprojectcode) {
        this.projectplantypeid = projectplantypeid;
        this.projectplanprojectcode = projectplanprojectcode;
    }


    @Override
    public String getApi() {
        return "mmk/tbaprojectplan/BALoadTbaprojectplan";
    }

    /**
     * Serializable with a fixed serialVersionUID, so stored or passed copies stay readable only
     * while that number and the field layout remain compatible.
     */
    public static class Bean implements Serializable {

        private static final long serialVersionUID = 1061723198521862895L;

        private int tbaprojectplanIdx;
        /**
         * Object-typed members receive whatever JSON value arrives. Under Gson's default handling
         * a number lands as a Double, so check the type before casting.
         */
        private Object tbaprojectplanAccode;
        private long tbaprojectplanCode;
        private String tbaprojectplanDesc;
        private String tbaprojectplanMemo;
        private Object tbaprojectplanLevel;
        private int tbaprojectplanTypeid;
        private Object tbaprojectplanKind;
        private int tbaprojectplanSeq;
        private Object tbaprojectplanLimit;
        private String tbaprojectplanParam;
        private long tbaprojectplanProjectcode;
        private String tbaprojectplanDatetime;
        private String tbaprojectplanLastdatetime;
        private int tbaprojectplanAttribute;
        private int tbaprojectplanTag;

        public int getTbaprojectplanIdx() {
            return tbaprojectplanIdx;
        }

        public void setTbaprojectplanIdx(int tbaprojectplanIdx) {
            this.tbaprojectplanIdx = tbaprojectplanIdx;
        }

        public Object getTbaprojectplanAccode() {
            return tbaprojectplanAccode;
        }

        public void setTbaprojectplanAccode(Object tbaprojectplanAccode) {
            this.tbaprojectplanAccode = tbaprojectplanAccode;
        }

        public long getTbaprojectplanCode() {
            return tbaprojectplanCode;
        }

        public void setTbaprojectplanCode(long tbaprojectplanCode) {
            this.tbaprojectplanCode = tbaprojectplanCode;
        }

        public String getTbaprojectplanDesc() {
            return tbaprojectplanDesc;
        }

        public void setTbaprojectplanDesc(String tbaprojectplanDesc) {
            this.tbaprojectplanDesc = tbaprojectplanDesc;
        }

        public String getTbaprojectplanMemo() {
            return tbaprojectplanMemo;
        }

        public void setTbaprojectplanMemo(String tbaprojectplanMemo) {
            this.tbaprojectplanMemo = tbaprojectplanMemo;
        }

        public Object getTbaprojectplanLevel() {
            return tbaprojectplanLevel;
        }

        public void setTbaprojectplanLevel(Object tbaprojectplanLevel) {
            this.tbaprojectplanLevel = tbaprojectplanLevel;
        }

        public int getTbaprojectplanTypeid() {
            return tbaprojectplanTypeid;
        }

        public void setTbaprojectplanTypeid(int tbaprojectplanTypeid) {
            this.tbaprojectplanTypeid = tbaprojectplanTypeid;
        }

        public Object getTbaprojectplanKind() {
            return tbaprojectplanKind;
        }

        public void setTbaprojectplanKind(Object tbaprojectplanKind) {
            this.tbaprojectplanKind = tbaprojectplanKind;
        }

        public int getTbaprojectplanSeq() {
            return tbaprojectplanSeq;
        }

        public void setTbaprojectplanSeq(int tbaprojectplanSeq) {
            this.tbaprojectplanSeq = tbaprojectplanSeq;
        }

        public Object getTbaprojectplanLimit() {
            return tbaprojectplanLimit;
        }

        public void setTbaprojectplanLimit(Object tbaprojectplanLimit) {
            this.tbaprojectplanLimit = tbaprojectplanLimit;
        }

        public String getTbaprojectplanParam() {
            return tbaprojectplanParam;
        }

        /**
         * Caches nothing, unlike getRecordDrillParam in the record request. Each call parses the
         * string again and returns a new object, so changes made to the result are lost unless
         * they are written back into the param string. Null or empty text gives a PlanParamInfo
         * whose totalquantity is 0.
         */
        public PlanParamInfo getPlanParamInfo() {
            if (TextUtils.isEmpty(tbaprojectplanParam)) {
                return new PlanParamInfo();
            }
            return GsonUtils.fromJson(tbaprojectplanParam, PlanParamInfo.class);
        }

        public void setTbaprojectplanParam(String tbaprojectplanParam) {
            this.tbaprojectplanParam = tbaprojectplanParam;
        }

        public long getTbaprojectplanProjectcode() {
            return tbaprojectplanProjectcode;
        }

        public void setTbaprojectplanProjectcode(long tbaprojectplanProjectcode) {
            this.tbaprojectplanProjectcode = tbaprojectplanProjectcode;
        }

        public String getTbaprojectplanDatetime() {
            return tbaprojectplanDatetime;
        }

        public void setTbaprojectplanDatetime(String tbaprojectplanDatetime) {
            this.tbaprojectplanDatetime = tbaprojectplanDatetime;
        }

        public String getTbaprojectplanLastdatetime() {
            return tbaprojectplanLastdatetime;
        }

        public void setTbaprojectplanLastdatetime(String tbaprojectplanLastdatetime) {
            this.tbaprojectplanLastdatetime = tbaprojectplanLastdatetime;
        }

        public int getTbaprojectplanAttribute() {
            return tbaprojectplanAttribute;
        }

        public void setTbaprojectplanAttribute(int tbaprojectplanAttribute) {
            this.tbaprojectplanAttribute = tbaprojectplanAttribute;
        }

        public int getTbaprojectplanTag() {
            return tbaprojectplanTag;
        }

        public void setTbaprojectplanTag(int tbaprojectplanTag) {
            this.tbaprojectplanTag = tbaprojectplanTag;
        }

        /**
         * Maps only totalquantity. Gson skips other keys in the param JSON, and a missing key
         * leaves the int at 0.
         */
        public static class PlanParamInfo {
            private int totalquantity;

            public int getTotalquantity() {
                return totalquantity;
            }

            public void setTotalquantity(int totalquantity) {
                this.totalquantity = totalquantity;
            }
        }
    }
}
