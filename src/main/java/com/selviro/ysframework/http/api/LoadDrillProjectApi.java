/*
 * Requests a single project from the BALoadProject endpoint. It sends the device type from MMKV
 * and the app name along with the caller's account code and project code, and the response maps
 * into the list request's Bean.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;
import com.tencent.mmkv.MMKV;
import com.selviro.ysframework.other.MyUtils;

public final class LoadDrillProjectApi implements IRequestApi {
    @Override
    public String getApi() {
        return "mmk/tbaprojectapi/BALoadProject";
    }

    private String defineid = "3012";
    private final String devicemodel = MMKV.defaultMMKV().decodeString("deviceType");
    private final String softname = MyUtils.getAppName();
    private String projecttypeid;
    private long projectcode;
    private String projectaccode;

    public LoadDrillProjectApi(String projectaccode, long projectcode) {
        this.projectaccode = projectaccode;

        // This one code switches the request to defineid 3011 with type 1001 and leaves
        // projectcode at 0; any other code is sent as given with defineid 3012.
        if (projectcode == 374946424514674688L) {
            defineid = "3011";
            projecttypeid = "1001";
        } else {
            this.projectcode = projectcode;
        }
    }

    public static class Bean extends LoadDrillProjectListApi.Bean {
    }
}
