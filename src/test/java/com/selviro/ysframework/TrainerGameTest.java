/*
 * Plays the shark and bear games against the simulated trainer. Each test opens the drill entry
 * through the trainer home and picks a game and level. It plays until the score rises, ends the
 * round and checks the score kind the server saved. Other tests check three things: closing a game
 * while the bag fills leaves no queued timers, the music setting persists, and scores map to the
 * expected grades.
 */
package com.selviro.ysframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selviro.ysframework.ui.drill.activity.DrillEntryActivity;
import com.selviro.ysframework.ui.game.activity.BearGameActivity;
import com.selviro.ysframework.ui.game.activity.SharkGameActivity;
import com.selviro.ysframework.ui.game.help.SharkDialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.Host;

/** The shark and bear games, opened from the drill entries, played on the simulated trainer. */
@RunWith(RobolectricTestRunner.class)
public class TrainerGameTest {

    private static void openEntry(String tab) {
        TrainerHomeTest.openHome("openLotDevice");
        TrainerHomeTest.connect();
        Host.tapText("盆底肌训练");
        Host.waitForScreen(DrillEntryActivity.class);
        Host.tapText(tab);
    }

    private static int score() {
        // Reads the live score from the top screen, and a non-number there throws.
        return Integer.parseInt(((TextView) Host.top().findViewById(R.id.score_now)).getText().toString());
    }

    /** Pauses the running game (the button answers once the bag's top-up is over) and ends it. */
    private static void endGame(String pauseId) {
        // Taps pause only while no dialog is up, and repeats until the pause dialog shows, so
        // ignored early taps do no harm.
        Host.waitFor(() -> {
            if (Host.dialog() == null) {
                Host.tap(pauseId);
            }
            return Host.dialogTexts().contains("游戏暂停");
        });
        Host.tapText("结束");
        Host.waitFor(() -> Host.dialogTexts().toString().contains("本局得分"));
    }

    @Test
    public void aPressureGameIsPlayedWithTheSqueezeAndItsScoreUploaded() {
        openEntry("压力生物反馈");
        Host.tapText("压力鲨鱼");
        Host.waitForScreen(SharkGameActivity.class);
        // the first-run hint stays until it is closed, then the level dialog shows
        assertTrue(Host.dialogTexts().contains("请先点击充气"));
        // Closing the hint, choosing the level and starting leads to the fill prompt. The squeeze
        // prompt then gets up to 30 seconds to appear.
        Host.tapText("确定");
        Host.tapText("初级");
        Host.tapText("开始");
        Host.tapText("充气");
        Host.waitFor(() -> Host.dialogTexts().toString().contains("收缩盆底肌"), 30_000);
        Host.tapText("开始");
        Host.tap("shark_pause");
        Host.waitFor(() -> score() > 0, 20_000);
        endGame("shark_pause");
        // The uploaded score must carry score kind BIDSKD0.
        Host.waitFor(() -> TrainerHomeTest.get("admin/mmk/records").contains("\"drillscorekind\":\"BIDSKD0\""));
        Host.tapText("确定");
        // the leaderboard has the user's best score
        Host.tap("iv_shark_cup");
        // The leaderboard dialog must list the signed-in user's name.
        Host.waitFor(() -> Host.dialogTexts().toString().contains("王小美"));
    }

    @Test
    public void leavingWhileTheBagFillsLeavesNothingRunning() throws Exception {
        openEntry("压力生物反馈");
        Host.tapText("压力鲨鱼");
        SharkGameActivity game = Host.waitForScreen(SharkGameActivity.class);
        Host.tapText("确定");
        Host.tapText("初级");
        Host.tapText("开始");
        Host.tapText("充气");
        Host.settle(500);
        // The game is closed while the bag is still filling.
        game.finish();
        Host.settle(500);
        // the fill's countdown and its two-minute timer went with the game
        java.lang.reflect.Field handler = SharkGameActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        for (String timer : new String[]{"mIsAirOFFRun", "mIsAirInflationRun"}) {
            java.lang.reflect.Field run = SharkGameActivity.class.getDeclaredField(timer);
            run.setAccessible(true);
            assertTrue(timer, !((android.os.Handler) handler.get(game)).hasCallbacks((Runnable) run.get(game)));
        }
    }

    @Test
    public void anEmgGameIsPlayedWithTheDevicesEmg() {
        openEntry("肌电生物反馈");
        Host.tapText("肌电水果");
        Host.waitForScreen(BearGameActivity.class);
        Host.tapText("初级");
        Host.tapText("开始");
        Host.tap("bear_pause");
        // a countdown takes the relaxed baseline, then the squeezes score
        Host.waitFor(() -> score() > 0, 30_000);
        endGame("bear_pause");
        Host.waitFor(() -> TrainerHomeTest.get("admin/mmk/records").contains("\"drillscorekind\":\"BIDSKD3\""));
    }

    @Test
    public void theSettingsDialogKeepsTheMusicChoice() {
        openEntry("压力生物反馈");
        Host.tapText("压力鲨鱼");
        Host.waitForScreen(SharkGameActivity.class);
        Host.tapText("确定");
        Host.tapText("初级");
        Host.tapText("开始");
        Host.tap("iv_shark_setting");
        Host.tapText("背景音乐");
        Host.tapText("关闭");
        // Turning music off must reach the stored game settings, not only the dialog.
        assertTrue(!com.selviro.ysframework.other.AppSPUtils.readGameSetting(true).getMusicOpen());
    }

    @Test
    public void scoresAreGradedByTheirThresholds() {
        // At the boundaries, 150 is excellent and 149 good, while 30 passes and 29 does not. The
        // value 90 shows that good reaches at least that low.
        assertEquals(R.string.game_grade_excellent, SharkDialogHelper.getGrade(150));
        assertEquals(R.string.game_grade_good, SharkDialogHelper.getGrade(149));
        assertEquals(R.string.game_grade_good, SharkDialogHelper.getGrade(90));
        assertEquals(R.string.game_grade_pass, SharkDialogHelper.getGrade(30));
        assertEquals(R.string.game_grade_come_on, SharkDialogHelper.getGrade(29));
    }
}
