// Part of the replacement server (see ReplacementServer): the live-monitoring WebSocket that
// com.selviro.ysframework.other.SocketUtils sends to (ws://.../mmk/api/websocket/<phone>). It keeps,
// per phone, whether the trainer is linked, its name, the project started and the values sent.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

class LiveSocket extends WebSocketServer {
    /** By phone: {bluetoothstate, bluetoothname, projecttypeid, projectcode, values: [..]}. */
    final Map<String, JsonObject> live = new ConcurrentHashMap<>();
    final CountDownLatch started = new CountDownLatch(1);

    LiveSocket(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
    }

    private JsonObject state(WebSocket socket) {
        String path = socket.getResourceDescriptor();
        return live.computeIfAbsent(path.substring(path.lastIndexOf('/') + 1), phone -> {
            JsonObject state = new JsonObject();
            state.add("values", new com.google.gson.JsonArray());
            return state;
        });
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        state(socket);
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        JsonObject state = state(socket);
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        switch (json.get("type").getAsString()) {
            case "handshake":
                state.add("bluetoothstate", json.get("bluetoothstate"));
                state.add("bluetoothname", json.get("bluetoothname"));
                break;
            case "project":
                state.add("projecttypeid", json.get("projecttypeid"));
                state.add("projectcode", json.get("projectcode"));
                break;
            case "sendMessage":
                state.getAsJsonArray("values").add(json.get("data"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
