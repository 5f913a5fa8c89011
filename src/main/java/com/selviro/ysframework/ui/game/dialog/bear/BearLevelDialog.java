/*
 * Same difficulty picker as LevelDialog, with the bear background set on ll_level after the base
 * constructor has loaded the layout.
 */
package com.selviro.ysframework.ui.game.dialog.bear;

import android.content.Context;

import com.selviro.ysframework.R;
import com.selviro.ysframework.ui.game.dialog.LevelDialog;

/**
 *    desc   : 水果(小熊)游戏的难度选择
 */
public class BearLevelDialog extends LevelDialog {

    public BearLevelDialog(Context context, int gameType, ILevelDialogClickListener listener) {
        super(context, gameType, listener);
        findViewById(R.id.ll_level).setBackgroundResource(R.drawable.bg_game_bear);
    }
}
