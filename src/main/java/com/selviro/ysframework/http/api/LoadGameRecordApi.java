/*
 * Requests game scores for one game type, either the user's own best or a ranking list. The answer
 * comes back as Bean entries of score and nickname.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;
import com.selviro.ysframework.other.LoginUtils;

/**
 *    desc   : 游戏成绩：自己的最好成绩，或排行榜
 */
public final class LoadGameRecordApi implements IRequestApi {
    private final String defineid;
    private final int docmentidx;
    private final int gametype;

    public LoadGameRecordApi(int gametype, boolean isRank) {
        // Both lists use the same endpoint, and only defineid tells them apart: 2152 for the
        // ranking and 2151 for the user's own score.
        this.defineid = isRank ? "2152" : "2151";
        this.docmentidx = LoginUtils.readUserInfo().getDocmentidx();
        this.gametype = gametype;
    }

    @Override
    public String getApi() {
        return "mmk/recordapi/BILoadDocmentScore";
    }

    public static final class Bean {
        private int tbidocmentscoreValue;
        private String usernick;

        public int getTbidocmentscoreValue() {
            return tbidocmentscoreValue;
        }

        public String getUsernick() {
            return usernick;
        }
    }
}
