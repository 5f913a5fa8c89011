/*
 * Holds four first-time flags, for shark, bear, shark press and bear press, read and written only
 * through plain getters and setters.
 */
package com.selviro.ysframework.ui.game.bean;

/**
 *    desc   : 各游戏第一次进入的提示标记，默认都是第一次
 */
public class GameSettingBean {
    /**
     * Every flag starts true, so a fresh instance treats each game as never entered before.
     */
    private boolean fristShark = true;
    private boolean fristBear = true;
    private boolean fristSharkPress = true;
    private boolean fristBearPress = true;

    public boolean isFristShark() {
        return fristShark;
    }

    public void setFristShark(boolean fristShark) {
        this.fristShark = fristShark;
    }

    public boolean isFristBear() {
        return fristBear;
    }

    public void setFristBear(boolean fristBear) {
        this.fristBear = fristBear;
    }

    public boolean isFristSharkPress() {
        return fristSharkPress;
    }

    public void setFristSharkPress(boolean fristSharkPress) {
        this.fristSharkPress = fristSharkPress;
    }

    public boolean isFristBearPress() {
        return fristBearPress;
    }

    public void setFristBearPress(boolean fristBearPress) {
        this.fristBearPress = fristBearPress;
    }
}
