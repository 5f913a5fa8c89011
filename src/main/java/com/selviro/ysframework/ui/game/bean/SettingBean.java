/*
 * Mutable holder of the music, sound-effect and ranking switches; SettingDialog, the dialog
 * helpers and GameSoundUtils read and update it.
 */
package com.selviro.ysframework.ui.game.bean;

/**
 *    desc   : 游戏的音乐、音效和排行榜开关
 */
public class SettingBean {
    /**
     * Boxed, but the constructor only takes primitives; readers here unbox the getters, so values
     * set later must stay non-null.
     */
    private Boolean musicOpen;
    private Boolean soundOpen;
    private Boolean rankOpen;

    public SettingBean(boolean musicOpen, boolean soundOpen, boolean rankOpen) {
        this.musicOpen = musicOpen;
        this.soundOpen = soundOpen;
        this.rankOpen = rankOpen;
    }

    public Boolean getMusicOpen() {
        return musicOpen;
    }

    public void setMusicOpen(Boolean musicOpen) {
        this.musicOpen = musicOpen;
    }

    public Boolean getSoundOpen() {
        return soundOpen;
    }

    public void setSoundOpen(Boolean soundOpen) {
        this.soundOpen = soundOpen;
    }

    public Boolean getRankOpen() {
        return rankOpen;
    }

    public void setRankOpen(Boolean rankOpen) {
        this.rankOpen = rankOpen;
    }
}
