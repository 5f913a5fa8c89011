/*
 * Difficulty picker: level 1 is low and 2 is high, read from and saved to AppSPUtils per gameType.
 * Each choice is saved at once and reported through levelChange, and start is reported only after
 * a level has been saved.
 */
package com.selviro.ysframework.ui.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selviro.ysframework.R;
import com.selviro.ysframework.other.AppSPUtils;

/**
 *    desc   : 选择难度(低、高)并保存，再点开始
 */
public class LevelDialog extends Dialog {

    public interface ILevelDialogClickListener {
        void levelChange(int level);

        void start(View view, Dialog dialog);
    }

    public LevelDialog(Context context, int gameType, ILevelDialogClickListener listener) {
        super(context, R.style.public_BaseDialogStyle);
        setContentView(R.layout.game_level_dialog);
        View low = findViewById(R.id.tv_level_low);
        View high = findViewById(R.id.tv_level_high);
        // A stored 0 selects neither view, as before any choice for this gameType.
        int level = AppSPUtils.readGameLevel(gameType);
        low.setSelected(level == 1);
        high.setSelected(level == 2);
        View.OnClickListener choose = v -> {
            int chosen = v == low ? 1 : 2;
            low.setSelected(chosen == 1);
            high.setSelected(chosen == 2);
            AppSPUtils.saveGameLevel(gameType, chosen);
            listener.levelChange(chosen);
        };
        low.setOnClickListener(choose);
        high.setOnClickListener(choose);
        findViewById(R.id.tv_level_start).setOnClickListener(v -> {
            // With nothing saved yet the start tap is ignored; otherwise the dialog closes before
            // start runs.
            if (AppSPUtils.readGameLevel(gameType) == 0) {
                return;
            }
            dismiss();
            listener.start(v, this);
        });
    }
}
