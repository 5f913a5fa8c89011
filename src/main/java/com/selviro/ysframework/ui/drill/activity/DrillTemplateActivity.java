/*
 * Form for a new training template. start passes the training type and mode id as extras. The save
 * button reads the fields, checks them and posts a SaveDrillProjectApi request whose parameter
 * list is a JSON array holding one ProjectParamBean. On success it toasts and closes.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.bean.ProjectParamBean;
import com.selviro.ysframework.http.api.SaveDrillProjectApi;
import com.selviro.ysframework.http.model.HttpData;

import java.util.Collections;

/**
 *    desc   : 新建训练模板：名称、收缩秒数、放松秒数、收缩强度(平均压力的百分比)、次数
 */
public final class DrillTemplateActivity extends AppActivity {

    public static void start(Context context, String drillType, int modeId) {
        context.startActivity(new Intent(context, DrillTemplateActivity.class).putExtra("type", drillType).putExtra("mode", modeId));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drill_template_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.add_template);
        // Save is the only registered click target, so onClick does not check the view id.
        setOnClickListener(R.id.btn_template_save);
    }

    @Override
    protected void initData() {
    }

    /**
     * Reads an EditText as an int after trimming. A blank field yields 0, which the checks below
     * reject for every field except percent.
     */
    private int number(int id) {
        String text = ((EditText) findViewById(id)).getText().toString().trim();
        return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        String name = ((EditText) findViewById(R.id.et_template_name)).getText().toString().trim();
        // The mode id goes both into the bean and, as text, into the request.
        ProjectParamBean param = new ProjectParamBean(getInt("mode"), 0);
        param.shrinkTime = number(R.id.et_template_shrink);
        param.relaxTime = number(R.id.et_template_relax);
        param.percent = number(R.id.et_template_percent);
        param.count = number(R.id.et_template_count);
        // Name, shrink, relax and count must be non-empty or positive. For example, shrink 5,
        // relax 5 and count 0 shows the hint and sends nothing.
        if (TextUtils.isEmpty(name) || param.shrinkTime <= 0 || param.relaxTime <= 0 || param.count <= 0) {
            toast(R.string.template_input_hint);
            return;
        }
        EasyHttp.post(this).api(new SaveDrillProjectApi(0, name, getString("type"), true, String.valueOf(getInt("mode")),
                GsonUtils.toJson(Collections.singletonList(param)))).request(new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                toast(R.string.save_ok);
                finish();
            }
        });
    }
}
