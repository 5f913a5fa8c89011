/*
 * Loads the parameters of one project template for the current device model. The reply Bean
 * carries the list as a JSON string, which getProjectParamList parses on each call.
 */
package com.selviro.ysframework.http.api;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.config.IRequestApi;
import com.selviro.ysframework.bean.ProjectParamBean;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 项目(模板)的参数
 */
public class LoadProjectParamApi implements IRequestApi {
    private final String defineid = "3021";
    private final String devicemodel;
    private final String softname = "sdk_android";
    private final long projectcode;

    public LoadProjectParamApi(long projectcode) {
        // The device model comes from the default MMKV store under deviceType and is read once,
        // when the request is built. It may be null if nothing was stored.
        this.devicemodel = MMKV.defaultMMKV().decodeString("deviceType");
        this.projectcode = projectcode;
    }

    @Override
    public String getApi() {
        return "mmk/tbaprojectapi/BALoadProjectParam";
    }

    public static class Bean {
        private long tbaprojectCode;
        /** 参数列表的 JSON */
        private String tbaprojectParamParam;

        public long getTbaprojectCode() {
            return tbaprojectCode;
        }

        /**
         * Parses again on every call, so repeated calls give separate lists. Null or empty JSON
         * gives an empty list rather than null.
         */
        public List<ProjectParamBean> getProjectParamList() {
            if (tbaprojectParamParam == null || tbaprojectParamParam.isEmpty()) {
                return new ArrayList<>();
            }
            return GsonUtils.fromJson(tbaprojectParamParam, GsonUtils.getListType(ProjectParamBean.class));
        }
    }
}
