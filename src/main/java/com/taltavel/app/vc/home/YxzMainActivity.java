/*
 * Hosts a YxzBlueListFragmet in R.id.real_tab_content_yb of the R.layout.app_home layout and
 * refreshes the mother's profile whenever the screen resumes. onCreate requests a title-less
 * window before content is set, applies the status bar colour and registers with ActivityStack. It
 * instantiates the fragment and commits it only when there is no saved state. fetchUserInfo's
 * observer spreads a successful profile across persistent storage, LoginManager, a static field
 * and Application, and shows a toast on failure.
 */
package com.taltavel.app.vc.home;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.MyActivityManager;
import com.dasiku.yibeinuo.R;
import com.gyf.immersionbar.ImmersionBar;
import com.taltavel.app.model.LoginManager;
import com.taltavel.checkutils.ActivityStack;
import com.taltavel.checkutils.UserInfoManager;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.model.MotherInfo;
import com.taltavel.model.MotherResponse;
import com.taltavel.net.MineApiProvider;

import rx.Observer;

public class YxzMainActivity extends BaseAct {
    View mParentView;
    YxzBlueListFragmet yxzBlueListFragmet;
    /**
     * This static field belongs to this class alone and is separate from the one in
     * AppMontherActivity; each successful fetch replaces it.
     */
    static public  MotherInfo mMotherInfo;
    Activity mContext;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView, because Android throws once content exists.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_home);
        mContext = this;
        mFragmentManager = getSupportFragmentManager();
        mParentView = findView(R.id.root_Layout_yb);
        ImmersionBar.with(this).statusBarColor(R.color.home_stBar).init();
        ActivityStack.getActivityStack().pushActivity(this);
        // A new fragment object is created even on restore, but the later check keeps it from
        // being added twice.
        initFragment();
        // a restored activity has its fragment back already
        if (savedInstanceState == null) {
            showFragement();
        }
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        // Copies an incoming "token" extra into Application.mUserToken and persists it via
        // UserInfoManager against MyActivityManager's current activity.
        if (extras.getString("token") != null) {
            String token = extras.getString("token");
            Log.e("TAG", "initData: token received");
            Application.mUserToken = token;
            UserInfoManager.saveToken(MyActivityManager.getInstance().getCurrentActivity(), Application.mUserToken);
        }
    }

    /**
     * The result is cast to the caller's expected View type; a mismatch surfaces as
     * ClassCastException where the result is assigned.
     */
    protected <T extends View> T findView(int viewId) {
        return (T) findViewById(viewId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, not only on creation, so the profile is reloaded
        // after other screens change it.
        fetchUserInfo();
    }

    private void fetchUserInfo() {
        MineApiProvider.getInstance().fetchMotherInfo(Application.userToken(), new Observer<MotherResponse>() {

            @Override
            public void onCompleted() {

            }

            // Errors change nothing, so the previous profile remains.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(MotherResponse motherInfo) {
                // A successful response is persisted and then referenced from LoginManager, this
                // class's static field and Application; all of them share one gravidaVo instance.
                if (motherInfo.isSuccess()) {
                    UserInfoManager.saveMotherInfo(
                            YxzMainActivity.this,
                            motherInfo.data.gravidaVo);
                    LoginManager.getInstance().motherInfo = motherInfo;
                    LoginManager.getInstance().mMotherInfo = motherInfo.data.gravidaVo;
                    mMotherInfo = motherInfo.data.gravidaVo;
                    Application.getInstance().mMotherInfo = motherInfo.data.gravidaVo;
                    Application.getInstance().mLoginUser = motherInfo.loginUser;
                    // mUserId is only overwritten when loginUser exists, although mLoginUser takes
                    // the null.
                    if (motherInfo.loginUser != null) {
                        Application.mUserId = motherInfo.loginUser.id;
                    }
                } else {
                    // A failed response shows the server's msg as a short toast and leaves the
                    // stored profile unchanged.
                    Toast.makeText(YxzMainActivity.this, motherInfo.msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initFragment() {
        // The fragment is created by class name with a null arguments bundle.
        yxzBlueListFragmet = (YxzBlueListFragmet)YxzBlueListFragmet.instantiate(mContext,
                YxzBlueListFragmet.class.getName(), null);
    }


    private void showFragement() {
        mFragmentTransaction = mFragmentManager.beginTransaction();
        setCurrentFragment(yxzBlueListFragmet, R.string.tv_check);

        // Allowing state loss avoids an IllegalStateException after onSaveInstanceState, and the
        // immediate execution attaches the fragment synchronously.
        mFragmentTransaction.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }

    private void setCurrentFragment(Fragment fragment, int tagText) {
        // The fragment is tagged with the R.string.tv_check text so it can be found by tag.
        mFragmentTransaction.add(R.id.real_tab_content_yb, fragment,
                mContext.getString(tagText));
    }
}
