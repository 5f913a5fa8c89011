/*
 * WebSocket client from the Java-WebSocket library whose four callbacks only log: the open with
 * its URI, incoming text, the close code and reason, and errors. Incoming messages go nowhere
 * else. Connecting, sending and closing are done through the inherited WebSocketClient methods by
 * whoever holds the client.
 */
package com.selviro.ysframework.other.websocket;

import com.blankj.utilcode.util.LogUtils;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 *    desc   : 实时监测数据的 WebSocket 客户端，只发送数据
 */
public class MmkClient extends WebSocketClient {
    private static final String TAG = "MmkClient";

    public MmkClient(URI serverUri) {
        super(serverUri);
    }

    /**
     * The library calls these callbacks on its own connection thread, not on the main thread.
     */
    @Override
    public void onOpen(ServerHandshake handshake) {
        LogUtils.d(TAG, "onOpen " + getURI());
    }

    @Override
    public void onMessage(String message) {
        LogUtils.d(TAG, "onMessage " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtils.d(TAG, "onClose " + code + " " + reason);
    }

    @Override
    public void onError(Exception ex) {
        LogUtils.e(TAG, "onError " + ex);
    }
}
