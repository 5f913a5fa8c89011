/*
 * Saves one finished game as a training record plus its score. SaveRecordApi supplies the record
 * fields, and this class adds score, score kind and a score difference. The reply Bean returns the
 * code of the new record.
 */
package com.selviro.ysframework.http.api;

/**
 *    desc   : 保存一局游戏：训练记录加分数
 */
public final class SaveRecordGameApi extends SaveRecordApi {
    private final int drillscore;
    private final String drillscorekind;
    private final long drillscoredifference;

    public SaveRecordGameApi(int docmentidx, String projectkind, int projecttypeid, long projectcode, String projectdesc,
                             int plannedtime, int usedtime, String begindate, String begintime, String enddate, String endtime,
                             long schemecode, long schemestagecode, long schemestageprojectcode, long comparitioncode,
                             boolean isFinished, long drillscoredifference, String extparam, String dataparam, String recordparam,
                             int score, String scoreKind, String reportparam) {
        // A literal 0 goes to the parent in the slot after isFinished, while the caller's
        // drillscoredifference is kept in this class's own field.
        super(docmentidx, projectkind, projecttypeid, projectcode, projectdesc, plannedtime, usedtime, begindate, begintime,
                enddate, endtime, schemecode, schemestagecode, schemestageprojectcode, comparitioncode, isFinished, 0,
                extparam, dataparam, recordparam, reportparam);
        this.drillscoredifference = drillscoredifference;
        this.drillscore = score;
        this.drillscorekind = scoreKind;
    }

    public static final class Bean {
        private long tbidocmentrecordcode;

        public long getTbidocmentrecordcode() {
            return tbidocmentrecordcode;
        }
    }
}
