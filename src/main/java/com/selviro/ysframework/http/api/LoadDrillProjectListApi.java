/*
 * Requests the project list from BALoadProject, filtered by type, level and kind. It also sends
 * the device type, the app name and the user's phone number as account code, all taken when the
 * object is built. Each returned Bean holds two JSON strings that it parses on first access and
 * then caches.
 */
package com.selviro.ysframework.http.api;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.Expose;
import com.hjq.http.config.IRequestApi;
import com.tencent.mmkv.MMKV;
import com.selviro.ysframework.bean.ProjectParamBean;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;

import java.util.ArrayList;
import java.util.List;

public final class LoadDrillProjectListApi implements IRequestApi {
    @Override
    public String getApi() {
        return "mmk/tbaprojectapi/BALoadProject";
    }

    private String defineid = "3011";
    private final String devicemodel = MMKV.defaultMMKV().decodeString("deviceType");
    private final String softname = MyUtils.getAppName();
    private String projecttypeid;
    private String projectlevel;
    private String projectkind;
    /**
     * Taken from stored user info at construction time, not when the request is sent.
     */
    private String projectaccode = LoginUtils.readUserInfo().getPersonphone();

    public LoadDrillProjectListApi(String projecttypeid, String projectlevel, String projectkind) {
        this.projecttypeid = projecttypeid;
        this.projectlevel = projectlevel;
        this.projectkind = projectkind;
    }

    public static class Bean {

        private int tbaprojectAttribute;
        public String tbaprojectParam;
        private int tbaprojectLevel;
        private String tbaprojectDatetime;
        public long tbaprojectCode;
        public int tbaprojectTypeid;
        public int tbaprojectSeq;
        private String tbaprojectAccode;
        private int tbaprojectChnnel;
        public String tbaprojectKind;
        private String tbaprojectParamParam;
        private int tbaprojectTag;
        private int tbaprojectIdx;
        private String tbaprojectImagename;
        public String tbaprojectDesc;
        private String tbaprojectLastdatetime;

        /**
         * Only level 9 counts as built-in. Any other level is custom, including 0 when the field
         * is missing from the JSON.
         */
        public boolean isCustom() {
            return this.tbaprojectLevel != 9;
        }

        @Expose(deserialize = false, serialize = false)
        private ProjectParam projectParam;

        public ProjectParam getProjectParam() {
            // Parsed once and cached. An empty or null tbaprojectParam gives an empty ProjectParam
            // rather than null.
            if (projectParam == null) {
                if (TextUtils.isEmpty(tbaprojectParam)) {
                    projectParam = new ProjectParam();
                } else {
                    projectParam = GsonUtils.fromJson(tbaprojectParam, ProjectParam.class);
                }

            }
            return projectParam;
        }

        @Expose(deserialize = false, serialize = false)
        private List<ProjectParamBean> paramBeanList;

        public List<ProjectParamBean> getParamBean() {
            if (paramBeanList == null) {
                if (TextUtils.isEmpty(tbaprojectParamParam)) {
                    paramBeanList = new ArrayList<>();
                } else {
                    // A malformed string is logged and replaced by an empty list. That list is
                    // cached, so parsing is not retried on later calls.
                    try {
                        paramBeanList = GsonUtils.fromJson(tbaprojectParamParam, GsonUtils.getListType(ProjectParamBean.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                        paramBeanList = new ArrayList<>();
                    }
                }
            }
            return paramBeanList;
        }


    }

    /**
     * Shape of the JSON held in tbaprojectParam.
     */
    public static class ProjectParam {
        public String projectdesc;
        public String slideshow;
    }
}
