/*
 * Shows one record fragment and reloads the mother's profile from the server each time the screen
 * comes to the foreground. onCreate drops the title bar, sets the layout and status bar colour,
 * and pushes the activity onto ActivityStack. It then creates the fragment, but adds it only on a
 * fresh start. onResume calls fetchUserInfo, whose observer copies a successful profile into
 * UserInfoManager storage, LoginManager, the static mMotherInfo field and the Application
 * singleton, or shows the server message in a toast.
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
import com.taltavel.fhr.debuger.MotherRecordFragment;
import com.taltavel.model.MotherInfo;
import com.taltavel.model.MotherResponse;
import com.taltavel.net.MineApiProvider;

import rx.Observer;

/**
 * Screen that hosts one MotherRecordFragment in R.id.real_tab_content_yb. It shares its layout ids
 * and profile refresh logic with YxzMainActivity.
 */
public class AppMontherActivity extends BaseAct {
    View mParentView;
    MotherRecordFragment motherRecordFragment;
    /**
     * Static, so the latest fetched profile can be read through the class and outlives this
     * instance; each successful fetch overwrites it.
     */
    static public  MotherInfo mMotherInfo;
    Activity mContext;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android rejects requestFeature once content has been added, so this must come before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_monther);
        mContext = this;
        mFragmentManager = getSupportFragmentManager();
        mParentView = findView(R.id.root_Layout_yb);
        ImmersionBar.with(this).statusBarColor(R.color.home_stBar).init();
        ActivityStack.getActivityStack().pushActivity(this);
        // The fragment object is built on every creation; after a restore it is built but not
        // added.
        initFragment();
        // a restored activity has its fragment back already
        if (savedInstanceState == null) {
            showFragement();
        }
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        // When a "token" extra is present, it becomes Application.mUserToken and is saved through
        // UserInfoManager against the current activity reported by MyActivityManager.
        if (extras.getString("token") != null) {
            String token = extras.getString("token");
            Log.e("TAG", "initData: token received");
            Application.mUserToken = token;
            UserInfoManager.saveToken(MyActivityManager.getInstance().getCurrentActivity(), Application.mUserToken);
        }
    }

    /**
     * The unchecked generic cast lets callers assign the result to any View subtype; a mismatched
     * type fails with ClassCastException at the assignment.
     */
    protected <T extends View> T findView(int viewId) {
        return (T) findViewById(viewId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the shared profile after the user returns from
        // other screens.
        fetchUserInfo();
    }

    private void fetchUserInfo() {
        MineApiProvider.getInstance().fetchMotherInfo(Application.userToken(), new Observer<MotherResponse>() {

            @Override
            public void onCompleted() {

            }

            // Failures are dropped, so whatever profile was stored before stays in place.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(MotherResponse motherInfo) {
                // On success, the same gravidaVo object is persisted first and then set on
                // LoginManager, this class and Application.
                if (motherInfo.isSuccess()) {
                    UserInfoManager.saveMotherInfo(
                            AppMontherActivity.this,
                            motherInfo.data.gravidaVo);
                    LoginManager.getInstance().motherInfo = motherInfo;
                    LoginManager.getInstance().mMotherInfo = motherInfo.data.gravidaVo;
                    mMotherInfo = motherInfo.data.gravidaVo;
                    Application.getInstance().mMotherInfo = motherInfo.data.gravidaVo;
                    Application.getInstance().mLoginUser = motherInfo.loginUser;
                    // mLoginUser is assigned even when loginUser is null, but mUserId changes only
                    // when a user is present, so it keeps its previous value otherwise.
                    if (motherInfo.loginUser != null) {
                        Application.mUserId = motherInfo.loginUser.id;
                    }
                } else {
                    Toast.makeText(AppMontherActivity.this, motherInfo.msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initFragment() {
        motherRecordFragment = (MotherRecordFragment)MotherRecordFragment.instantiate(mContext,
                MotherRecordFragment.class.getName(), null);
    }


    private void showFragement() {
        // The transaction is kept in a field so that setCurrentFragment can add to it before the
        // commit.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        setCurrentFragment(motherRecordFragment, R.string.tv_check);

        // commitAllowingStateLoss does not throw if state was already saved, and
        // executePendingTransactions runs the add at once, so the fragment is attached before
        // onCreate returns.
        mFragmentTransaction.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }

    private void setCurrentFragment(Fragment fragment, int tagText) {
        // The tag is the resolved R.string.tv_check text, which lets the fragment be looked up
        // later with findFragmentByTag.
        mFragmentTransaction.add(R.id.real_tab_content_yb, fragment,
                mContext.getString(tagText));
    }
}
