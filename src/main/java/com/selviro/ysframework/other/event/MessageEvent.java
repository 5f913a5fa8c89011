/*
 * Carries an event type code and an untyped payload, which receivers cast according to the type,
 * as ScanDeviceListDialog does.
 */
package com.selviro.ysframework.other.event;

/**
 *    desc   : EventBus 消息：类型和数据
 */
public class MessageEvent {
    public int type;
    public Object data;

    public MessageEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
