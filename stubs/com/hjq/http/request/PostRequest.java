// Stand-in for the EasyHttp library (com.hjq.http): a POST of the request object's fields as JSON to
// the server's base URL + getApi(), answered on the main thread while the owner is alive.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.OnHttpListener;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final LifecycleOwner mOwner;
    private IRequestApi mApi;

    public PostRequest(LifecycleOwner owner) {
        mOwner = owner;
    }

    public PostRequest api(IRequestApi api) {
        mApi = api;
        return this;
    }

    private boolean alive() {
        return mOwner == null || mOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }

    private void deliver(Runnable runnable) {
        MAIN.post(() -> {
            if (alive()) {
                runnable.run();
            }
        });
    }

    /** The answer is parsed into the type argument of the listener's class. */
    public <T> void request(OnHttpListener<T> listener) {
        Type type = Object.class;
        for (Class<?> c = listener.getClass(); c != null && type == Object.class; c = c.getSuperclass()) {
            if (c.getGenericSuperclass() instanceof ParameterizedType) {
                type = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
            }
        }
        request(listener, type);
    }

    public <T> void request(OnHttpListener<T> listener, Type resultType) {
        Request.Builder builder = new Request.Builder().url(EasyHttp.server() + mApi.getApi().trim())
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(mApi)));
        EasyHttp.headers().forEach(builder::header);
        Call call = EasyHttp.client().newCall(builder.build());
        deliver(() -> listener.onStart(call));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(() -> {
                    listener.onFail(e);
                    listener.onEnd(c);
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                Object result;
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // Unlike EasyHttp, whose handler gets the whole response and judges the
                        // status itself, this stub fails any answer outside 200–299 here, using
                        // the body or, when that is empty, the status message, and hands the
                        // handler only the body text.
                        throw new IOException(body.isEmpty() ? response.message() : body);
                    }
                    result = EasyHttp.handler().requestSucceed(body, resultType);
                } catch (Exception e) {
                    onFailure(c, e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e));
                    return;
                }
                deliver(() -> {
                    @SuppressWarnings("unchecked") T t = (T) result;
                    listener.onSucceed(t);
                    listener.onEnd(c);
                });
            }
        });
    }
}
