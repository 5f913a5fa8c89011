/*
 * Shows three switches filled from a SettingBean, plus about and close entries; each change goes
 * straight to the ISharkSetting listener, which has to store it.
 */
package com.selviro.ysframework.ui.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.CompoundButton;

import com.selviro.ysframework.R;
import com.selviro.ysframework.ui.game.bean.SettingBean;

/**
 *    desc   : 游戏设置：排行榜、音效、音乐开关和游戏说明
 */
public class SettingDialog extends Dialog {

    public interface ISharkSetting {
        void sharkRank(Boolean open);

        void sharkMusicEffect(Boolean open);

        void sharkMusic(Boolean open);

        void aboutGame();
    }

    public SettingDialog(Context context, SettingBean setting, ISharkSetting listener) {
        super(context, R.style.public_BaseDialogStyle);
        setContentView(R.layout.game_setting_dialog);
        CompoundButton rank = findViewById(R.id.sw_game_rank);
        CompoundButton effect = findViewById(R.id.sw_game_effect);
        CompoundButton music = findViewById(R.id.sw_game_music);
        // setChecked runs before the listeners are attached, so filling in the initial state fires
        // no callbacks; the Boolean getters are unboxed here and must not be null.
        rank.setChecked(setting.getRankOpen());
        effect.setChecked(setting.getSoundOpen());
        music.setChecked(setting.getMusicOpen());
        rank.setOnCheckedChangeListener((b, checked) -> listener.sharkRank(checked));
        effect.setOnCheckedChangeListener((b, checked) -> listener.sharkMusicEffect(checked));
        music.setOnCheckedChangeListener((b, checked) -> listener.sharkMusic(checked));
        findViewById(R.id.tv_game_about).setOnClickListener(v -> listener.aboutGame());
        // Close only dismisses, because every change was already reported while toggling.
        findViewById(R.id.tv_game_setting_close).setOnClickListener(v -> dismiss());
    }
}
