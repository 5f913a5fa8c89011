/*
 * Shows an update prompt and, on confirm, downloads the file at mDownloadUrl into the app's
 * external cache before handing it to a listener. The HTTP call runs on OkHttp's threads through
 * the EasyHttp client, so every change to the dialog or the download flag is posted to the
 * main-thread Handler. mDownloading blocks a second download while one is running. Failure clears
 * it and relabels confirm as retry; success dismisses the dialog and passes the file on. DFU mode
 * only changes the saved file name; nothing here installs the file.
 */
package com.selviro.ysframework.ui.common.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hjq.http.EasyHttp;
import com.hjq.toast.ToastUtils;
import com.selviro.ysframework.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 *    desc   : 固件更新：版本、更新内容，下载文件后交给监听(DFU 模式不安装)
 */
public final class UpdateDialog {

    public interface OnUpdateDownloadListener {
        void onDownloadStart();

        void onDownloadComplete(File file);
    }

    public static final class Builder extends CommonDialog.Builder<Builder> {
        /**
         * Main-looper handler used to move callback work off the network thread.
         */
        private final Handler mMain = new Handler(Looper.getMainLooper());
        private final TextView mName;
        private final TextView mLog;
        private String mDownloadUrl;
        private boolean mDfuMode;
        private OnUpdateDownloadListener mListener;
        private boolean mDownloading;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.update_dialog);
            setTitle(R.string.update_title);
            setConfirm(R.string.update_now);
            // Auto dismiss is off so that tapping confirm keeps the dialog open while the download
            // runs; every dismissal here is explicit.
            setAutoDismiss(false);
            mName = findViewById(R.id.tv_update_name);
            mLog = findViewById(R.id.tv_update_content);
        }

        public Builder setVersionName(String name) {
            mName.setText(name);
            return this;
        }

        public Builder setUpdateLog(String log) {
            mLog.setText(log);
            return this;
        }

        public Builder setForceUpdate(boolean force) {
            // A forced update replaces the localized cancel label and makes the dialog not
            // cancelable.
            setCancel(force ? "" : getString(R.string.cancel));
            setCancelable(!force);
            return this;
        }

        public Builder setDfuMode(boolean dfuMode) {
            mDfuMode = dfuMode;
            return this;
        }

        public Builder setDownloadUrl(String url) {
            mDownloadUrl = url;
            return this;
        }

        public Builder setOnUpdateDownloadListener(OnUpdateDownloadListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View view) {
            // Any button other than confirm just closes the dialog.
            if (view.getId() != R.id.tv_ui_confirm) {
                dismiss();
                return;
            }
            // Repeated taps during a download are ignored; the flag is reset only on failure,
            // because success dismisses the dialog.
            if (mDownloading) {
                return;
            }
            mDownloading = true;
            setConfirm(R.string.update_downloading);
            if (mListener != null) {
                mListener.onDownloadStart();
            }
            // Fixed name per mode, so each download overwrites the previous file of the same kind.
            File file = new File(getContext().getExternalCacheDir(), mDfuMode ? "firmware.zip" : "update.apk");
            EasyHttp.client().newCall(new Request.Builder().url(mDownloadUrl).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMain.post(() -> {
                        mDownloading = false;
                        setConfirm(R.string.update_retry);
                        ToastUtils.show(R.string.update_fail);
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx status takes the same retry path as a network error, with the
                    // status code in the message.
                    if (!response.isSuccessful()) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream;
                        // try-with-resources closes both streams.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    mMain.post(() -> {
                        dismiss();
                        if (mListener != null) {
                            mListener.onDownloadComplete(file);
                        }
                    });
                }
            });
        }
    }
}
