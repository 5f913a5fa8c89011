/*
 * Builds a request for project parameters. The two-argument constructor sets defineid to 3023 and
 * stores a project code; the one-argument form sets 3022 without one. Both constructors read the
 * device model from MMKV when the object is built.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;
import com.tencent.mmkv.MMKV;

/**
 * 查询项目参数
 */
public final class LoadProjectCommandParamApi implements IRequestApi {

    private final String devicemodel=MMKV.defaultMMKV().decodeString("deviceType");
    private final String softname = "sdk_android";

    private String defineid;

    // 项目编码
    private String projectaccode;

    // 技术类型id
    private long projecttypeid;


    public LoadProjectCommandParamApi(String projectaccode,String typeId) {
        this.defineid = "3023";
        this.projectaccode=projectaccode;
        // Long.valueOf throws NumberFormatException when typeId is null or not a whole number. For
        // example, "11" gives 11 but "11a" fails.
        this.projecttypeid = Long.valueOf(typeId);
    }

    public LoadProjectCommandParamApi(String typeId) {
        this.defineid = "3022";
        this.projecttypeid = Long.valueOf(typeId);

    }



    @Override
    public String getApi() {
       return "mmk/tbaprojectapi/BALoadProjectParam";


    }

    public static class Bean extends LoadProjectParamApi.Bean {

    }
}
