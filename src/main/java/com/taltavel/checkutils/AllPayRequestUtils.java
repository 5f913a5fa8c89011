/*
 * Lazy singleton with a single stored callback. alipay only logs the order and then reports an
 * unpaid result to that callback on the main thread.
 */
package com.taltavel.checkutils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 支付宝支付。支付服务无法接入：代替的支付总是回答未支付
 */
public class AllPayRequestUtils {
    private static AllPayRequestUtils sInstance;
    private PayResultCallback mCallback;

    public interface PayResultCallback {
        void onPay(boolean success);
    }

    /**
     * The context argument is unused. synchronized stops two simultaneous first calls from
     * creating two instances.
     */
    public static synchronized AllPayRequestUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AllPayRequestUtils();
        }
        return sInstance;
    }

    public void setCallback(PayResultCallback callback) {
        mCallback = callback;
    }

    public void alipay(Activity activity, String orderInfo) {
        Log.i("AllPayRequestUtils", "pay " + orderInfo + ": no payment service, unpaid");
        // Posting delivers the result after alipay has already returned. mCallback is read only
        // when the post runs, so a callback set or cleared in between is the one that counts.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallback != null) {
                mCallback.onPay(false);
            }
        });
    }
}
