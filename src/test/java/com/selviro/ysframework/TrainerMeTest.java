/*
 * UI tests that drive the app's screens under Robolectric through the Host helper. Each test taps
 * visible texts and waits for a given activity or condition. It then reads the screen, a toast, a
 * dialog or the server's state. Most tests enter through openMe, which opens the home plugin with
 * a token and switches to the Me tab. The record tests go through recordList, which first stores a
 * record on the server and then navigates to it. Tests that change a phone or a password make
 * their own user with newUser, and the device tests connect the simulated trainer from
 * TrainerHomeTest before opening settings.
 */
package com.selviro.ysframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.UserSPUtils;
import com.selviro.ysframework.ui.login.activity.GesturesLockActivity;
import com.selviro.ysframework.ui.me.activity.ChangePhoneActivity;
import com.selviro.ysframework.ui.me.activity.ConsumableManageActivity;
import com.selviro.ysframework.ui.me.activity.HospitalHomeSearchActivity;
import com.selviro.ysframework.ui.me.activity.NearbyStoreActivity;
import com.selviro.ysframework.ui.me.activity.PasswordResetActivity;
import com.selviro.ysframework.ui.me.activity.RecoveryAppointmentActivity;
import com.selviro.ysframework.ui.me.activity.SettingActivity;
import com.selviro.ysframework.ui.me.activity.TeaseActivity;
import com.selviro.ysframework.ui.me.activity.UserInfoActivity;
import com.selviro.ysframework.ui.record.activity.RecordActivity;
import com.selviro.ysframework.ui.record.activity.RecordListActivity;
import com.selviro.ysframework.ui.record.activity.YlpdjpgReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import io.dcloud.Host;

/** Records, reports, the Me tab's screens and the settings, from their tab, on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TrainerMeTest {

    /**
     * Opens the home plugin logged in with the given token, then taps the Me tab label so that the
     * taps that follow land on that tab.
     */
    private static void openMe(String token) {
        TrainerHomeTest.openHome("openLotDevice", token);
        Host.tapText("我的");
    }

    /**
     * Sets the text straight on a view of the current top activity instead of simulating key
     * presses. The id must name a TextView (an EditText qualifies) or the cast fails, and an id
     * absent from that screen gives null and a NullPointerException.
     */
    private static void type(int id, String text) {
        ((TextView) Host.top().findViewById(id)).setText(text);
    }

    /**
     * Registers a user on the test server with the given token and phone, the nick 小张 and the
     * password 123456; the password test relies on that value as the old password. Host.server()
     * is called first, and the caller opens the app with the same token afterwards.
     */
    private static void newUser(String token, String phone) throws Exception {
        Host.server();
        Host.post("admin/mmk/user", null, ("{\"token\":\"" + token + "\",\"personphone\":\"" + phone
                + "\",\"usernick\":\"小张\",\"password\":\"123456\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Saves a record of the demo user with the given fields, then opens its list from the records tab. */
    private static RecordListActivity recordList(String fields, String category, String item) throws Exception {
        TrainerHomeTest.openHome("openLotDevice");
        // The record is tied to the logged-in user's document index, which readUserInfo only holds
        // after openHome has logged in. The caller's fields are spliced between the index and the
        // state, so they must be bare JSON members with no braces and no trailing comma.
        String body = "{\"docmentrecorddocmentidx\":" + LoginUtils.readUserInfo().getDocmentidx() + "," + fields + ",\"docmentrecordstate\":\"BIDRSTFN\"}";
        // Posted with the demo token directly, without the UI, so the list opened below already
        // holds it.
        Host.post("mmk/recordapi/BISaveDocmentRecord", "tok-demo", body.getBytes(StandardCharsets.UTF_8));
        Host.tapText("记录");
        Host.tapText(category);
        // The category tap leads to RecordActivity, and waiting for it keeps the item tap from
        // landing on the previous screen.
        Host.waitForScreen(RecordActivity.class);
        Host.tapText(item);
        return Host.waitForScreen(RecordListActivity.class);
    }

    @Test
    public void aRecordIsFoundByItsCategoryAndItsCurveReplayed() throws Exception {
        // docmentdataparam is a JSON string nested inside the JSON body, hence the escaped quotes.
        // Planned and used time are both 60 seconds.
        RecordListActivity list = recordList("\"docmentrecordprojecttypeid\":3106,\"docmentrecordprojectcode\":3106001,"
                + "\"docmentrecordprojectdesc\":\"慢肌回放\",\"docmentrecordbegindate\":\"2026-12-02\",\"docmentrecordbegintime\":\"09:00:00\","
                + "\"docmentrecordplannedtime\":60,\"docmentrecordusedtime\":60,"
                + "\"docmentdataparam\":\"{\\\"templateline1\\\":[10,60,60,10],\\\"line1\\\":[12,55,58,11]}\"", "盆底肌训练", "压力生物反馈");
        // Tapping the record's description starts its replay, and the play layout turning visible
        // shows that it started.
        Host.tapText("慢肌回放");
        Host.waitFor(() -> list.findViewById(R.id.layout_record_play).getVisibility() == View.VISIBLE);
        // The 60 seconds of the record appear as minutes and seconds, 01:00.
        assertTrue(Host.screen().contains("01:00"));
    }

    @Test
    public void anAssessmentRecordOpensItsGradedReport() throws Exception {
        // The report parameters are again a nested JSON string; AP.S.R.V carries 33, which the
        // report prints as the resting pressure in mmHg.
        recordList("\"docmentrecordprojecttypeid\":1001,\"docmentrecordprojectcode\":1001001,\"docmentrecordprojectdesc\":\"压力评估\","
                + "\"docmentrecordbegindate\":\"2026-12-03\",\"docmentrecordbegintime\":\"10:00:00\",\"docmentrecordusedtime\":69,"
                + "\"docmentreportparam\":\"{\\\"AP.P.S.V\\\":\\\"半充\\\",\\\"AP.C.I.V\\\":\\\"4\\\",\\\"AP.C.II.V\\\":\\\"4\\\",\\\"AP.S.R.V\\\":\\\"33\\\"}\"",
                "盆底肌评估", "压力评估");
        Host.tapText("评估报告");
        Host.waitForScreen(YlpdjpgReportActivity.class);
        String report = Host.screen().toString();
        // The whole screen text is the assertion message, so a failure shows what the report held;
        // the grade 良好 must appear together with the pressure line.
        assertTrue(report, report.contains("静息压力：33 mmHg") && report.contains("良好"));
    }

    @Test
    public void theProfileShowsTheUser() {
        openMe("tok-demo");
        Host.tapText("王小美");
        Host.waitForScreen(UserInfoActivity.class);
        // The phone shows masked, keeping the first three and last four digits, so that
        // 13800000001 reads 138****0001.
        assertTrue(Host.screen().containsAll(java.util.Arrays.asList("王小美", "138****0001")));
    }

    @Test
    public void feedbackIsSent() {
        openMe("tok-demo");
        Host.tapText("吐槽");
        Host.waitForScreen(TeaseActivity.class);
        type(R.id.et_tease, "希望增加夜间模式");
        Host.tapText("提交");
        // Passes only once the server's received log holds the typed text, so the feedback must
        // actually have been posted.
        Host.waitFor(() -> TrainerHomeTest.get("admin/mmk/received").contains("希望增加夜间模式"));
    }

    @Test
    public void aHospitalFoundByNameBecomesTheUsersHospital() {
        openMe("tok-demo");
        Host.tapText("专业家庭康复医院");
        Host.waitForScreen(HospitalHomeSearchActivity.class);
        // The initial list must have loaded before searching, or the later check that this
        // hospital is gone could pass before any list appeared.
        Host.waitFor(() -> Host.screen().contains("市第一人民医院"));
        type(R.id.et_search, "妇幼");
        Host.tapText("搜索");
        // The search for 妇幼 must both keep the matching hospital and drop the other one.
        Host.waitFor(() -> Host.screen().contains("市妇幼保健院") && !Host.screen().contains("市第一人民医院"));
        Host.tapText("市妇幼保健院");
        // String.valueOf turns a missing toast into "null", so equals stays false while waiting
        // instead of throwing.
        Host.waitFor(() -> "已选择市妇幼保健院".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void storesAreListed() {
        openMe("tok-demo");
        Host.tapText("附近门店");
        Host.waitForScreen(NearbyStoreActivity.class);
        Host.waitFor(() -> Host.screen().toString().contains("中山路门店"));
    }

    @Test
    public void consumablesAndTheDevicesUsesAreShown() throws Exception {
        TrainerHomeTest.openHome("openLotDevice");
        // The consumable counts are set for the demo phone before the trainer connects; only the
        // stress count, 5, is checked on screen.
        Host.post("admin/kfq/consumable", null, "{\"phone\":\"13800000001\",\"stress\":5,\"emg\":3}".getBytes(StandardCharsets.UTF_8));
        TrainerHomeTest.connect();
        Host.tapText("耗材管理");
        Host.waitForScreen(ConsumableManageActivity.class);
        // Built once from the simulated trainer's lease count, which the screen must show as the
        // remaining uses.
        String uses = "剩余使用次数：" + TrainerHomeTest.trainer().leaseCount;
        Host.waitFor(() -> Host.screen().contains("压力耗材剩余：5") && Host.screen().contains(uses));
    }

    @Test
    public void theRecoveryReminderIsSavedWithTheUser() {
        openMe("tok-demo");
        Host.tapText("预约康复");
        RecoveryAppointmentActivity reminder = Host.waitForScreen(RecoveryAppointmentActivity.class);
        // with the reminder off, its time and repeat cards are hidden
        assertTrue(Host.screen().toString(), !Host.screen().contains("提醒时间") && !Host.screen().contains("重复"));
        // Turning the switch on reveals the time and repeat cards that the check above found
        // hidden.
        reminder.findViewById(R.id.switch_hint).performClick();
        Host.tap("sb_repeat");
        // Monday and Wednesday are picked; they are stored as day numbers, so the saved list is 1
        // and 3.
        Host.tapText("周一");
        Host.tapText("周三");
        Host.tapText("确定");
        Host.tapText("保存");
        // Waits until the saved user info shows the reminder on, and only then reads its days.
        Host.waitFor(() -> LoginUtils.readUserInfo().getUserParamInfo().getRemindswitch());
        assertEquals(java.util.Arrays.asList("1", "3"), LoginUtils.readUserInfo().getUserParamInfo().getRemindtime().getDate());
    }

    @Test
    public void thePhoneNumberIsChanged() throws Exception {
        // A user of its own, so the demo user's phone number stays unchanged for the other tests.
        newUser("tok-phone", "13700000001");
        openMe("tok-phone");
        Host.tapText("设置");
        Host.waitForScreen(SettingActivity.class);
        Host.tapText("更换手机号");
        Host.waitForScreen(ChangePhoneActivity.class);
        type(R.id.et_new_phone, "13700000002");
        Host.tapText("确定");
        // Passes when the locally stored user info holds the new number.
        Host.waitFor(() -> "13700000002".equals(LoginUtils.readUserInfo().getPersonphone()));
    }

    @Test
    public void thePasswordChangeNeedsTheOldOne() throws Exception {
        // A user of its own, whose password newUser sets to 123456.
        newUser("tok-pass", "13600000001");
        openMe("tok-pass");
        Host.tapText("设置");
        Host.tapText("修改密码");
        Host.waitForScreen(PasswordResetActivity.class);
        // A wrong old password comes first; its refusal toast must appear before the right one is
        // tried.
        type(R.id.et_password_old, "000000");
        type(R.id.et_password_new, "654321");
        type(R.id.et_password_again, "654321");
        Host.tapText("提交");
        Host.waitFor(() -> "原密码错误".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // Only the old password is retyped; the new and repeated ones keep their values from the
        // first attempt.
        type(R.id.et_password_old, "123456");
        Host.tapText("提交");
        Host.waitFor(() -> "密码已修改".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theDeviceVolumeAndUsesAreAskedOverBluetooth() {
        TrainerHomeTest.openHome("openLotDevice");
        TrainerHomeTest.connect();
        Host.tapText("我的");
        Host.tapText("设置");
        Host.waitForScreen(SettingActivity.class);
        Host.tapText("设备音量");
        // The volume query's answer, 3, comes in a dialog, which is closed before the uses query
        // opens its own.
        Host.waitFor(() -> Host.dialogTexts().contains("3"));
        Host.dialog().dismiss();
        Host.tapText("查询设备次数");
        // The reported uses must equal the simulated trainer's lease count.
        Host.waitFor(() -> Host.dialogTexts().contains("设备剩余使用次数：" + TrainerHomeTest.trainer().leaseCount));
    }

    @Test
    public void theFirmwareIsDownloadedAndHandedToTheDfuService() throws Exception {
        TrainerHomeTest.openHome("openLotDevice");
        TrainerHomeTest.connect();
        Host.tapText("我的");
        Host.tapText("设置");
        Host.tap("sb_device_info");
        Host.waitForScreen(com.selviro.ysframework.dfu.DfuActivity.class);
        Host.tapText("检查更新");
        Host.waitFor(() -> Host.dialogTexts().contains("提高连接稳定性"));
        Host.tapText("立即更新");
        // Robolectric's shadow application records the services the app starts, so the DFU intent
        // can be inspected here.
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // peek leaves the intent queued; getNextStartedService below then takes it off the queue.
        Host.waitFor(() -> app.peekNextStartedService() != null);
        android.content.Intent dfu = app.getNextStartedService();
        assertEquals(com.selviro.ysframework.dfu.DfuService.class.getName(), dfu.getComponent().getClassName());
        // The simulated trainer's name must read Medical_Dfuing by the time the service has been
        // started.
        assertEquals("Medical_Dfuing", TrainerHomeTest.trainer().name);
        // The intent's file path must point to a readable zip holding manifest.json, the package
        // layout the Nordic DFU service reads; try-with-resources closes the zip even if the
        // assertion fails.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(dfu.getStringExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_FILE_PATH))) {
            assertTrue(zip.getEntry("manifest.json") != null);
        }
        assertTrue(Host.screen().contains("升级中"));
    }

    @Test
    public void theGestureLockIsSetThenAskedForWhenTheHomeOpens() {
        openMe("tok-demo");
        Host.tapText("设置");
        SettingActivity settings = Host.waitForScreen(SettingActivity.class);
        settings.findViewById(R.id.switch_gesture_lock).performClick();
        GesturesLockActivity lock = Host.waitForScreen(GesturesLockActivity.class);
        android.widget.GridLayout grid = lock.findViewById(R.id.gl_gesture);
        // The same pattern is drawn twice, first to set it and then to confirm it, and each pass
        // ends with 确定.
        for (int pass = 0; pass < 2; pass++) {
            // The points are child indexes of the grid, tapped in this order.
            for (int point : new int[]{0, 1, 2, 5}) {
                grid.getChildAt(point).performClick();
            }
            Host.tapText("确定");
        }
        // Both the saved lock flag and the lock screen having closed are required before the home
        // is opened again.
        Host.waitFor(() -> UserSPUtils.readIsLock() && !(Host.top() instanceof GesturesLockActivity));
        // Opening the home plugin again with the lock on must bring up the lock screen first.
        Host.plugin("openLotDevice", "tok-demo", "H1", "M1");
        Host.waitForScreen(GesturesLockActivity.class);
    }

    @Test
    public void loggingOutEndsTheTrainerPart() {
        openMe("tok-demo");
        Host.tapText("设置");
        Host.waitForScreen(SettingActivity.class);
        Host.tapText("退出登录");
        // The logout confirmation may not appear, so 确定 is tapped only when a dialog is up.
        if (Host.dialog() != null) {
            Host.tapText("确定");
        }
        // Logging out must end on the host's PandoraEntryActivity, leaving the trainer screens.
        Host.waitFor(() -> Host.top() instanceof io.dcloud.PandoraEntryActivity);
    }
}
