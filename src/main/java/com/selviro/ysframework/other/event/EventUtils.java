/*
 * Wraps a type code and an optional payload in a MessageEvent and posts it on the default
 * EventBus. The one-argument form sends null data.
 */
package com.selviro.ysframework.other.event;

import org.greenrobot.eventbus.EventBus;

/**
 *    desc   : 发送 EventBus 消息
 */
public class EventUtils {

    public static void post(int type) {
        post(type, null);
    }

    public static void post(int type, Object data) {
        EventBus.getDefault().post(new MessageEvent(type, data));
    }
}
