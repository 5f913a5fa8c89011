/*
 * Runs the trainer's drills end to end against the simulated device. Each test opens the trainer
 * home through the host plug-in, connects the trainer and enters the drill entry screen. It then
 * taps through a drill, template, plan or assessment, and checks the screen, the dialogs or the
 * records saved on the server. The last test checks the template-to-drill conversion directly,
 * without any screens.
 */
package com.selviro.ysframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selviro.ysframework.bean.DrillBean;
import com.selviro.ysframework.bean.ProjectParamBean;
import com.selviro.ysframework.other.DrillParamUtils;
import com.selviro.ysframework.other.UserSPUtils;
import com.selviro.ysframework.ui.drill.activity.DrillEntryActivity;
import com.selviro.ysframework.ui.drill.activity.DrillTemplateActivity;
import com.selviro.ysframework.ui.drill.activity.EMGDrillActivity;
import com.selviro.ysframework.ui.drill.activity.MyPlanDetailsActivity;
import com.selviro.ysframework.ui.drill.activity.StressDrillActivity;
import com.selviro.ysframework.ui.drill.activity.YlswfkxlPresetEnterActivity;
import com.selviro.ysframework.ui.record.activity.YlpdjpgReportActivity;
import com.selviro.ysframework.widget.DrillWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import io.dcloud.Host;

/** Pressure and EMG drills, templates and plans, from the screens that open them, on the simulated trainer. */
@RunWith(RobolectricTestRunner.class)
public class TrainerDrillTest {

    /**
     * Built on the home helpers, so every drill starts from a fresh server, a connected trainer
     * and the drill entry screen.
     */
    private static void openTraining() {
        TrainerHomeTest.openHome("openLotDevice");
        TrainerHomeTest.connect();
        Host.tapText("盆底肌训练");
        Host.waitForScreen(DrillEntryActivity.class);
    }

    /** Inflates the bag and starts the drill once the pressure is read. */
    private static void inflateAndStart() {
        Host.tapText("充气");
        Host.waitFor(() -> Host.dialogTexts().toString().contains("正在充气"));
        // Inflation can be slow, so the dialog gets up to 30 seconds to close before the start
        // button is tapped.
        Host.waitFor(() -> Host.dialog() == null, 30_000);
        Host.tapText("开始训练");
        // The drill counts as started once the start label is gone from the screen.
        Host.waitFor(() -> !Host.screen().contains("开始训练"));
    }

    private static String records() {
        // Returns the server's list of saved training records as text.
        return TrainerHomeTest.get("admin/mmk/records");
    }

    @Test
    public void fastModeWithATemplateRunsAndSavesItsRecord() {
        openTraining();
        Host.tapText("快肌模式");
        Host.waitForScreen(StressDrillActivity.class);
        Host.tapText("设置模板");
        Host.waitFor(() -> Host.dialogTexts().contains("快肌标准模板"));
        // Picking the built-in fast template closes the dialog. The drill then runs for about
        // three seconds and is ended early.
        Host.tapText("快肌标准模板");
        Host.waitFor(() -> Host.dialog() == null);
        inflateAndStart();
        Host.settle(3000);
        Host.tapText("结束训练");
        Host.tapText("确定");
        Host.waitFor(() -> Host.dialogTexts().contains("训练未完成，记录已保存"));
        // An early end still saves a record, and that record must carry project type 3105 and code
        // 3105001 side by side.
        assertTrue(records().contains("\"tbidocmentrecordProjecttypeid\":\"3105\",\"tbidocmentrecordProjectcode\":\"3105001\""));
    }

    @Test
    public void aTemplateAddedIsOfferedTheNextTime() {
        openTraining();
        Host.tapText("慢肌模式");
        Host.waitForScreen(StressDrillActivity.class);
        Host.tapText("设置模板");
        Host.waitFor(() -> Host.dialogTexts().contains("添加模板"));
        Host.tapText("添加模板");
        DrillTemplateActivity template = Host.waitForScreen(DrillTemplateActivity.class);
        String[][] fields = {{"et_template_name", "我的慢肌"}, {"et_template_shrink", "5"}, {"et_template_relax", "5"},
                {"et_template_count", "8"}, {"et_template_percent", "70"}};
        // Fields are looked up by resource name and filled in directly. After saving, the new
        // template name must appear in the template dialog.
        for (String[] field : fields) {
            ((android.widget.TextView) template.findViewById(template.getResources().getIdentifier(field[0], "id", template.getPackageName()))).setText(field[1]);
        }
        Host.tapText("保存");
        Host.waitForScreen(StressDrillActivity.class);
        Host.tapText("设置模板");
        Host.waitFor(() -> Host.dialogTexts().contains("我的慢肌"));
    }

    @Test
    public void aPresetStageStartsItsDrill() {
        openTraining();
        Host.tapText("预设训练");
        Host.waitForScreen(YlswfkxlPresetEnterActivity.class);
        // The preset screen must show its loaded progress before its start button is used.
        Host.waitFor(() -> Host.screen().contains("已完成0天，剩余3天"));
        Host.tapText("开始训练");
        Host.waitForScreen(StressDrillActivity.class);
        assertTrue(Host.screen().contains("预设第1阶段"));
    }

    @Test
    public void emgBiofeedbackRunsOnTheDevicesEmgAndSavesItsRecord() {
        openTraining();
        Host.tapText("肌电生物反馈");
        Host.tapText("快模式");
        Host.waitForScreen(EMGDrillActivity.class);
        // The EMG drill counts as running once the pause label appears. It runs for two seconds,
        // and ending it must save a record with project type 3201.
        Host.tapText("开始");
        Host.waitFor(() -> Host.screen().contains("暂停"));
        Host.settle(2000);
        Host.tapText("结束");
        Host.tapText("确定");
        Host.waitFor(() -> records().contains("\"tbidocmentrecordProjecttypeid\":\"3201\""));
    }

    @Test
    public void myPlanShowsWhatIsLeftAndStartsTheNextProject() {
        TrainerHomeTest.openHome("openLotDevice");
        TrainerHomeTest.connect();
        Host.tapText("我的方案");
        Host.tapText("产后盆底康复方案");
        Host.waitForScreen(MyPlanDetailsActivity.class);
        // The plan detail shows what is left before the first project starts.
        Host.waitFor(() -> Host.screen().contains("剩余2次"));
        assertTrue(Host.screen().toString().contains("剩余时长3分"));
        Host.tapText("开始训练");
        Host.waitForScreen(StressDrillActivity.class);
        assertTrue(Host.screen().contains("快肌训练"));
        // when the first project ends, its screen closes and the stage's next one starts by itself
        inflateAndStart();
        // Allows up to 90 seconds for the first project to run out and the second of two to start.
        Host.waitFor(() -> Host.screen().contains("第2/2项"), 90_000);
        assertTrue(Host.screen().contains("快慢肌训练"));
    }

    @Test
    public void aDrillLeftRunningShowsTheFloatingWindow() {
        openTraining();
        // The floating-window preference is turned on before the drill, so leaving the app shows
        // the window.
        UserSPUtils.saveIsFloatingWindow(true);
        Host.tapText("肌电生物反馈");
        Host.tapText("快模式");
        EMGDrillActivity drill = Host.waitForScreen(EMGDrillActivity.class);
        Host.tapText("开始");
        Host.waitFor(() -> Host.screen().contains("暂停"));
        Host.leaveApp();
        assertTrue(DrillWindow.isShow());
        // the window's return button brings the running drill back to the front, and the window goes
        android.widget.TextView time = drill.findViewById(R.id.tv_emg_time);
        // The time shown before leaving. A different text after returning proves the drill kept
        // counting while away.
        String left = time.getText().toString();
        Host.settle(1500);
        Host.tap("iv_return_drill");
        Host.settle(300);
        assertTrue(Host.top() == drill && drill.isResumed() && !left.equals(time.getText().toString()) && !DrillWindow.isShow());
    }

    @Test
    public void thePressureAssessmentEndsInItsReport() {
        openTraining();
        Host.tapText("压力评估");
        Host.tapText("开始评估");
        Host.waitForScreen(StressDrillActivity.class);
        inflateAndStart();
        // Allows up to 90 seconds for the assessment to finish and offer its report.
        Host.waitFor(() -> Host.dialogTexts().contains("查看"), 90_000);
        Host.tapText("查看");
        Host.waitForScreen(YlpdjpgReportActivity.class);
        String report = Host.screen().toString();
        // a pressure report has no EMG grades to weigh: its last line is the result of its levels
        assertTrue(report, report.contains("静息压力") && report.matches(".*结果：[^,\\]]+.*") && !report.contains("综合评分"));
    }

    @Test
    public void theMinuteEmgAssessmentSavesTheDevicesResultsAsItsReport() {
        openTraining();
        Host.tapText("肌电评估");
        Host.tapText("1分钟肌电评估");
        Host.waitForScreen(EMGDrillActivity.class);
        assertTrue(Host.screen().contains("01:00"));
        Host.tapText("开始");
        // Allows up to 90 seconds for the timed assessment to end, and its result dialog must give
        // the excellent grade.
        Host.waitFor(() -> Host.dialogTexts().contains("查看"), 90_000);
        assertTrue(Host.dialogTexts().contains("盆底肌功能优秀"));
        Host.tapText("确定");
        Host.waitForScreen(DrillEntryActivity.class);
        Host.tapText("评估记录");
        Host.tapText("1分钟肌电评估");
        Host.tapText("评估报告");
        Host.waitForScreen(YlpdjpgReportActivity.class);
        String report = Host.screen().toString();
        // the simulated user rests at 120 μV and squeezes at 800-960 μV, the second channel at half
        assertTrue(report, report.contains("稳定性：平均值120.00 μV，变异系数0.00，C") && report.contains("盆底参与度：50%，B")
                && report.contains("综合评分：A"));
    }

    @Test
    public void aTemplateBecomesADrillOfItsShrinkRelaxAndCount() {
        ProjectParamBean template = new ProjectParamBean(1, 3105001);
        template.shrinkTime = 3;
        template.relaxTime = 6;
        template.count = 10;
        template.percent = 60;
        // Each repetition is 3 s of squeeze plus 6 s of rest, so 10 repetitions give (3 + 6) × 10
        // = 90.
        DrillBean drill = DrillParamUtils.getDrillBean(-1, 50, Collections.singletonList(template), false);
        assertEquals(90, drill.drillTotalTime);
    }
}
