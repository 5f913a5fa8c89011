/*
 * Describes a knowledge-list request to the BALoadKnowledge endpoint and the shape of each
 * returned item. The request carries a fixed defineid, the device type read from MMKV and the app
 * name, both captured when the object is built, plus a type id and an optional kind. Bean is a
 * plain holder whose fields are filled from the response by name and read or changed through
 * matching getters and setters.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;
import com.tencent.mmkv.MMKV;
import com.selviro.ysframework.other.MyUtils;

public final class LoadKnowledgeApi implements IRequestApi {
    @Override
    public String getApi() {
        return "mmk/tbaknowledgeapi/BALoadKnowledge";
    }

    private String defineid = "4311";
    /**
     * Captured at construction time; if deviceType has never been stored, MMKV returns null here.
     */
    private final String devicemodel = MMKV.defaultMMKV().decodeString("deviceType");
    private final String softname = MyUtils.getAppName();
    private String knowledgetypeid;
    private String knowledgekind;

    /**
     * Leaves knowledgekind null; use the two-argument form to also send a kind.
     */
    public LoadKnowledgeApi(String knowledgetypeid) {
        this.knowledgetypeid = knowledgetypeid;
    }

    public LoadKnowledgeApi(String knowledgetypeid, String knowledgekind) {
        this.knowledgetypeid = knowledgetypeid;
        this.knowledgekind = knowledgekind;
    }

    public static class Bean {

        /**
         * tbaknowledgeCode is a long while the index fields are ints. A numeric field missing from
         * the response stays 0, and a missing string stays null.
         */
        private int tbaknowledgeIdx;
        private int tbaknowledgeParentidx;
        private long tbaknowledgeCode;
        private String tbaknowledgeDesc;
        private int tbaknowledgeTypeid;
        private String tbaknowledgeKind;
        /**
         * Content and parameters arrive as raw strings; nothing in this class parses them.
         */
        private String tbaknowledgeContent;
        private String tbaknowledgeParam;
        /**
         * Both timestamps are kept as the server's strings, not converted into date objects.
         */
        private String tbaknowledgeDatetime;
        private String tbaknowledgeLastdatetime;
        private int tbaknowledgeTag;

        public int getTbaknowledgeIdx() {
            return tbaknowledgeIdx;
        }

        public void setTbaknowledgeIdx(int tbaknowledgeIdx) {
            this.tbaknowledgeIdx = tbaknowledgeIdx;
        }

        public int getTbaknowledgeParentidx() {
            return tbaknowledgeParentidx;
        }

        public void setTbaknowledgeParentidx(int tbaknowledgeParentidx) {
            this.tbaknowledgeParentidx = tbaknowledgeParentidx;
        }

        /**
         * Returns the long code unchanged; callers that need text must convert it themselves.
         */
        public long getTbaknowledgeCode() {
            return tbaknowledgeCode;
        }

        public void setTbaknowledgeCode(long tbaknowledgeCode) {
            this.tbaknowledgeCode = tbaknowledgeCode;
        }

        public String getTbaknowledgeDesc() {
            return tbaknowledgeDesc;
        }

        public void setTbaknowledgeDesc(String tbaknowledgeDesc) {
            this.tbaknowledgeDesc = tbaknowledgeDesc;
        }

        public int getTbaknowledgeTypeid() {
            return tbaknowledgeTypeid;
        }

        public void setTbaknowledgeTypeid(int tbaknowledgeTypeid) {
            this.tbaknowledgeTypeid = tbaknowledgeTypeid;
        }

        public String getTbaknowledgeKind() {
            return tbaknowledgeKind;
        }

        public void setTbaknowledgeKind(String tbaknowledgeKind) {
            this.tbaknowledgeKind = tbaknowledgeKind;
        }

        public String getTbaknowledgeContent() {
            return tbaknowledgeContent;
        }

        public void setTbaknowledgeContent(String tbaknowledgeContent) {
            this.tbaknowledgeContent = tbaknowledgeContent;
        }

        public String getTbaknowledgeParam() {
            return tbaknowledgeParam;
        }

        public void setTbaknowledgeParam(String tbaknowledgeParam) {
            this.tbaknowledgeParam = tbaknowledgeParam;
        }

        public String getTbaknowledgeDatetime() {
            return tbaknowledgeDatetime;
        }

        public void setTbaknowledgeDatetime(String tbaknowledgeDatetime) {
            this.tbaknowledgeDatetime = tbaknowledgeDatetime;
        }

        public String getTbaknowledgeLastdatetime() {
            return tbaknowledgeLastdatetime;
        }

        public void setTbaknowledgeLastdatetime(String tbaknowledgeLastdatetime) {
            this.tbaknowledgeLastdatetime = tbaknowledgeLastdatetime;
        }

        /**
         * The tag is returned as received; this class gives no meaning to its values.
         */
        public int getTbaknowledgeTag() {
            return tbaknowledgeTag;
        }

        public void setTbaknowledgeTag(int tbaknowledgeTag) {
            this.tbaknowledgeTag = tbaknowledgeTag;
        }
    }
}
