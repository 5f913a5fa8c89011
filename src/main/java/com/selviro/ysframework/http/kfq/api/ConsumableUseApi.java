/*
 * Uses up one consumable of a given code on the ball server and returns the remaining count. The
 * owner also gets start, end and failure events when it implements OnHttpListener.
 */
package com.selviro.ysframework.http.kfq.api;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.listener.OnHttpListener;
import com.selviro.ysframework.http.kfq.KfqHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *    desc   : 使用一个耗材：20 肌电，30 压力；没有可用耗材时失败
 */
public final class ConsumableUseApi {

    public static final class Bean {
        /** 剩余数量 */
        private int remaining;

        public int getRemaining() {
            return remaining;
        }
    }

    /**
     * KfqHttpUtils adds the stored ball-server user id, so only the code is put here.
     */
    public static void useConsumable(LifecycleOwner owner, String consumableCode, KfqHttpUtils.OnResult<Bean> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("consumablecode", consumableCode);
        KfqHttpUtils.request(owner, "kfq/consumable/use", data, Bean.class, callback,
                owner instanceof OnHttpListener ? (OnHttpListener<?>) owner : null);
    }
}
