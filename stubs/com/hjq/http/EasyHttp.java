// Stand-in for the EasyHttp library (com.hjq.http, served only on JitPack): configured once with the
// OkHttp client, the server's base URL, common headers and the app's answer handler.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.request.PostRequest;

import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

public final class EasyHttp {
    private static OkHttpClient sClient = new OkHttpClient();
    private static Supplier<String> sServer = () -> "";
    private static Supplier<Map<String, String>> sHeaders = Collections::emptyMap;
    private static IRequestHandler sHandler;

    private EasyHttp() {
    }

    public static void init(OkHttpClient client, Supplier<String> server, Supplier<Map<String, String>> headers, IRequestHandler handler) {
        sClient = client;
        sServer = server;
        sHeaders = headers;
        sHandler = handler;
    }

    public static PostRequest post(LifecycleOwner owner) {
        return new PostRequest(owner);
    }

    public static OkHttpClient client() {
        return sClient;
    }

    public static String server() {
        return sServer.get();
    }

    public static Map<String, String> headers() {
        return sHeaders.get();
    }

    public static IRequestHandler handler() {
        return sHandler;
    }
}
