/*
 * Static holder of the game's looping background music and two short effects, score and countdown.
 * init builds the players, startMusic applies a SettingBean, and the set methods switch music and
 * effects at runtime. destroy releases both players, after which playing and music switching do
 * nothing until init runs again.
 */
package com.selviro.ysframework.ui.game.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.selviro.ysframework.R;
import com.selviro.ysframework.ui.game.bean.SettingBean;

/**
 *    desc   : 游戏的背景音乐、得分和倒计时音效
 */
public final class GameSoundUtils {
    private static SoundPool sSoundPool;
    private static MediaPlayer sMusic;
    private static int sScoreSound;
    private static int sCountDownSound;
    /**
     * Runtime effect switch; an effect plays only when both this and the SettingBean's sound flag
     * are on.
     */
    private static boolean sSoundOn = true;

    public static void init(Context context) {
        // Releases any earlier players first, so a repeated init does not leave them allocated.
        destroy();
        sSoundPool = new SoundPool.Builder().setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
        sScoreSound = sSoundPool.load(context, R.raw.game_score, 1);
        sCountDownSound = sSoundPool.load(context, R.raw.countdown, 1);
        sMusic = MediaPlayer.create(context, R.raw.game_music);
        if (sMusic != null) {
            sMusic.setLooping(true);
        }
    }

    public static void startMusic(SettingBean setting) {
        sSoundOn = setting.getSoundOpen();
        setMusicSt(setting.getMusicOpen());
    }

    public static void setMusicSt(Boolean on) {
        if (sMusic == null) {
            return;
        }
        // Start and pause happen only on a change of state, so repeated calls with the same value
        // do nothing.
        if (on && !sMusic.isPlaying()) {
            sMusic.start();
        } else if (!on && sMusic.isPlaying()) {
            sMusic.pause();
        }
    }

    public static void setSoundSt(Boolean on) {
        sSoundOn = on;
    }

    public static void playSound(SettingBean setting) {
        if (sSoundPool != null && setting.getSoundOpen() && sSoundOn) {
            sSoundPool.play(sScoreSound, 1, 1, 1, 0, 1);
        }
    }

    public static void playCountDownSound(SettingBean setting) {
        if (sSoundPool != null && setting.getSoundOpen() && sSoundOn) {
            sSoundPool.play(sCountDownSound, 1, 1, 1, 0, 1);
        }
    }

    public static void destroy() {
        if (sSoundPool != null) {
            sSoundPool.release();
            sSoundPool = null;
        }
        if (sMusic != null) {
            sMusic.release();
            sMusic = null;
        }
    }
}
