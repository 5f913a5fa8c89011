/*
 * Bear game variant of SharkDialogHelper with its own per-activity singleton. Overriding tips and
 * level restyles every inherited prompt, and the show methods forward to the inherited ones. Its
 * showSetting applies and saves each switch change as it happens.
 */
package com.selviro.ysframework.ui.game.help;

import android.app.Activity;

import com.selviro.ysframework.other.AppSPUtils;
import com.selviro.ysframework.ui.game.bean.SettingBean;
import com.selviro.ysframework.ui.game.dialog.AboutGameDialog;
import com.selviro.ysframework.ui.game.dialog.LevelDialog;
import com.selviro.ysframework.ui.game.dialog.NormalTipsDialog;
import com.selviro.ysframework.ui.game.dialog.SettingDialog;
import com.selviro.ysframework.ui.game.dialog.bear.BearLevelDialog;
import com.selviro.ysframework.ui.game.dialog.bear.BearNormalDialog;
import com.selviro.ysframework.ui.game.util.GameSoundUtils;

/**
 *    desc   : 水果(小熊)游戏的各个提示框
 */
public class BearDialogHelper extends SharkDialogHelper {
    private static BearDialogHelper sInstance;

    private BearDialogHelper(Activity activity) {
        super(activity);
    }

    public static BearDialogHelper getInstance(Activity activity) {
        // A new helper is created when none exists or the activity differs; this field is separate
        // from the shark helper's.
        if (sInstance == null || sInstance.mActivity != activity) {
            sInstance = new BearDialogHelper(activity);
        }
        return sInstance;
    }

    @Override
    public void dropInstance() {
        sInstance = null;
    }

    @Override
    protected NormalTipsDialog tips(int text) {
        return new BearNormalDialog.Builder(mActivity).setText(mActivity.getString(text)).build();
    }

    @Override
    protected LevelDialog level(int gameType, LevelDialog.ILevelDialogClickListener listener) {
        return new BearLevelDialog(mActivity, gameType, listener);
    }

    public void showTrainPause(NormalTipsDialog.INormaiDialog listener) {
        trainPause(listener);
    }

    public void showfinishTrain(NormalTipsDialog.INormaiDialog listener) {
        isStopTrain(listener);
    }

    public void showStartTrain(NormalTipsDialog.CancelClick listener) {
        startTrain(listener);
    }

    public void showBlowing(NormalTipsDialog.INormaiDialog listener) {
        blowing(listener);
    }

    public void showPressureStrange(NormalTipsDialog.INormaiDialog listener) {
        pressureError(listener);
    }

    public void showRank(int gameType) {
        showCup(gameType);
    }

    /** 设置：开关随改随存(isShark 为 false)，并切换音乐和音效 */
    public void showSetting(SettingBean setting, int gameType) {
        // Each callback updates the caller's setting object in place and saves it with false as
        // the first argument, so the caller sees the new values too.
        show(new SettingDialog(mActivity, setting, new SettingDialog.ISharkSetting() {
            @Override
            public void sharkRank(Boolean open) {
                setting.setRankOpen(open);
                AppSPUtils.saveGameSetting(false, setting);
            }

            @Override
            public void sharkMusicEffect(Boolean open) {
                // Sound and music changes also reach GameSoundUtils at once, not just the saved
                // settings.
                GameSoundUtils.setSoundSt(open);
                setting.setSoundOpen(open);
                AppSPUtils.saveGameSetting(false, setting);
            }

            @Override
            public void sharkMusic(Boolean open) {
                GameSoundUtils.setMusicSt(open);
                setting.setMusicOpen(open);
                AppSPUtils.saveGameSetting(false, setting);
            }

            @Override
            public void aboutGame() {
                // Shown directly rather than through show, so it opens over the setting dialog
                // instead of replacing it.
                new AboutGameDialog(mActivity).show();
            }
        }));
    }
}
