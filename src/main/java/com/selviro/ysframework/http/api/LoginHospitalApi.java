/*
 * Builds a registration request that sends a phone number and two codes, together with the app
 * name, app version and device description. The constructor stores libraryCode as hospitaluuid and
 * deptCode as parnteruuid, so the argument names do not match the parameter names that are sent.
 */
package com.selviro.ysframework.http.api;

import android.os.Build;

import com.blankj.utilcode.util.RomUtils;
import com.hjq.http.config.IRequestApi;
import com.selviro.ysframework.other.AppConfig;
import com.selviro.ysframework.other.MyUtils;

public class LoginHospitalApi implements IRequestApi {

    private final String defineid = "1002";
    private String hospitaluuid;
    private String parnteruuid;
    private String userphone;
    private final String loginsoftname;
    private final String loginsoftversion;
    private final String loginmodelversion;


    public LoginHospitalApi(String libraryCode, String deptCode, String mobile) {

        loginsoftname = MyUtils.getAppName();
        loginsoftversion = AppConfig.getVersionName();
        // Joins the brand, model, OS release and ROM version with single spaces.
        loginmodelversion = Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + RomUtils.getRomInfo().getVersion();
        this.userphone = mobile;
        this.hospitaluuid = libraryCode;
        this.parnteruuid = deptCode;
    }

    @Override
    public String getApi() {
        return "mmk/userapi/YbnACRegisterPerson ";
    }

}
