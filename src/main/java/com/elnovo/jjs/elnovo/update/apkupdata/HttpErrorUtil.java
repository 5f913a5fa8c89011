/*
 * Sorts an error object passed in as a plain Object. A String is taken as the message. A Retrofit
 * HttpException is split by status code into authorisation, not-found, timeout and server groups.
 * Gson JsonParseException, org.json JSONException and android.net ParseException share one
 * parse-failure branch, and UnknownHostException, which a failed DNS lookup raises, has its own. A
 * null argument is ignored.
 */
package com.elnovo.jjs.elnovo.update.apkupdata;

import android.content.Context;
import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

public class HttpErrorUtil {
    //未授权的请求
    private static final int UNAUTHORIZED = 401;
    //禁止访问
    private static final int FORBIDDEN = 403;

    //资源未找到
    private static final int NOT_FOUND = 404;

    //请求超时
    private static final int REQUEST_TIMEOUT = 408;

    //内部服务器错误
    private static final int INTERNAL_SERVER_ERROR = 500;

    //错误网关
    private static final int BAD_GATEWAY = 502;

    //服务器暂不可用
    private static final int SERVICE_UNAVAILABLE = 503;

    //网关超时
    private static final int GATEWAY_TIMEOUT = 504;

    /**
     * Package-visible so other classes in this package can use the same generic network-error
     * text.
     */
    static final String ERROR_MSG = "网络异常，请重试";

    public static void error(Context context, Object obj) {
        if (obj != null) {
            String msg;
            if (obj instanceof String) {
                msg = (String) obj;
            } else if (obj instanceof HttpException) {
                HttpException httpException = (HttpException) obj;
                // Status codes not listed below fall to the default branch alongside 500, 502 and
                // 503.
                switch (httpException.code()) {
                    // 401 and 403 share one branch.
                    case UNAUTHORIZED:
                    case FORBIDDEN:
                        break;
                    case NOT_FOUND:
                        break;
                    // Timeouts reported by the server (408) and by a gateway (504) are grouped
                    // together.
                    case REQUEST_TIMEOUT:
                    case GATEWAY_TIMEOUT:
                        break;
                    case INTERNAL_SERVER_ERROR:
                    case BAD_GATEWAY:
                    case SERVICE_UNAVAILABLE:
                    default:
                        break;
                }
            } else if (obj instanceof JsonParseException || obj instanceof JSONException
                    || obj instanceof ParseException) {

            } else if (obj instanceof UnknownHostException) {
            }
        }
    }

}
