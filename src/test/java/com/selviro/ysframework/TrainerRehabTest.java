/*
 * UI tests of the rehab-ball and electrotherapy flows. Each starts from home with the simulated
 * trainer connected and walks the drill screens by tapped text. openStages covers the ball-choice
 * dialog, which may or may not appear, and ballDrills reads the saved drill count back from the
 * server to show that a run was stored. The stage-lock test makes its own user and saves a drill
 * straight to the server, so it reaches the eight-hour rule without running one.
 */
package com.selviro.ysframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selviro.ysframework.ui.drill.activity.DrillEntryActivity;
import com.selviro.ysframework.ui.drill.activity.KfqxlDrillActivity;
import com.selviro.ysframework.ui.drill.activity.KfqxlDrillResultActivity;
import com.selviro.ysframework.ui.drill.activity.KfqxlPrepareActivity;
import com.selviro.ysframework.ui.drill.activity.KfqxlSceneEnterActivity;
import com.selviro.ysframework.ui.drill.activity.KfqxlShareActivity;
import com.selviro.ysframework.ui.drill.activity.KfqxlStageEnterActivity;
import com.selviro.ysframework.ui.drill.activity.RecoveryDrillActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import io.dcloud.Host;

/** Rehab-ball training and electrotherapy rehab, from the drill entries, on the simulated trainer. */
@RunWith(RobolectricTestRunner.class)
public class TrainerRehabTest {

    private static void openBall() {
        openBall("tok-demo");
    }

    /**
     * Logs in, connects the trainer, then opens the pelvic-floor training entry and the rehab-ball
     * entry; the connection is made before any drill screen is reached.
     */
    private static void openBall(String token) {
        TrainerHomeTest.openHome("openLotDevice", token);
        TrainerHomeTest.connect();
        Host.tapText("盆底肌训练");
        Host.waitForScreen(DrillEntryActivity.class);
        Host.tapText("康复球训练");
    }

    /** Picks ball B4 for the stages and opens the stage page. */
    private static KfqxlStageEnterActivity openStages(String token) {
        openBall(token);
        Host.tapText("阶段训练");
        // The ball-choice dialog does not always appear, so the wait accepts either it or the
        // stage page itself.
        Host.waitFor(() -> Host.dialogTexts().contains("4号球") || Host.top() instanceof KfqxlStageEnterActivity);
        // Ball 4 is picked and confirmed only when the dialog is up.
        if (Host.dialog() != null) {
            Host.tapText("4号球");
            Host.tapText("确定");
        }
        return Host.waitForScreen(KfqxlStageEnterActivity.class);
    }

    @Test
    public void aStageDrillRunsItsPhasesAndEndsOnItsResult() {
        openStages("tok-demo");
        Host.tapText("开始训练");
        Host.waitForScreen(KfqxlPrepareActivity.class);
        // 开始训练 again, this time on the prepare page.
        Host.tapText("开始训练");
        Host.waitForScreen(KfqxlDrillActivity.class);
        // Lets the drill run for two seconds before it is paused, stopped and its end confirmed.
        Host.settle(2000);
        Host.tap("tv_start_pause");
        Host.tap("tv_stop");
        Host.tapText("确定");
        Host.waitForScreen(KfqxlDrillResultActivity.class);
        // At least one rather than exactly one, since the demo user's count may also hold drills
        // saved by other tests.
        assertTrue(ballDrills() >= 1);
    }

    /**
     * Logs in as the demo phone to get its user id, then asks for that user's drill count. Checked
     * exceptions become an AssertionError, so the helper can be called inside an assert.
     */
    private static int ballDrills() {
        try {
            int user = Host.post("kfq/user/login", null, "{\"data\":{\"phone\":\"13800000001\"}}".getBytes(StandardCharsets.UTF_8)).get("userid").getAsInt();
            return Host.post("kfq/drill/count", null, ("{\"data\":{\"userid\":" + user + "}}").getBytes(StandardCharsets.UTF_8)).get("totalCount").getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aLaterStageIsLockedAndACompletedStageWaitsEightHours() throws Exception {
        // a user of her own: the drills she saves do not hold back the other tests
        Host.server();
        Host.post("admin/mmk/user", null, "{\"token\":\"tok-ball\",\"personphone\":\"13800000009\",\"usernick\":\"球\"}".getBytes(StandardCharsets.UTF_8));
        openStages("tok-ball");
        Host.tapText("阶段2");
        Host.tap("btn_start");
        // Stage 2 cannot start while stage 1 is not done for this fresh user.
        assertEquals("请先完成上一阶段", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // a stage drill completed an hour ago
        int user = Host.post("kfq/user/login", null, "{\"data\":{\"phone\":\"13800000009\"}}".getBytes(StandardCharsets.UTF_8)).get("userid").getAsInt();
        // Seconds, not milliseconds: now minus 3600 is one hour ago, well under the eight hours
        // the next stage drill must wait.
        long end = System.currentTimeMillis() / 1000 - 3600;
        // Saved as a completed drill of stage 1, with both its end date and end time at that
        // instant.
        Host.post("kfq/drill/save", null, ("{\"data\":{\"userid\":" + user + ",\"projectkind\":\"BP\",\"stageindex\":1,\"enddate\":" + end
                + ",\"endtime\":" + end + ",\"complete\":true}}").getBytes(StandardCharsets.UTF_8));
        Host.tapText("阶段1");
        Host.tapText("开始训练");
        // The toast naming the eight-hour wait shows that the hour-old drill was counted.
        Host.waitFor(() -> "上次阶段训练结束8小时后才能开始下一次阶段训练".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void sceneModeOpensItsDrill() {
        openBall();
        Host.tapText("场景训练");
        Host.waitForScreen(KfqxlSceneEnterActivity.class);
        Host.tapText("咳嗽");
        // The 咳嗽 scene may open the prepare page or the drill directly, so either one passes.
        Host.waitFor(() -> Host.top() instanceof KfqxlPrepareActivity || Host.top() instanceof KfqxlDrillActivity);
    }

    @Test
    public void theSharePageShowsTheUsersCode() {
        openBall();
        Host.tapText("分享有礼");
        Host.waitForScreen(KfqxlShareActivity.class);
        Host.waitFor(() -> Host.screen().toString().contains("我的邀请码"));
    }

    @Test
    public void aChosenTreatmentPlanRunsOnTheDeviceAndItsRecordIsSaved() {
        TrainerHomeTest.openHome("openLotDevice");
        TrainerHomeTest.connect();
        Host.tapText("盆底肌康复");
        Host.waitForScreen(DrillEntryActivity.class);
        Host.tapText("治疗方案");
        Host.tapText("盆底肌电刺激方案2");
        // The plan label carries its progress, 0 of 20.
        Host.waitFor(() -> Host.screen().contains("盆底肌电刺激方案2（0/20）"));
        Host.tapText("开始治疗");
        Host.waitForScreen(RecoveryDrillActivity.class);
        Host.waitFor(() -> Host.screen().contains("P3"));
        Host.tapText("开始");
        Host.tapText("＋");
        // One tap on ＋ must bring the simulated device's strength to 1.
        Host.waitFor(() -> TrainerHomeTest.trainer().strength == 1);
        Host.tapText("结束");
        Host.tapText("确定");
        // The server's records must include one carrying plan code 22010012.
        Host.waitFor(() -> TrainerHomeTest.get("admin/mmk/records").contains("\"tbidocmentrecordPlancode\":\"22010012\""));
    }
}
