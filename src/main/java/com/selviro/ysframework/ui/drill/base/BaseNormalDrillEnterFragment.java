/*
 * Entry fragment base that lays out a shared page with an image strip on top and a subclass layout
 * inflated into a container below. initView reads the "type" and "code" arguments.
 * loadDrillProject then fetches the project for the logged-in user's phone and that code, keeps
 * the first result in mPdjxlProject and renders its slideshow. mIsAutoStartDrill lets startDrill
 * run once that load succeeds, and start clicks pass getDrillProjectCode as the type id to the
 * base check.
 */
package com.selviro.ysframework.ui.drill.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.http.api.LoadDrillProjectApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.AppConfig;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.ui.drill.activity.DrillEntryActivity;

import java.util.List;

/**
 *    desc   : 训练入口页：上方项目的轮播图，下方子布局；参数 type(分类)和 code(项目编码)
 */
public abstract class BaseNormalDrillEnterFragment extends BaseDrillEnterFragment<DrillEntryActivity> {
    protected String mDrillType;
    protected String mProjectCode;
    protected LoadDrillProjectApi.Bean mPdjxlProject;
    /** 项目加载完后自动开始 */
    protected boolean mIsAutoStartDrill;

    @Override
    protected int getLayoutId() {
        return R.layout.drill_enter_fragment_base;
    }

    protected abstract int getChildLayoutId();

    @Override
    protected void initView() {
        mDrillType = getString("type");
        mProjectCode = getString("code");
        FrameLayout container = findViewById(R.id.fl_drill_enter_child);
        // attachToRoot is true, so the child layout is added into fl_drill_enter_child at once.
        LayoutInflater.from(getContext()).inflate(getChildLayoutId(), container, true);
    }

    /** 加载项目，显示它的轮播图 */
    protected void loadDrillProject() {
        // No code means no request; a non-empty code must be numeric, since Long.parseLong throws
        // NumberFormatException otherwise.
        if (TextUtils.isEmpty(mProjectCode)) {
            return;
        }
        EasyHttp.post(this).api(new LoadDrillProjectApi(LoginUtils.readUserInfo().getPersonphone(), Long.parseLong(mProjectCode)))
                .request(new HttpCallback<HttpData<List<LoadDrillProjectApi.Bean>>>(this) {
                    @Override
                    public void onSucceed(HttpData<List<LoadDrillProjectApi.Bean>> result) {
                        // A null or empty list keeps the previous project and leaves the
                        // auto-start flag set.
                        if (result.getData() == null || result.getData().isEmpty()) {
                            return;
                        }
                        mPdjxlProject = result.getData().get(0);
                        showImages(mPdjxlProject.getProjectParam().slideshow);
                        if (mIsAutoStartDrill) {
                            // The flag is cleared before startDrill, so a later reload does not
                            // start the drill again.
                            mIsAutoStartDrill = false;
                            startDrill();
                        }
                    }
                });
    }

    /** 康复项目的治疗方案，由子类实现 */
    protected void loadRecoveryTreatment() {
    }

    /** 轮播图：逗号分隔的图片地址 */
    protected void showImages(String slideshow) {
        LinearLayout images = findViewById(R.id.ll_drill_images);
        // Old images are removed first, so a reload does not stack a second set.
        images.removeAllViews();
        if (TextUtils.isEmpty(slideshow)) {
            return;
        }
        for (String path : slideshow.split(",")) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            // Width 0 with weight 1 gives every image an equal share of the row.
            images.addView(image, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // Paths starting with http are used as they are; others get SERVER_URL prepended after
            // one leading slash is dropped, e.g. "/img/a.jpg" becomes SERVER_URL + "img/a.jpg".
            Glide.with(this).load(path.startsWith("http") ? path : AppConfig.SERVER_URL + path.replaceFirst("^/", "")).into(image);
        }
    }

    protected void clickStartDrill(String projectCode) {
        clickStartDrill(projectCode, getDrillProjectCode());
    }

    protected boolean checkConnectFunction() {
        return MyUtils.checkConnectFunction(getDrillProjectCode());
    }

    @Override
    public void onClick(View view) {
    }
}
