// Stand-in for the uni-app (DCloud) SDK's web view handle: the host page that called a plug-in
// gets the plug-in's answers through it.
package io.dcloud.common.DHInterface;

public interface IWebview {
    void onCallback(String callbackId, String message, int status, boolean keepCallback);
}
