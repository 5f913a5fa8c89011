package com.taltavel.net;

import android.os.Handler;
import android.os.Looper;

import com.elnovo.jjs.elnovo.Application;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件存储：先取上传凭证，再按对象名上传文件
 */
public class OssService {
    private static final OssService sInstance = new OssService();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mUploadToken;

    public interface OSSCallback {
        void onSuccess();

        void onFail(String errorMessage);
    }

    public static OssService getInstance() {
        return sInstance;
    }

    public void initOSSToken(OSSCallback callback) {
        Request request = new Request.Builder().url(AppConfig.BASE_URL + "fhr/oss/token")
                .header("token", Application.userToken()).build();
        call(request, callback, body -> {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            if (json.get("code").getAsInt() != 200) {
                return json.get("msg").getAsString();
            }
            mUploadToken = json.getAsJsonObject("data").get("uploadToken").getAsString();
            return null;
        });
    }

    public void uploadFile(String objectKey, String localPath, OSSCallback callback) {
        File file = new File(localPath);
        if (!file.exists()) {
            mMain.post(() -> callback.onFail("文件不存在:" + localPath));
            return;
        }
        Request request = new Request.Builder().url(AppConfig.BASE_URL + "oss/" + objectKey)
                .header("uploadToken", mUploadToken == null ? "" : mUploadToken)
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        call(request, callback, body -> {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            return json.get("code").getAsInt() == 200 ? null : json.get("msg").getAsString();
        });
    }

    private interface Reply {
        /** 返回错误信息，成功时返回 null */
        String read(String body);
    }

    private void call(Request request, OSSCallback callback, Reply reply) {
        RetrofitSingleton.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mMain.post(() -> callback.onFail(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String error;
                try {
                    error = reply.read(response.body().string());
                } catch (RuntimeException e) {
                    error = "HTTP " + response.code();
                }
                String fError = error;
                mMain.post(() -> {
                    if (fError == null) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(fError);
                    }
                });
            }
        });
    }
}
