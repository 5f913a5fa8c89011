/*
 * Application subclass that, at process start, sets up helper singletons, the network client and a
 * local database. It also holds process-wide static state: the context, the instance, the user
 * token and the user id. A lifecycle callback records each resumed activity in MyActivityManager,
 * which appContext falls back on and the plugin code uses to start screens. userToken lazily loads
 * the token from storage and writes it back, and initUserInfo uses it to fetch the mother's
 * profile into LoginManager and this instance.
 */
package com.elnovo.jjs.elnovo;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.elnovo.jjs.elnovo.utils.FileUtilWithQ;
import com.elnovo.jjs.elnovo.utils.UserInfoSpUtils;
import com.elnovo.jjs.elnovo.utils.YxzAppManager;
import com.taltavel.app.model.LoginManager;
import com.taltavel.checkutils.UserInfoManager;
import com.taltavel.greendao.DaoMaster;
import com.taltavel.greendao.DaoSession;
import com.taltavel.model.BaseResponse;
import com.taltavel.model.MotherInfo;
import com.taltavel.model.MotherResponse;
import com.taltavel.model.RemoteRecord;
import com.taltavel.model.UserInfo;
import com.taltavel.net.MineApiProvider;
import com.taltavel.net.RetrofitSingleton;

import io.dcloud.application.DCloudApplication;

import rx.Observer;

public class Application extends DCloudApplication {
    protected DaoMaster.DevOpenHelper mHelper;
    protected SQLiteDatabase db;
    protected DaoMaster mDaoMaster;
    protected DaoSession mDaoSession;
    public static Context mContext;
    public static Application mApp;

    public static Application getInstance() {
        return mApp;
    }

    /**
     * Returns the application context once onCreate has set it; before that it falls back to the
     * last activity MyActivityManager recorded as resumed.
     */
    public static Context appContext() {
        if(mContext == null){
            mContext = MyActivityManager.getInstance().getCurrentActivity();
        }
        return mContext;
    }


    public static String mUserToken = "";
    public static String mUserId="";
    public MotherInfo mMotherInfo;
    public UserInfo mLoginUser;
    public RemoteRecord mRemoteRecord;

    /**
     * Reloads from storage only when the cached token is null or empty, then writes any non-null
     * value back, so a token assigned directly to mUserToken is also persisted here.
     */
    public static String userToken() {
        if(mUserToken == null || mUserToken.length() == 0){
            mUserToken = UserInfoManager.getToken(getContext());
        }
        // 存储一下token
        if(mUserToken != null){
            UserInfoManager.saveToken(getContext(),mUserToken);
        }
        return mUserToken;
    }
    public static Context getContext(){
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtilWithQ.init(this);
        // Until these two assignments run, getContext and getInstance return null.
        mContext = getApplicationContext();
        mApp = this;
        YxzAppManager.getInstance().init(this);
        // Retrofit Init
        RetrofitSingleton.getInstance(this);

        setupDatabase();
        UserInfoSpUtils.getInstance().initUserInfoSpUtils(this);

        // Only onActivityResumed does work: it records the resumed activity, keeping
        // MyActivityManager pointed at the foreground screen.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Opens the writable database named notes-db and builds one DaoSession from it; getDaoSession
     * and getDataBase return null until onCreate has called this.
     */
    protected void setupDatabase() {
        mHelper = new DaoMaster.DevOpenHelper(this, "notes-db", null);
        db = mHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
    public SQLiteDatabase getDataBase() {
        return db;
    }

    public static void initUserInfo(){
        // Errors are ignored and unsuccessful responses change nothing, so earlier profile values
        // stay in place.
        MineApiProvider.getInstance().fetchMotherInfo(userToken(), new Observer<MotherResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(MotherResponse motherInfo) {
                if (motherInfo.isSuccess()) {
                    LoginManager.getInstance().motherInfo = motherInfo;
                    LoginManager.getInstance().mMotherInfo = motherInfo.data.gravidaVo;
                    getInstance().mMotherInfo = motherInfo.data.gravidaVo;
                    getInstance().mLoginUser = motherInfo.loginUser;
                    // 保存用户Id
                    if(motherInfo.loginUser != null){
                        mUserId = motherInfo.loginUser.id;
                        LoginManager.getInstance().mLoginUser = motherInfo.loginUser;
                    }
                }
            }
        });
    }

    private void uploadLog(String log){
        // Skips the upload when no token is available; the response and any exception thrown while
        // starting the request are discarded.
        if (userToken() == null){
            return;
        }
        try {
            MineApiProvider.getInstance().upLoadLog(log, new Observer<BaseResponse>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(BaseResponse baseResponse) {

                }
            });
        }catch (Exception e){

        }

    }

}
