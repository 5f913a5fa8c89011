/*
 * Sends live session data to a WebSocket server through one client held in a lazily created
 * singleton. connect and disconnect each run on a new thread. connect replaces any old client with
 * one whose URL ends in the logged-in user's phone number, then sends a handshake with the
 * Bluetooth device name. disconnect sends a closing handshake and then shuts the client. Every
 * send turns a string map into JSON for a background task, and all of it is gated on the SDK
 * manager's WebSocket flag.
 */
package com.selviro.ysframework.other;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.other.websocket.MmkClient;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class SocketUtils {

    public static final String TAG = "WebSocket";
    private static SocketUtils instance;
    private MmkClient mmkClient;

    public static SocketUtils getInstance() {
        if (instance == null) {
            instance = new SocketUtils();
        }
        return instance;
    }

    private SocketUtils() {
    }

    /**
     * On any failure, such as a malformed URI, the exception is printed and mmkClient stays null,
     * so connect skips connecting and later sends are dropped.
     */
    private void createNewClient() {
        try {
            String url = AppConfig.SOCKET_URL + "mmk/api/websocket/" + LoginUtils.readUserInfo().getPersonphone();
            LogUtils.d(TAG, url);
            URI uri = new URI(url);
            mmkClient = new MmkClient(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接
     */
    public void connect() {
        if (!MMkSdkManager.getInstance().mIsWebSocket) {
            LogUtils.e(TAG, "该用户无需连接发送数据");
            return;
        }
        // The previous client is closed and cleared first so only one connection is kept.
        new Thread(() -> {
            if (mmkClient != null) {
                mmkClient.close();
            }
            mmkClient = null;
            createNewClient();

            try {
                if (mmkClient != null && !mmkClient.isOpen()) {
                    mmkClient.connect();
                }
                // Gives the connection time to open before the handshake, because sendMsg silently
                // drops messages while the socket isn't open.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendBleConnectStatus(true, BleUtils.getInstance().getDeviceInfo().getOriginalName());
        }).start();
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        if (!MMkSdkManager.getInstance().mIsWebSocket) {
            return;
        }
        // The handshake with state 0 goes out before the 500 ms pause and the close, so it has a
        // chance to be sent first.
        new Thread(() -> {
            if (mmkClient != null) {
                sendBleConnectStatus(false, "");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mmkClient != null) {
                    mmkClient.close();
                    mmkClient = null;
                    // Clearing the flag makes connect, disconnect and sendMsg return early until
                    // it is set again.
                    MMkSdkManager.getInstance().mIsWebSocket = false;
                }
            }
        }).start();
    }

    /**
     * 发送开始训练的信息
     *
     * @param type 类型
     * @param code 方案
     */
    public void sendStartProject(String type, String code) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "project");
        map.put("projecttypeid", type);//项目类型id
        map.put("projectcode", code);//方案id
        sendMsg(map);
    }

    /**
     * 发送数据
     *
     * @param forceData    压力值
     * @param leftAndright 左右值
     */
    public void sendData(float forceData, float leftAndright) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "sendMessage");
        // A left/right value of -1 means none: force 12.5 with 3.0 gives "12.5,3.0", and with -1
        // gives "12.5".
        map.put("data", forceData + (leftAndright == -1 ? "" : "," + leftAndright));
        sendMsg(map);
    }

    private void sendBleConnectStatus(boolean connected, String bleName) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "handshake");//模式
        map.put("bluetoothstate", connected ? "1" : "0");//状态
        // The device name is sent only on connect, while the disconnect handshake carries just the
        // state.
        if (connected) {
            map.put("bluetoothname", bleName);//名字
        }
        sendMsg(map);
    }

    private void sendMsg(Map<String, String> data) {
        if (!MMkSdkManager.getInstance().mIsWebSocket) {
            return;
        }
        String json = GsonUtils.toJson(data);
        // JSON is built on the calling thread and sent on the library's single-thread executor, so
        // messages go out in the order queued; a failure is printed and the false result is
        // ignored.
        ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    if (mmkClient != null && mmkClient.isOpen()) {
                        mmkClient.send(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {
            }
        });
    }


}
