/*
 * Saves a training project definition, creating it or updating it depending on the project code.
 * The phone number and device model are read when the object is built; every other value comes
 * from the caller.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;
import com.tencent.mmkv.MMKV;
import com.selviro.ysframework.other.LoginUtils;

public final class SaveDrillProjectApi implements IRequestApi {

    private long projectcode;

    private String projectdesc;

    private String projecttypeid;

    private String projectkind;

    private String projectmode;

    private int projectlevel = 0;

    private final String devicemodel;

    private String projectaccode;

    private String defineid = "3001";

    private String projectparamparam;

    public SaveDrillProjectApi(long projectcode, String projectdesc,
                               String projecttypeid, boolean isTrain,String projectmode,String projectparam) {

        devicemodel = MMKV.defaultMMKV().decodeString("deviceType");

        // projectaccode is filled with the stored phone number.
        projectaccode = LoginUtils.readUserInfo().getPersonphone();

        // A code of 0 or below selects defineid 3001; a positive code selects 3002.
        this.projectcode = projectcode;

        // 已有编号为修改，否则为新增
        this.defineid = projectcode > 0 ? "3002" : "3001";

        this.projectdesc = projectdesc;

        this.projecttypeid = projecttypeid;

        // isTrain chooses between two fixed kind codes.
        this.projectkind = isTrain ? "BAPJKDTN" : "BAPJKDSS";

        this.projectmode = projectmode;

        // The caller's parameter string is stored unchanged under projectparamparam.
        this.projectparamparam = projectparam;

    }

    @Override
    public String getApi() {
        return "mmk/tbaprojectapi/BASaveProject";
    }
}
