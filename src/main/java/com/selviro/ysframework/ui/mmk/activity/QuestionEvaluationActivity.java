/*
 * Loads a list of questions from the server, builds one numbered title and one radio group per
 * question at runtime, and submits the chosen answers. initData fills two parallel lists,
 * mQuestions and mGroups, in the same order, and onClick walks them by index, so both must always
 * be appended together. Each question's options come from its parameter string split on the |
 * character, with one radio button per piece. Submission stops at the first unanswered question;
 * otherwise answers keyed by question code are serialized to JSON and posted with the device
 * parameter and the logged-in user's details, and the screen then closes.
 */
package com.selviro.ysframework.ui.mmk.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.bean.UserInfoBean;
import com.selviro.ysframework.http.api.LoadKnowledgeApi;
import com.selviro.ysframework.http.api.SaveQuestionDetailsApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.UserSPUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *    desc   : 问卷评估：问题(知识类型 41，选项在参数里以 | 分隔)逐题单选后提交
 */
public final class QuestionEvaluationActivity extends AppActivity {
    /**
     * Sent as a string when loading and parsed with Long.parseLong when saving, so it must stay a
     * plain decimal number.
     */
    private static final String QUESTION_TYPE = "41";
    /**
     * Parallel to mGroups: index i in both lists describes the same question.
     */
    private final List<LoadKnowledgeApi.Bean> mQuestions = new ArrayList<>();
    private final List<RadioGroup> mGroups = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.question_evaluation_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.questionnaire_evaluation);
        setOnClickListener(R.id.btn_question_commit);
    }

    @Override
    protected void initData() {
        EasyHttp.post(this).api(new LoadKnowledgeApi(QUESTION_TYPE)).request(new HttpCallback<HttpData<List<LoadKnowledgeApi.Bean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<LoadKnowledgeApi.Bean>> result) {
                LinearLayout list = findViewById(R.id.ll_questions);
                for (LoadKnowledgeApi.Bean question : result.getData()) {
                    TextView title = new TextView(getContext());
                    // The number is taken before the question is appended, so the first question
                    // shows "1. ", the second "2. ", and so on.
                    title.setText((mQuestions.size() + 1) + ". " + question.getTbaknowledgeDesc());
                    title.setPadding(0, 24, 0, 8);
                    list.addView(title);
                    RadioGroup group = new RadioGroup(getContext());
                    // split takes a regex, so the bar is escaped; "A|B|C" gives three buttons, and
                    // an empty parameter string gives one button with empty text.
                    for (String option : question.getTbaknowledgeParam().split("\\|")) {
                        RadioButton button = new RadioButton(getContext());
                        button.setText(option);
                        group.addView(button);
                    }
                    list.addView(group);
                    mQuestions.add(question);
                    mGroups.add(group);
                }
            }
        });
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        Map<String, String> answers = new LinkedHashMap<>();
        for (int i = 0; i < mQuestions.size(); i++) {
            RadioGroup group = mGroups.get(i);
            // getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById(-1)
            // returns null, so null here means unanswered.
            View checked = group.findViewById(group.getCheckedRadioButtonId());
            if (checked == null) {
                // i + 1 matches the number shown in the question's title.
                toast(getString(R.string.question_unanswered_d, i + 1));
                return;
            }
            // The LinkedHashMap keeps answers in question order in the JSON; a repeated question
            // code overwrites the earlier answer.
            answers.put(String.valueOf(mQuestions.get(i).getTbaknowledgeCode()), ((RadioButton) checked).getText().toString());
        }
        UserInfoBean user = LoginUtils.readUserInfo();
        EasyHttp.post(this).api(new SaveQuestionDetailsApi(UserSPUtils.getDeviceParam(), GsonUtils.toJson(answers), user.getDocmentidx(),
                user.getPersonphone(), Long.parseLong(QUESTION_TYPE))).request(new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                toast(R.string.question_commit_ok);
                finish();
            }
        });
    }
}
