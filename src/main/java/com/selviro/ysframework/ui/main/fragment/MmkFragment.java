/*
 * Training and education tab: a set of rows, most of which open web content through
 * MyUtils.startLoadWebUrl with a title string and a code string. Only the questionnaire row opens
 * a native activity. The fragment keeps no state and loads no data of its own.
 */
package com.selviro.ysframework.ui.main.fragment;

import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.TitleBarFragment;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.ui.main.activity.HomeActivity;
import com.selviro.ysframework.ui.mmk.activity.QuestionEvaluationActivity;

/**
 *    desc   : 盆底练
 */
public final class MmkFragment extends TitleBarFragment<HomeActivity> {


    /**
     * Factory with no arguments.
     */
    public static MmkFragment newInstance() {
        return new MmkFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mmk_fragment;
    }

    @Override
    protected void initView() {
        // Each listed id has a matching branch in onClick.
        setOnClickListener(R.id.rl_mmk_pdjkfy, R.id.rl_mmk_pdjkfq, R.id.rl_mmk_video, R.id.rl_mmk_school,
                R.id.tv_use_manual, R.id.tv_common_problem,
                R.id.tv_questionnaire_evaluation, R.id.tv_how_buy);
    }

    /**
     * TitleBarFragment
     */
    @Override
    public boolean isStatusBarEnabled() {
        // Inverts the parent fragment's status-bar setting.
        return !super.isStatusBarEnabled();
    }

    /**
     *    desc   : 初始化数据
     */
    @Override
    protected void initData() {
    }

    /**
     *    desc   : 点击事件响应
     */
    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_mmk_pdjkfy) { // 盆底肌康复意义
            // The web rows differ only in the title resource and the code string passed; the
            // fragment itself is passed as the launcher.
            MyUtils.startLoadWebUrl(this, StringUtils.getString(R.string.text_pdjkfy), "26");
        } else if (view.getId() == R.id.rl_mmk_pdjkfq) { // 盆底肌康复前准备
            MyUtils.startLoadWebUrl(this, StringUtils.getString(R.string.text_pdjkfq), "27");
        } else if (view.getId() == R.id.rl_mmk_video) { // 盆底练视频
            MyUtils.startLoadWebUrl(this, StringUtils.getString(R.string.text_mmk_video), "24");
        } else if (view.getId() == R.id.rl_mmk_school) { // 健康学堂
            MyUtils.startLoadWebUrl(this, StringUtils.getString(R.string.text_mmk_school), "25");
        } else if (view.getId() == R.id.tv_use_manual) { // 使用说明
            MyUtils.startLoadWebUrl(this, StringUtils.getString(R.string.use_manual), "21");
        } else if (view.getId() == R.id.tv_common_problem) {  // 常见问题
            MyUtils.startLoadWebUrl(this, StringUtils.getString(R.string.common_problem), "23");
        } else if (view.getId() == R.id.tv_questionnaire_evaluation) {  // 问卷评估
            // The only row that opens a native screen instead of web content.
            startActivity(QuestionEvaluationActivity.class);
        } else if (view.getId() == R.id.tv_how_buy) { // 如何购买
            MyUtils.startLoadWebUrl(this, StringUtils.getString(R.string.how_buy), "22");
        }
    }

}
