/*
 * Loads one report record and turns its JSON report string into typed scores and letter grades.
 * The request fields are set when the object is built: the record code comes from the caller and
 * the user index from LoginUtils. On the response side, Bean.getReportParam parses
 * docmentreportparam once and caches a ReportParam. Each grade getter either returns a grade
 * already present in the JSON, or scores raw metrics with getLevel (1 to 10), weights them and
 * maps the result through getGradeForLevel. getAllGrade reuses the section scores that the section
 * getters leave behind, so those getters must run first.
 */
package com.selviro.ysframework.http.api;

import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.http.config.IRequestApi;
import com.selviro.ysframework.R;
import com.selviro.ysframework.other.LoginUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 获取我的报告
 */
public final class LoadReportApi implements IRequestApi {

    /**
     * Constant parameter. EasyHttp sends the fields of an IRequestApi object as the request's
     * parameters, so this goes out together with the two fields below.
     */
    private String defineid = "2141";

    private String docmentrecordcode;

    private int docmentrecorddocmentidx;

    public LoadReportApi(String docmentrecordcode) {
        this.docmentrecordcode = docmentrecordcode;
        // Read from the stored user info when the object is built, so it holds the user logged in
        // at construction time, not at send time.
        this.docmentrecorddocmentidx = LoginUtils.readUserInfo().getDocmentidx();
    }

    @Override
    public String getApi() {
        return "mmk/recordapi/BILoadDocmentReport";
    }

    /**
     * Response item that holds the raw report JSON string and hands out its parsed form through
     * getReportParam.
     */
    public static class Bean implements Serializable {
        private String docmentreportparam;

        public int duration;

        public String time;

        /**
         * Leaves docmentreportparam null, so getReportParam returns an all-default ReportParam.
         */
        public Bean() {

        }

        public Bean(String docmentreportparam) {
            this.docmentreportparam = docmentreportparam;
        }

        /**
         * Cache of the parsed report. It is null until getReportParam first runs and is never
         * rebuilt afterwards, even if parsing failed.
         */
        private ReportParam reportParam;

        /**
         * Parses at most once; later calls return the same object. Missing keys take org.json
         * defaults, so strings become empty, ints 0 and doubles NaN (cast to float NaN).
         */
        public ReportParam getReportParam() {
            if (reportParam == null) {
                // Null or empty input gives numbers of 0 and strings of null, so every grade
                // getter computes from zeros; for example, getGrade then scores avg 0 as level 10.
                if (TextUtils.isEmpty(docmentreportparam)) {
                    reportParam = new ReportParam();
                    return reportParam;
                }
                // Created before parsing, so a malformed string still leaves a non-null, partly
                // filled object in the cache.
                reportParam = new ReportParam();
                try {
                    // 轨迹
                    JSONObject jsonObject = new JSONObject(docmentreportparam);
                    reportParam.air_status = jsonObject.optString("AP.P.S.V");
                    reportParam.result = jsonObject.optString("AP.S.A.V");
                    reportParam.i_level = jsonObject.optInt("AP.C.I.V");
                    reportParam.ii_level = jsonObject.optInt("AP.C.II.V");
                    reportParam.jxy = jsonObject.optInt("AP.S.R.V");
                    reportParam.pdssy = jsonObject.optInt("AP.S.S.V");
                    reportParam.i_xw_cxssy = jsonObject.optInt("AP.CI.SS.V");
                    reportParam.i_xw_cxsj = jsonObject.optString("AP.CI.ST.V");
                    reportParam.i_xw_level = jsonObject.optInt("AP.CI.LV.V");
                    reportParam.ii_xw_ksssy = jsonObject.optInt("AP.CII.FS.V");
                    reportParam.ii_xw_ssgs = jsonObject.optInt("AP.CII.SC.V");
                    reportParam.ii_xw_level = jsonObject.optInt("AP.CII.LV.V");
                    // 稳定性
                    reportParam.avg = (float) jsonObject.optDouble("WB.B.AVG.V");
                    reportParam.byxs = (float) jsonObject.optDouble("WB.B.CV.V");
                    // 快速发力
                    reportParam.kssMax = (float) jsonObject.optDouble("FS.S.MA.V");
                    reportParam.kssRestTime = (float) jsonObject.optDouble("FS.R.RT.V");
                    // 慢速发力
                    reportParam.mssAvg = (float) jsonObject.optDouble("SS.S.AVG.V");
                    reportParam.mssByxs = (float) jsonObject.optDouble("SS.S.CV.V");
                    reportParam.mssRestTime = (float) jsonObject.optDouble("SS.R.RT.V");
                    // 呼吸
                    reportParam.hjxAvg = (float) jsonObject.optDouble("WA.B.AVG.V");
                    reportParam.hjxByxs = (float) jsonObject.optDouble("WA.B.CV.V");
                    // 盆底疲劳
                    reportParam.pdjFatigue = jsonObject.optInt("CI.F.P.V");
                    reportParam.pdjFatigue2 = jsonObject.optInt("CII.F.P.V");
                    // 盆底参与度
                    reportParam.fjInvolvement = jsonObject.optInt("T.E.A.V");

                    // Grades already present in the JSON. When a key is absent, optString gives an
                    // empty string and the matching getter below derives the grade itself.
                    reportParam.grade = jsonObject.optString("RRLV.WB");
                    reportParam.ksGrade = jsonObject.optString("RRLV.FS");
                    reportParam.mssGrade = jsonObject.optString("RRLV.SS");
                    reportParam.hjxGrade = jsonObject.optString("RRLV.WA");
                    reportParam.pdjGrade = jsonObject.optString("RRLV.CI");
                    reportParam.pdjGrade2 = jsonObject.optString("RRLV.CII");
                    reportParam.fjGrade = jsonObject.optString("RRLV.T");
                    reportParam.allGrade = jsonObject.optString("RRLV");
                    reportParam.allLevel = jsonObject.optString("RRTEXT");
                } catch (Exception e) {
                    // Parse errors are only logged. Fields set before the failure keep their
                    // values and the rest keep their defaults.
                    e.printStackTrace();
                }
            }
            return reportParam;
        }

        /**
         * Holds the report metrics. getReportParam fills the public fields, and the grade fields
         * cache each result after it is first computed.
         */
        public static class ReportParam implements Serializable {
            // 空气状态
            public String air_status;
            // 得分
            public String result;
            // 基础力量
            public int i_level, ii_level;
            // 肌肉协调
            public int jxy, pdssy;
            // I 类肌肉协调
            public int i_xw_cxssy, i_xw_level;
            public String i_xw_cxsj;
            // II类肌肉协调
            public int ii_xw_ksssy, ii_xw_ssgs, ii_xw_level;
            // 稳定性
            public float avg, byxs;
            // 快速发力
            public float kssMax, kssRestTime;
            // 慢速发力
            public float mssAvg, mssByxs, mssRestTime;
            // 呼吸协调
            public float hjxAvg, hjxByxs;
            // 盆底疲劳
            public int pdjFatigue, pdjFatigue2;
            // 盆底参与度
            public int fjInvolvement;

            /**
             * Letter grades, either copied from the JSON or computed once and cached by their
             * getters.
             */
            private String grade, ksGrade, mssGrade, hjxGrade, pdjGrade, fjGrade,
                    allGrade, pdjGrade2, allLevel;
            /**
             * Weighted scores from 1 to 10. Each is written only when its getter computes the
             * grade itself; it stays 0 when that grade came from the JSON. getAllGrade reads them.
             */
            private float fGrade, fKsGrade, fMssGrade, fHjxGrade, fPdjGrade,
                    fFjGrade, fPdjGrade2;

            /**
             * Uses the JSON score if present. Otherwise it averages the two base levels with
             * integer division and stores the text back into result; for example, 3 and 4 give 3,
             * shown as 一般.
             */
            public String getResult() {
                if (TextUtils.isEmpty(result)) {
                    int level = (i_level + ii_level) / 2;
                    result = getLevelStr(level);
                }
                return result;
            }

            public void setResult(String result) {
                this.result = result;
            }

            /**
             * Maps levels 1 to 5 to text. A level of 0, a negative level or one above 5 gets the
             * default encouragement text.
             */
            public String getLevelStr(int level) {
                String str = "";
                switch (level) {
                    case 1:
                        str = "差";
                        break;
                    case 2:
                        str = "较差";
                        break;
                    case 3:
                        str = "一般";
                        break;
                    case 4:
                        str = "良好";
                        break;
                    case 5:
                        str = "优秀";
                        break;
                    default:
                        str = "继续努力";
                        break;
                }
                if (StringUtils.isEmpty(str)) {
                    str = "";
                }
                return str;
            }

            /**
             * Uses the same averaged level as getResult but returns a string resource id. Levels
             * outside 1 to 5 keep level_remark_0.
             */
            public int getLevelRemark() {
                int level = (i_level + ii_level) / 2;
                int remark = R.string.level_remark_0;
                switch (level) {
                    case 1:
                        remark = R.string.level_remark_1;
                        break;
                    case 2:
                        remark = R.string.level_remark_2;
                        break;
                    case 3:
                        remark = R.string.level_remark_3;
                        break;
                    case 4:
                        remark = R.string.level_remark_4;
                        break;
                    case 5:
                        remark = R.string.level_remark_5;
                        break;
                }
                return remark;
            }

            /**
             * Letter-grade version of getLevelRemark. The ten grades from getGradeForLevel pair up
             * onto five remarks, with the lowest pair going to level_remark_1. Empty or unknown
             * text gives level_remark_0.
             */
            public int getLevelRemark2(String level) {
                int remark = R.string.level_remark_0;
                if (TextUtils.isEmpty(level)) {
                    return remark;
                }
                switch (level) {
                    case "D":
                    case "D+":
                        remark = R.string.level_remark_1;
                        break;
                    case "C":
                    case "C+":
                        remark = R.string.level_remark_2;
                        break;
                    case "B":
                    case "B-":
                        remark = R.string.level_remark_3;
                        break;
                    case "B+":
                    case "A-":
                        remark = R.string.level_remark_4;
                        break;
                    case "A":
                    case "A+":
                        remark = R.string.level_remark_5;
                        break;
                }
                return remark;
            }

            @Override
            public String toString() {
                // Lists only the base and coordination fields. Calling getResult here may fill
                // result as a side effect.
                return "ReportParam{" +
                        "air_status=" + air_status +
                        ", result='" + getResult() + '\'' +
                        ", i_level=" + i_level +
                        ", ii_level=" + ii_level +
                        ", jxy=" + jxy +
                        ", pdssy=" + pdssy +
                        ", i_xw_cxssy=" + i_xw_cxssy +
                        ", i_xw_cxsj=" + i_xw_cxsj +
                        ", i_xw_level=" + i_xw_level +
                        ", ii_xw_ksssy=" + ii_xw_ksssy +
                        ", ii_xw_ssgs=" + ii_xw_ssgs +
                        ", ii_xw_level=" + ii_xw_level +
                        '}';
            }

            /**
             * Stability grade: avg is scored on table 1 and byxs on table 2, weighted 0.7 and 0.3.
             * For example, avg 5 gives level 9 and byxs 0.05 gives 10, so 6.3 + 3.0 = 9.3, which
             * maps to A.
             */
            public String getGrade() {
                if (TextUtils.isEmpty(grade)) {
                    fGrade = getLevel(avg, 1) * 0.7f + getLevel(byxs, 2) * 0.3f;
                    grade = getGradeForLevel(fGrade);
                }
                return grade;
            }

            /**
             * Table 3 is reversed, so a higher kssMax scores higher. Rest time on table 4 scores
             * higher the shorter it is, using strict less-than.
             */
            public String getKsGrade() {
                if (TextUtils.isEmpty(ksGrade)) {
                    fKsGrade = getLevel(kssMax, 3) * 0.7f + getLevel(kssRestTime, 4) * 0.3f;
                    ksGrade = getGradeForLevel(fKsGrade);
                }
                return ksGrade;
            }

            /**
             * The weights 0.49, 0.21 and 0.3 sum to 1, which keeps the score within 1 to 10.
             */
            public String getMssGrade() {
                if (TextUtils.isEmpty(mssGrade)) {
                    fMssGrade = getLevel(mssAvg, 5) * 0.49f + getLevel(mssByxs, 2) * 0.21f + getLevel(mssRestTime, 4) * 0.3f;
                    mssGrade = getGradeForLevel(fMssGrade);
                }
                return mssGrade;
            }

            /**
             * Reuses the fast-force tables: hjxAvg goes on reversed table 3 and hjxByxs on table
             * 4.
             */
            public String getHjxGrade() {
                if (TextUtils.isEmpty(hjxGrade)) {
                    fHjxGrade = getLevel(hjxAvg, 3) * 0.7f + getLevel(hjxByxs, 4) * 0.3f;
                    hjxGrade = getGradeForLevel(fHjxGrade);
                }
                return hjxGrade;
            }

            /**
             * This getter and the two below score a single metric on table 6. For example,
             * pdjFatigue 35 first fits 40 at i = 3, giving level 10 - 3 = 7 and grade B+.
             */
            public String getPdjGrade() {
                if (TextUtils.isEmpty(pdjGrade)) {
                    fPdjGrade = getLevel(pdjFatigue, 6);
                    pdjGrade = getGradeForLevel(fPdjGrade);
                }
                return pdjGrade;
            }

            public String getPdjGrade2() {
                if (TextUtils.isEmpty(pdjGrade2)) {
                    fPdjGrade2 = getLevel(pdjFatigue2, 6);
                    pdjGrade2 = getGradeForLevel(fPdjGrade2);
                }
                return pdjGrade2;
            }

            public String getFjGrade() {
                if (TextUtils.isEmpty(fjGrade)) {
                    fFjGrade = getLevel(fjInvolvement, 6);
                    fjGrade = getGradeForLevel(fFjGrade);
                }
                return fjGrade;
            }

            /**
             * The weights total 1.0 and read the scores left by the seven section getters. A
             * section whose getter has not run, or whose grade came from the JSON, contributes 0.
             * A total below 1 gives an empty string.
             */
            public String getAllGrade() {
                if (TextUtils.isEmpty(allGrade)) {
                    allGrade = getGradeForLevel(fGrade * 0.05f + fKsGrade * 0.3f + fMssGrade * 0.3f + fHjxGrade * 0.1f + fPdjGrade * 0.1f + fPdjGrade2 * 0.05f + fFjGrade * 0.1f);
                }
                return allGrade;
            }

            /**
             * Returns the RRTEXT value as parsed, with no fallback.
             */
            public String getAllLevel() {
                return allLevel;
            }

            public void setAllLevel(String allLevel) {
                this.allLevel = allLevel;
            }

            /**
             * Turns a raw value into a level using threshold table type; an unknown type returns
             * 0. Normal tables give 10 for the first threshold met, down to 2 for the ninth, and 1
             * when none fit. Reversed tables give 1 up to 9, and 10 when the value exceeds every
             * threshold. For example, type 1 with value 7 fails 4 and 6, meets 8 at i = 2, and
             * returns 8.
             */
            private int getLevel(float value, int type) {
                int result = 0;
                float[] levels = null;
                String rule = null;
                boolean reverse = false;

                switch (type) {
                    case 1:
                        levels = new float[]{4, 6, 8, 10, 12, 15, 18, 20, 25};
                        rule = "<=";
                        break;
                    case 2:
                        levels = new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f};
                        rule = "<=";
                        break;
                    case 3:
                        levels = new float[]{5, 10, 15, 20, 25, 30, 35, 40, 45};
                        reverse = true;
                        rule = "<=";
                        break;
                    case 4:
                        levels = new float[]{0.2f, 0.5f, 1, 1.5f, 2, 2.5f, 3, 3.5f, 4};
                        rule = "<";
                        break;
                    case 5:
                        levels = new float[]{4, 7, 10, 15, 20, 25, 30, 35, 40};
                        reverse = true;
                        rule = "<=";
                        break;
                    case 6:
                        levels = new float[]{10, 20, 30, 40, 50, 60, 70, 80, 90};
                        rule = "<=";
                        break;
                }

                if (levels == null) return result;

                // reverse：值越大等级越高；否则值越小等级越高
                for (int i = 0; i < levels.length; i++) {
                    // For the nine-entry tables, levels.length + 1 - i is 10 - i.
                    int index = reverse ? i + 1 : levels.length + 1 - i;
                    switch (rule) {
                        case "<":
                            if (value < levels[i]) {
                                result = index;
                                return result;
                            }
                            break;
                        case "<=":
                            if (value <= levels[i]) {
                                result = index;
                                return result;
                            }
                            break;
                    }
                }
                // No threshold matched. This also happens for NaN, since every comparison with NaN
                // is false.
                if (reverse) {
                    result = 10;
                } else {
                    result = 1;
                }
                return result;
            }

            /**
             * Returns the highest grade whose 1-based position does not exceed value, e.g. 9.3
             * gives A and 1.0 gives D. Any value below 1 falls through to an empty string.
             */
            private String getGradeForLevel(float value) {
                String[] levels = new String[]{"D", "D+", "C", "C+", "B-", "B", "B+", "A-", "A", "A+"};
                for (int i = levels.length - 1; i >= 0; i--) {
                    if (value >= i + 1) {
                        return levels[i];
                    }
                }
                return "";
            }
        }
    }
}
