/*
 * Singleton that streams a URL to saveDir/fileName on the shared OkHttp client and reports
 * progress, success and failure through a main-thread Handler. enqueue runs the request
 * asynchronously. On the callback thread the body is copied in 8 KB chunks, a percentage is posted
 * after each chunk, and any IOException deletes the partial file before failure is reported.
 */
package com.taltavel.checkutils;

import android.os.Handler;
import android.os.Looper;

import com.taltavel.net.RetrofitSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件，回调在主线程
 */
public class DownloadUtil {
    private static final DownloadUtil sInstance = new DownloadUtil();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }

    public static DownloadUtil get() {
        return sInstance;
    }

    public void download(String url, String saveDir, String fileName, OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        RetrofitSingleton.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mMain.post(() -> listener.onDownloadFailed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(saveDir, fileName);
                // try-with-resources closes the body stream on every path, including the status
                // check that throws just below.
                try (InputStream in = response.body().byteStream()) {
                    // A non-success status becomes an IOException, so it takes the same
                    // delete-then-fail path and nothing is written.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    file.getParentFile().mkdirs();
                    // When the length is unknown this is -1, and progress then stays 0 until
                    // success.
                    long total = response.body().contentLength();
                    long done = 0;
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Long arithmetic keeps done * 100 from overflowing: 16384 of 65536
                            // bytes gives 25.
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            mMain.post(() -> listener.onDownloading(progress));
                        }
                    }
                    // Posted only after out has been closed, so the listener receives the complete
                    // file.
                    mMain.post(() -> listener.onDownloadSuccess(file));
                } catch (IOException e) {
                    // Removes whatever part was written, then reports the same exception.
                    file.delete();
                    mMain.post(() -> listener.onDownloadFailed(e));
                }
            }
        });
    }
}
