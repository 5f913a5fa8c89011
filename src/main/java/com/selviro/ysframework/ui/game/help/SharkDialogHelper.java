/*
 * Per-activity singleton that keeps at most one prompt on screen: show dismisses the current
 * dialog before it shows the next. The inflate hint is special. While it is showing, show only
 * remembers the newest requested dialog in mWaiting, and the hint's dismiss listener shows that
 * dialog afterwards. Subclasses restyle every prompt by overriding the tips and level factories,
 * and showCup fetches the ranking over HTTP and shows it through the same show path.
 */
package com.selviro.ysframework.ui.game.help;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.http.api.LoadGameRecordApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.AppSPUtils;
import com.selviro.ysframework.ui.game.bean.SettingBean;
import com.selviro.ysframework.ui.game.dialog.LevelDialog;
import com.selviro.ysframework.ui.game.dialog.NormalTipsDialog;
import com.selviro.ysframework.ui.game.dialog.SettingDialog;

import java.util.List;

/**
 *    desc   : 鲨鱼游戏的各个提示框，同一时间只显示一个；请先充气的提示一直显示到
 *             用户关掉，其间要显示的提示框等它关掉再显示
 */
public class SharkDialogHelper {
    private static SharkDialogHelper sInstance;
    /**
     * The activity the dialogs belong to; getInstance compares it to decide whether to reuse the
     * helper.
     */
    protected final Activity mActivity;
    /**
     * mDialog is the dialog show last took over, mHint the inflate hint while it is up, and
     * mWaiting the one held back behind it.
     */
    private Dialog mDialog;
    private Dialog mHint;
    private Dialog mWaiting;

    protected SharkDialogHelper(Activity activity) {
        mActivity = activity;
    }

    public static SharkDialogHelper getInstance(Activity activity) {
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new SharkDialogHelper(activity);
        }
        return sInstance;
    }

    /** 成绩的评价：150 分以上优秀，90 分以上良好，30 分以上及格 */
    public static int getGrade(int score) {
        // Bounds are inclusive: 150 gives excellent, 149 down to 90 gives good, 30 gives pass, and
        // 29 or less, negatives included, gives come on.
        if (score >= 150) {
            return R.string.game_grade_excellent;
        } else if (score >= 90) {
            return R.string.game_grade_good;
        } else if (score >= 30) {
            return R.string.game_grade_pass;
        }
        return R.string.game_grade_come_on;
    }

    protected NormalTipsDialog tips(int text) {
        return new NormalTipsDialog.Builder(mActivity).setText(mActivity.getString(text)).build();
    }

    protected LevelDialog level(int gameType, LevelDialog.ILevelDialogClickListener listener) {
        return new LevelDialog(mActivity, gameType, listener);
    }

    protected void show(Dialog dialog) {
        if (mHint != null && mHint.isShowing()) {
            // Only the latest request is kept; an earlier waiting dialog is dropped.
            mWaiting = dialog;
            return;
        }
        dismissDialog();
        mDialog = dialog;
        // A finishing activity gets no new window, but the dialog is still recorded as current.
        if (!mActivity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        // Also forgets any dialog waiting behind the hint.
        mWaiting = null;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    public void dropInstance() {
        sInstance = null;
    }

    /** 请先充气 */
    public void showInflate() {
        NormalTipsDialog hint = tips(R.string.game_please_inflate).setButton(R.string.ok, (v, d) -> d.dismiss());
        // mWaiting is read before mHint is cleared, and show runs only after that, so the held
        // dialog passes the hint check and is shown.
        hint.setOnDismissListener(d -> {
            Dialog waiting = mWaiting;
            mHint = null;
            if (waiting != null) {
                show(waiting);
            }
        });
        // show is called before mHint is assigned, so the new hint is not held back by its own
        // hint check.
        show(hint);
        mHint = hint;
    }

    public void trainPause(NormalTipsDialog.INormaiDialog listener) {
        show(tips(R.string.game_pause).setButtons(R.string.game_continue, R.string.game_end, listener));
    }

    public void isStopTrain(NormalTipsDialog.INormaiDialog listener) {
        show(tips(R.string.game_stop_confirm).setButtons(R.string.cancel, R.string.game_end, listener));
    }

    public void startTrain(NormalTipsDialog.CancelClick listener) {
        show(tips(R.string.game_start_hint).setButton(R.string.game_start, listener));
    }

    public void blowing(NormalTipsDialog.INormaiDialog listener) {
        show(tips(R.string.game_air_leak).setButtons(R.string.game_reinflate, R.string.game_end, listener));
    }

    public void pressureError(NormalTipsDialog.INormaiDialog listener) {
        show(tips(R.string.game_pressure_error).setButtons(R.string.game_reinflate, R.string.game_end, listener));
    }

    public void showLevel(int gameType, LevelDialog.ILevelDialogClickListener listener) {
        show(level(gameType, listener));
    }

    public void showSetting(int gameType, SettingDialog.ISharkSetting listener) {
        SettingBean setting = AppSPUtils.readGameSetting(true);
        // With nothing saved, all three switches start on.
        show(new SettingDialog(mActivity, setting == null ? new SettingBean(true, true, true) : setting, listener));
    }

    /** 成绩：本局分数、最好成绩、是否新纪录和评价；isClose 时关闭后退出游戏 */
    public void showGrade(int score, int bestScore, boolean isNewRecord, boolean isClose) {
        // The best value shown is the larger of score and bestScore, e.g. score 120 with bestScore
        // 100 shows 120; the new-record line depends only on isNewRecord.
        String text = mActivity.getString(R.string.game_grade_s, score, Math.max(score, bestScore), mActivity.getString(getGrade(score)))
                + (isNewRecord ? "\n" + mActivity.getString(R.string.game_new_record) : "");
        NormalTipsDialog dialog = new NormalTipsDialog.Builder(mActivity).setText(text).build();
        dialog.setButton(R.string.ok, (v, d) -> {
            d.dismiss();
            // With isClose the OK tap also finishes the activity after dismissing.
            if (isClose) {
                mActivity.finish();
            }
        });
        show(dialog);
    }

    /** 排行榜 */
    public void showCup(int gameType) {
        EasyHttp.post(MMkSdkManager.getInstance()).api(new LoadGameRecordApi(gameType, true))
                .request(new HttpCallback<HttpData<List<LoadGameRecordApi.Bean>>>(null) {
                    @Override
                    public void onSucceed(HttpData<List<LoadGameRecordApi.Bean>> result) {
                        // Builds a title line, then one line per entry such as "1. nick  120";
                        // trim drops the final newline.
                        StringBuilder text = new StringBuilder(mActivity.getString(R.string.game_rank)).append('\n');
                        List<LoadGameRecordApi.Bean> list = result.getData();
                        for (int i = 0; i < list.size(); i++) {
                            text.append(i + 1).append(". ").append(list.get(i).getUsernick()).append("  ")
                                    .append(list.get(i).getTbidocmentscoreValue()).append('\n');
                        }
                        NormalTipsDialog dialog = new NormalTipsDialog.Builder(mActivity).setText(text.toString().trim()).build();
                        dialog.setButton(R.string.ok, (v, d) -> d.dismiss());
                        show(dialog);
                        ((TextView) dialog.findViewById(R.id.tv_game_tips)).setGravity(android.view.Gravity.START);
                    }
                });
    }
}
