/*
 * Process-wide holder for the signed-in mother's profile and user, created once. Screens set and
 * read its public fields directly, with no locking.
 */
package com.taltavel.app.model;

import com.taltavel.model.MotherInfo;
import com.taltavel.model.MotherResponse;
import com.taltavel.model.UserInfo;

/**
 * 当前登录的孕妈资料
 */
public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    public MotherResponse motherInfo;
    public MotherInfo mMotherInfo;
    public UserInfo mLoginUser;

    public static LoginManager getInstance() {
        return sInstance;
    }
}
