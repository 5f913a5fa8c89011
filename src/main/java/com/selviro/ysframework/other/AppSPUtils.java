/*
 * Stores app-wide settings in the SPUtils file named app: the last device address, the login
 * phone, privacy consent, per-game settings, difficulty levels and best records. Objects are saved
 * as Gson JSON strings and parsed when read back, and an empty string means nothing was saved.
 */
package com.selviro.ysframework.other;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.selviro.ysframework.ui.game.bean.GameRecordBean;
import com.selviro.ysframework.ui.game.bean.SettingBean;

/**
 *    desc   : 应用级的存储(退出登录后保留)
 */
public final class AppSPUtils {

    private static SPUtils getSP() {
        return SPUtils.getInstance("app");
    }

    public static void saveLastConnectDeviceMac(String mac) {
        getSP().put("lastConnectDeviceMac", mac);
    }

    /**
     * Returns an empty string when nothing was saved.
     */
    public static String readLastConnectDeviceMac() {
        return getSP().getString("lastConnectDeviceMac");
    }

    public static void saveLoginPhone(String phone) {
        getSP().put("loginPhone", phone);
    }

    public static void saveIsAgreePrivacy(boolean agree) {
        getSP().put("isAgreePrivacy", agree);
    }

    /** 游戏设置，没有保存过时为空 */
    public static SettingBean readGameSetting(boolean isShark) {
        // isShark picks one of two keys, so the shark and bear settings are kept apart.
        String json = getSP().getString(isShark ? "sharkSetting" : "bearSetting");
        return json.isEmpty() ? null : GsonUtils.fromJson(json, SettingBean.class);
    }

    public static void saveGameSetting(boolean isShark, SettingBean setting) {
        getSP().put(isShark ? "sharkSetting" : "bearSetting", GsonUtils.toJson(setting));
    }

    /** 游戏难度：0 未选，1 低，2 高 */
    public static int readGameLevel(int gameType) {
        // Each game type has its own key, for example gameLevel3 for type 3; it returns 0 when
        // unset.
        return getSP().getInt("gameLevel" + gameType, 0);
    }

    public static void saveGameLevel(int gameType, int level) {
        getSP().put("gameLevel" + gameType, level);
    }

    /** 本季度的最好成绩 */
    public static void saveGameRecord(int gameType, GameRecordBean record) {
        // Overwrites whatever record was stored for that type, without comparing scores.
        getSP().put("gameRecord" + gameType, GsonUtils.toJson(record));
    }

    public static GameRecordBean readGameRecord(int gameType) {
        String json = getSP().getString("gameRecord" + gameType);
        return json.isEmpty() ? null : GsonUtils.fromJson(json, GameRecordBean.class);
    }
}
