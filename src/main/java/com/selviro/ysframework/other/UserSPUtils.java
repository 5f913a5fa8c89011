/*
 * Stores per-user settings and objects in a preference file named "user", separate from the
 * app-level values written through AppSPUtils. Objects are kept as JSON strings, with putBean and
 * getBean as the generic path and typed read and save pairs for single keys. Typed readers return
 * defaults or empty beans where nothing is stored, and clear wipes the whole file.
 */
package com.selviro.ysframework.other;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.selviro.ysframework.R;
import com.selviro.ysframework.bean.UserInfoBean;
import com.selviro.ysframework.ui.game.bean.GameSettingBean;

import java.util.HashMap;
import java.util.Map;

public class UserSPUtils {


    private static SPUtils getSP(){
        return SPUtils.getInstance("user");
    }


    public static void clear(){
        getSP().clear();
    }

    /**
     * If serialization throws, an empty string is stored, which getBean then reads back as null.
     */
    public static void putBean(String key, Object value){
        String jsonStr;
        try {
            jsonStr = GsonUtils.toJson(value);
        } catch (Exception ignored) {
            jsonStr = "";
        }
        getSP().put(key, jsonStr);
    }

    /**
     * Returns null both when the key is absent and when the JSON cannot be parsed into clazz.
     */
    public static <T> T getBean(String key, Class<T> clazz) {
        String jsonStr = getSP().getString(key, "");
        if (TextUtils.isEmpty(jsonStr)) return null;
        try {
            Gson gson = new Gson();
            return gson.fromJson(jsonStr, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean readIsLock() {
        return getSP().getBoolean("islock",false);
    }

    public static void saveIsLock(boolean data) {
        getSP().put("islock", data);
    }

    public static boolean readIsLittleHelper(){
        // Defaults to true, while the other boolean flags here default to false.
        return getSP().getBoolean("isLittleHelper",true);

    }

    public static void saveIsLittleHelper(boolean data){
        getSP().put("isLittleHelper",data);
    }

    public static boolean readIsFloatingWindow(){
        return getSP().getBoolean("isFloatingWindow",false);

    }

    public static void saveIsFloatingWindow(boolean data){
        getSP().put("isFloatingWindow",data);
    }

    public static String readLockPassword() {
        return getSP().getString("LockPassword");
    }

    public static void saveLockPassword(String data) {
        getSP().put("LockPassword", data);
    }

    public static String readDeviceVersion() {
        return getSP().getString("deviceVersion");
    }

    public static void saveDeviceVersion(String data) {
        getSP().put("deviceVersion", data);
    }

    public static void saveUserInfo(UserInfoBean data) {
        // A null bean is saved as an empty string, which readUserInfo treats as no user; a real
        // bean also records the login phone and privacy consent at app level.
        getSP().put("userInfo", data == null ? "" : (new Gson().toJson(data)));
        if (data == null) {
            return;
        }
        AppSPUtils.saveLoginPhone(data.getPersonphone());
        AppSPUtils.saveIsAgreePrivacy(true);
    }

    /**
     * Never returns null: with no saved user it returns an empty bean, first calling loginOut with
     * the token error message when isGoToLogin is true.
     */
    public static UserInfoBean readUserInfo(boolean isGoToLogin) {
        String jsonString = getSP().getString("userInfo");
        if (TextUtils.isEmpty(jsonString)) {
            if(isGoToLogin){
                LoginUtils.loginOut(R.string.http_token_error);
            }
            return new UserInfoBean();
        }
        return new Gson().fromJson(jsonString, UserInfoBean.class);
    }

    /**
     * 获取设备参数
     *
     * @return 设备参数json
     */
    public static String getDeviceParam() {
        String deviceParams = UserSPUtils.readDeviceVersion();
        String bootVersion = "";
        String firmwareVersion = "";
        // The stored version is a comma pair, with the boot version first and the firmware version
        // second.
        if (!StringUtils.isEmpty(deviceParams)) {
            String[] deviceVersion = deviceParams.split(",");
            bootVersion = deviceVersion[0];
            firmwareVersion = deviceVersion[1];
        }
        // A non-empty string saved under device_param is returned as is, and only without one is
        // the JSON built from current device state.
        String format = getSP().getString("device_param");
        if (TextUtils.isEmpty(format)) {
            //自定义数据格式
            Map<String, String> map = new HashMap<>();
            map.put("devicemodel", MMKV.defaultMMKV().decodeString("deviceType"));//设备型号
            map.put("pcbversion", bootVersion);//pcb版本号
            map.put("driverversion", firmwareVersion);//驱动版本号
            // Uses the device MAC when BLE device info exists, and an empty serial number
            // otherwise.
            map.put("serialno", BleUtils.getInstance().getDeviceInfo() != null ? BleUtils.getInstance().getDeviceInfo().getMacStr() : "");//设备硬件序列号
            map.put("softname", MyUtils.getAppName());//软件名
            map.put("softversion", "1.0.10");//软件版本
            format = GsonUtils.toJson(map);
        }
        return format;
    }


    public static GameSettingBean readUserGameSetting(){
        // Falls back to a default GameSettingBean so callers never get null.
        GameSettingBean gameSettingBean = getBean("gameSetting", GameSettingBean.class);
        return gameSettingBean==null?new GameSettingBean():gameSettingBean;
    }

    public static void saveUserGameSetting(GameSettingBean gameSettingBean){
        putBean("gameSetting", gameSettingBean);
    }

    public static int readKfqUserId() {
        return getSP().getInt("kfq_userid");
    }

    public static void saveKfqUserId(int data) {
        getSP().put("kfq_userid", data);
    }

}
