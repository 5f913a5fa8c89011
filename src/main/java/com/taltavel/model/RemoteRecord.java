/*
 * Record stored on the server, as returned in list and detail replies: timing, file paths, AI and
 * doctor results, and advice. The list fields start empty, while autoScore, doctorVo and the two
 * type objects start null.
 */
package com.taltavel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器上的一条胎心监护记录
 */
public class RemoteRecord {
    public String id;
    public String mid;
    public String createTime;
    /** 开始时间，毫秒 */
    public String beginDate;
    /** 监护时长，秒 */
    public long timeLong;
    public String audioPath;
    public String fhrPath;
    public String gestAgeText;
    public String remarks;
    public String shareId;
    /** 1 已评分，2 可提交，3 不可提交 */
    public int hasAiScore;
    public int score;
    /** 1 已申请医生判读，2 未申请，3 异常 */
    public int hasAsk;
    /** 4 医生无法判读 */
    public int hasReport;
    public String replyDate;
    public String replyVersion;
    public int fmCount;
    public int mergeFm;
    public int hFmCount;
    public String docrotReplyVideo;
    public List<RecordScore> recordScore = new ArrayList<>();
    public AutoScore autoScore;
    public DoctorVo doctorVo;
    public TypeObj fhrTypeObj;
    public TypeObj ucTypeObj;
    public ArrayList<Proposal> proposalList = new ArrayList<>();

    /**
     * True only for code 1; codes 2 and 3 both count as not asked.
     */
    public boolean hasAsk() {
        return hasAsk == 1;
    }

    /** 医生判读 */
    public static class RecordScore {
        /**
         * Defaults to an empty string rather than null.
         */
        public String remark = "";
        public long createTm;
    }

    /** AI评分结果 */
    public static class AutoScore {
        /**
         * errmsg_text is the reason text, and param holds the score breakdown.
         */
        public boolean success;
        public String errmsg_text;
        public RecordFScore param;
    }

    public static class DoctorVo {
        /** 3 团队账号 */
        public String showType;
        public String teamAbout;
        public String doctorHeadPic;
        public String doctorName;
        public String doctorLevel;
        public String departName;
        public String hospitalLevel;
        public String hospitalName;
    }

    /** 胎心、宫缩类型 */
    public static class TypeObj {
        public String typeName;
        public String typeDesc;
        public String typeColor;
    }

    /** 医生建议 */
    public static class Proposal {
        /**
         * Defaults to an empty string rather than null.
         */
        public String context = "";
    }
}
