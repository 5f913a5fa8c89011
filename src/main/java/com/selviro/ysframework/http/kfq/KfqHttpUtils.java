/*
 * Talks to the rehabilitation ball server through EasyHttp POST requests. Each call is wrapped in
 * Call, which adds the stored ball-server user id to the parameter map, so the id saved by login
 * goes out with every later call. The generic request method passes only successful results to
 * OnResult; start, end and failure events go to an optional listener. The drill record and score
 * methods instead hand an HttpCallback straight to EasyHttp.
 */
package com.selviro.ysframework.http.kfq;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.kfq.api.KfqReadDrillCountApi;
import com.selviro.ysframework.http.kfq.api.KfqReadRecordApi;
import com.selviro.ysframework.http.kfq.api.KfqReadRecordDateApi;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.UserSPUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 *    desc   : 康复球服务器：登录、阶段设置、训练记录和分数
 */
public final class KfqHttpUtils {

    /**
     * Receives only the parsed result of a successful request; failures never reach it.
     */
    public interface OnResult<T> {
        void onResult(T result);
    }

    /** 阶段设置：球号(B4/B5/B6，空为未设置)和各阶段已完成的天数 */
    public static final class StageBean implements java.io.Serializable {
        private String projectcode;
        /**
         * Stages run from 1 to 6, so slot 0 is unused and the array has seven slots. A stagedays
         * array in the reply replaces it and may be shorter.
         */
        private int[] stagedays = new int[7];

        public String getProjectcode() {
            return projectcode;
        }

        /** 阶段(1-6)已完成的天数 */
        public int getStageDays(int stageIndex) {
            // Indexes out of range give 0 instead of throwing: for example 0, 7 or -1. Index 6
            // also gives 0 when the server sent only six entries.
            return stageIndex > 0 && stageIndex < stagedays.length ? stagedays[stageIndex] : 0;
        }
    }

    /**
     * Only the numeric user id of the login reply is read.
     */
    private static final class LoginBean {
        int userid;
    }

    /** 一次请求：路径和参数 */
    private static final class Call implements IRequestApi {
        private final transient String path;
        private final Map<String, Object> data;

        Call(String path, Map<String, Object> data) {
            this.path = path;
            this.data = data;
            // Changes the caller's map: every request carries the stored ball-server id under
            // userid, replacing any userid the caller put in.
            data.put("userid", UserSPUtils.readKfqUserId());
        }

        @Override
        public String getApi() {
            return path;
        }
    }

    /** 发送请求，成功时把结果交给 callback；开始、结束和失败交给 listener(可为空) */
    public static <T> void request(LifecycleOwner owner, String path, Map<String, Object> data, Type type, OnResult<T> callback,
                                   OnHttpListener<?> listener) {
        PostRequest request = EasyHttp.post(owner).api(new Call(path, data));
        // Only onSucceed is overridden, so the other events follow HttpCallback's handling with
        // listener. The type argument sets the class that the result is parsed into.
        request.request(new HttpCallback<T>(listener) {
            @Override
            public void onSucceed(T result) {
                callback.onResult(result);
            }
        }, type);
    }

    /**
     * Reads the arguments as key and value pairs: params("a", 1, "b", 2) gives {a=1, b=2}. Keys
     * must be strings, a repeated key keeps its last value, and an odd count throws at the last
     * key.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        return data;
    }

    /** 以盆底用户的手机号登录康复球服务器，回调用户 id(大于 0 为成功) */
    public static void login(LifecycleOwner owner, OnResult<Integer> callback) {
        // Logs in with the phone of the stored login user, then saves the returned id before
        // passing it on. The listener is null, so the caller gets no start, end or failure events.
        request(owner, "kfq/user/login", params("phone", LoginUtils.readUserInfo().getPersonphone()), LoginBean.class,
                (OnResult<LoginBean>) bean -> {
                    UserSPUtils.saveKfqUserId(bean.userid);
                    callback.onResult(bean.userid);
                }, null);
    }

    public static void readStageSetting(AppActivity activity, OnResult<StageBean> callback) {
        // The activity serves as the lifecycle owner and also as the listener for start, end and
        // failure.
        request(activity, "kfq/stage/read", params(), StageBean.class, callback, activity);
    }

    public static void saveStageSetting(AppActivity activity, String projectcode, OnResult<StageBean> callback) {
        request(activity, "kfq/stage/save", params("projectcode", projectcode), StageBean.class, callback, activity);
    }

    public static void cancelStageSetting(AppActivity activity, OnResult<Object> callback) {
        // The reply is parsed only as Object; the callback just learns that the call succeeded.
        request(activity, "kfq/stage/cancel", params(), Object.class, callback, activity);
    }

    public static void readDrillCount(AppActivity activity, OnResult<KfqReadDrillCountApi.Bean> callback) {
        request(activity, "kfq/drill/count", params(), KfqReadDrillCountApi.Bean.class, callback, null);
    }

    /** 时间段内(秒)的训练记录 */
    public static void readDrillRecord(LifecycleOwner owner, long startSecond, long endSecond, String projectkind, String projectcode,
                                       int stageIndex, HttpCallback<KfqReadRecordApi.Bean> callback) {
        // Skips request and OnResult, so the caller's HttpCallback receives every event itself.
        EasyHttp.post(owner).api(new Call("kfq/drill/records", params("startdate", startSecond, "enddate", endSecond,
                "projectkind", projectkind, "projectcode", projectcode, "stageindex", stageIndex))).request(callback);
    }

    public static void saveDrillRecord(LifecycleOwner owner, int count, long startDate, long startTime, String projectkind,
                                       String projectcode, String projectdesc, long totalSecond, long actualSecond, int stageIndex,
                                       int ballNum, long endDate, long endTime, boolean isPassive,
                                       HttpCallback<KfqReadDrillCountApi.Bean> callback) {
        // The server key complete takes isPassive. All other values go out unchanged under
        // lower-case keys.
        EasyHttp.post(owner).api(new Call("kfq/drill/save", params("count", count, "startdate", startDate, "starttime", startTime,
                "projectkind", projectkind, "projectcode", projectcode, "projectdesc", projectdesc, "totaltime", totalSecond,
                "actualtime", actualSecond, "stageindex", stageIndex, "ballnum", ballNum, "enddate", endDate, "endtime", endTime,
                "complete", isPassive))).request(callback);
    }

    public static void saveDrillScore(LifecycleOwner owner, String projectcode, int stageIndex, int score,
                                      HttpCallback<KfqReadRecordDateApi.Bean> callback) {
        EasyHttp.post(owner).api(new Call("kfq/drill/score", params("projectcode", projectcode, "stageindex", stageIndex,
                "score", score))).request(callback);
    }
}
