/*
 * Builds the request that saves a user's parameter settings. The constructor copies the document
 * index and the parameter block out of a UserInfoBean, and getApi names the endpoint.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;
import com.selviro.ysframework.bean.UserInfoBean;

/**
 *    desc   : 保存用户参数(康复提醒)
 */
public final class ChangeUserParamApi implements IRequestApi {
    private final String defineid = "1011";
    private final int docmentidx;
    private final UserInfoBean.UserParamInfo userParamInfo;

    public ChangeUserParamApi(UserInfoBean userInfo) {
        this.docmentidx = userInfo.getDocmentidx();
        this.userParamInfo = userInfo.getUserParamInfo();
    }

    @Override
    public String getApi() {
        return "mmk/userapi/YbnChangeUserParam";
    }
}
