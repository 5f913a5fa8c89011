package com.taltavel.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Retrofit客户端；文件主机的请求转到 AppConfig.BASE_URL
 */
public class RetrofitSingleton {
    private static RetrofitSingleton sInstance;
    private final OkHttpClient mClient;
    private final Retrofit mRetrofit;
    /** 回调在主线程 */
    public final Scheduler mainThread;

    private RetrofitSingleton() {
        String apiHost = HttpUrl.get(AppConfig.BASE_URL).host();
        mClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (url.host().equals(apiHost)) {
                HttpUrl server = HttpUrl.get(AppConfig.BASE_URL);
                url = url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
            }
            return chain.proceed(request.newBuilder().url(AppConfig.fileUrl(url.toString())).build());
        }).build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.BASE_URL)
                .client(mClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        Handler main = new Handler(Looper.getMainLooper());
        mainThread = Schedulers.from(main::post);
    }

    public static synchronized RetrofitSingleton getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RetrofitSingleton();
        }
        return sInstance;
    }

    public static RetrofitSingleton getInstance() {
        return getInstance(null);
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }
}
