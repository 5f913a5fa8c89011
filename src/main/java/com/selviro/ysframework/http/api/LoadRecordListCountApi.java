/*
 * Asks, for the logged-in user and one project type, how many days each project in that type was
 * completed. Each answer is a Bean of name, project code and count.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;
import com.selviro.ysframework.other.LoginUtils;

import java.io.Serializable;

/**
 *    desc   : 一类项目下各项目完成的天数
 */
public final class LoadRecordListCountApi implements IRequestApi {
    private final String defineid = "2113";
    private final int docmentrecorddocmentidx;
    private final String projecttypeid;

    public LoadRecordListCountApi(String projecttypeid) {
        // The user index is taken from the stored login info when the request is built.
        this.docmentrecorddocmentidx = LoginUtils.readUserInfo().getDocmentidx();
        this.projecttypeid = projecttypeid;
    }

    @Override
    public String getApi() {
        return "mmk/recordapi/WLGetProjectFNCount";
    }

    /**
     * Serializable and directly constructible, so entries need not come only from the reply.
     */
    public static final class Bean implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public long projectCode;
        /** 完成的天数(次数) */
        public int twlprojectFNCount;

        public Bean(String name, long projectCode, int count) {
            this.name = name;
            this.projectCode = projectCode;
            this.twlprojectFNCount = count;
        }
    }
}
