/*
 * Shows the game description layout in the base dialog style; its close text only dismisses the
 * dialog.
 */
package com.selviro.ysframework.ui.game.dialog;

import android.app.Dialog;
import android.content.Context;

import com.selviro.ysframework.R;

/**
 *    desc   : 游戏说明
 */
public class AboutGameDialog extends Dialog {

    public AboutGameDialog(Context context) {
        super(context, R.style.public_BaseDialogStyle);
        setContentView(R.layout.game_about_dialog);
        findViewById(R.id.tv_game_about_close).setOnClickListener(v -> dismiss());
    }
}
