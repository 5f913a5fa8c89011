/*
 * Logout request that sends the user's phone number, together with a fixed defineid, to the logout
 * endpoint.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 退出登录
 */
public final class LogoutApi implements IRequestApi {
    private final String defineid = "1003";
    private final String personphone;

    public LogoutApi(String personphone) {
        this.personphone = personphone;
    }

    @Override
    public String getApi() {
        return "mmk/userapi/YbnLogout";
    }
}
