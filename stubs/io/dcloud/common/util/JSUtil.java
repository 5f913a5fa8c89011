// Stand-in for the uni-app (DCloud) SDK's JSUtil: hands a plug-in's answer to the page that called it.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 9;

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        if (webview != null) {
            webview.onCallback(callbackId, message, status, keepCallback);
        }
    }
}
