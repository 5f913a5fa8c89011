/*
 * Opens the trainer home through the host plug-in against a local server and the simulated
 * trainer. The tests check the tabs, the connection flow, how the device's replies and type shape
 * the screen, and what reaches the server. The static helpers openHome, connect, trainer and get
 * are shared by the drill and game tests, and each openHome call starts a fresh server and host.
 */
package com.selviro.ysframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.clj.fastble.BleManager;
import com.selviro.ysframework.other.AppSPUtils;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.ui.main.activity.HomeActivity;
import com.selviro.ysframework.ui.mmk.activity.QuestionEvaluationActivity;
import com.taltavel.app.base.YxzWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import device.Trainer;
import io.dcloud.Host;

/** The trainer's home and its tabs, opened as the host page opens them, with the simulated trainer in range. */
@RunWith(RobolectricTestRunner.class)
public class TrainerHomeTest {

    static HomeActivity openHome(String command) {
        return openHome(command, "tok-demo");
    }

    /**
     * Sends the command with the token and two further arguments, then waits for the home screen.
     */
    static HomeActivity openHome(String command, String token) {
        Host.server();
        Host.startHost();
        Host.plugin(command, token, "H1", "M1");
        return Host.waitForScreen(HomeActivity.class);
    }

    static Trainer trainer() {
        // Finds the simulated trainer among the peripherals in range, and treats finding none as a
        // setup error.
        for (BleManager.Peripheral peripheral : BleManager.PERIPHERALS) {
            if (peripheral instanceof Trainer) {
                return (Trainer) peripheral;
            }
        }
        throw new AssertionError("no trainer in range");
    }

    /** Home tab: connect device, pick the trainer from the scan. */
    static void connect() {
        Host.tapText("连接设备");
        // The scan dialog lists the trainer by its serial. Connecting counts as done only once the
        // device info has its function set, so later taps see the right entries enabled.
        Host.waitFor(() -> Host.dialogTexts().contains("C2024001"));
        Host.tapText("C2024001");
        Host.waitFor(() -> BleUtils.getInstance().isConnected() && BleUtils.getInstance().getDeviceInfo().getFunction() != null);
        Host.settle(500);
    }

    @Test
    public void openLotDeviceOpensTheHomeAndOpenMmkTheMmkTab() {
        HomeActivity home = openHome("openLotDevice");
        assertTrue(Host.screen().contains("连接设备"));
        home.finish();
        openHome("openMMK");
        assertTrue(Host.screen().contains("健康学堂"));
    }

    @Test
    public void connectingShowsTheDeviceGreysWhatItLacksAndRecordsTheUse() throws Exception {
        HomeActivity home = openHome("openLotDevice");
        connect();
        assertTrue(Host.screen().contains("C2024001"));
        int disabled = ContextCompat.getColor(home, R.color.text_disable_color);
        // This trainer's function greys one entry and leaves the other enabled.
        assertEquals(disabled, ((TextView) home.findViewById(R.id.tv_fbkf)).getCurrentTextColor());
        assertTrue(((TextView) home.findViewById(R.id.tv_xbkf)).getCurrentTextColor() != disabled);
        // The connected MAC is saved as the last device, and the server must receive the device's
        // id.
        assertEquals(Host.TRAINER_MAC, AppSPUtils.readLastConnectDeviceMac());
        Host.waitFor(() -> get("admin/mmk/received").contains("C47F51202401"));
        // the battery runs out: its icon changes and the low-battery tip shows once
        trainer().setBattery(0);
        Host.waitFor(() -> Host.dialogTexts().contains("设备电量低，请及时充电"));
    }

    @Test
    public void theTrainersRepliesAreDecoded() {
        openHome("openLotDevice");
        connect();
        // Waits until the lease count in the app's device info matches the trainer's own value.
        Host.waitFor(() -> BleUtils.getInstance().getDeviceInfo().getLeaseCount() == trainer().leaseCount);
        // V12132468: supplier 1, type 2, version 1.3, built 24-06-18, kept as "hardware,software"
        assertEquals("1.2.13,2.4.68", com.selviro.ysframework.other.UserSPUtils.readDeviceVersion());
        assertEquals(trainer().battery, BleUtils.getInstance().getDeviceInfo().getBattery());
        // the link sends connected, serial and version at once, then the lease query
        assertTrue(trainer().received.containsAll(java.util.Arrays.asList("B1", "SN", "V0", "K0")));
    }

    @Test
    public void theLastDeviceReconnectsWhenTheHomeOpens() {
        Host.server();
        Host.startHost();
        // The MAC is stored before the command, so opening the home finds it and reconnects
        // without any tap.
        AppSPUtils.saveLastConnectDeviceMac(Host.TRAINER_MAC);
        Host.plugin("openLotDevice", "tok-demo", "H1");
        Host.waitFor(() -> Host.screen().contains("C2024001"));
    }

    @Test
    public void aDeviceTypeTheServerDoesNotKnowIsRefused() {
        openHome("openLotDevice");
        // The trainer is shared across tests through the static peripheral list, so its type is
        // put back in finally.
        trainer().type = 'X';
        try {
            Host.tapText("连接设备");
            Host.waitFor(() -> Host.dialogTexts().contains("C2024001"));
            Host.tapText("C2024001");
            Host.settle(1500);
            // An unknown type must leave the app unconnected, with the home showing no device.
            assertTrue(!BleUtils.getInstance().isConnected());
            assertTrue(Host.screen().contains("未连接设备"));
        } finally {
            trainer().type = 'C';
        }
    }

    @Test
    public void deviceTypeJGreysEveryEntry() throws Exception {
        Host.server();
        // The server is told about type J before the home opens, and with this setup every
        // training entry must come out greyed.
        Host.post("admin/mmk/deviceType", null, "{\"type\":\"J\",\"param\":{\"statusXbkfAll\":1,\"statusPdjkfAll\":1}}".getBytes(StandardCharsets.UTF_8));
        HomeActivity home = openHome("openLotDevice");
        trainer().type = 'J';
        try {
            connect();
            int disabled = ContextCompat.getColor(home, R.color.text_disable_color);
            for (int id : new int[]{R.id.tv_pdjxl, R.id.tv_xbkf, R.id.tv_fbkf, R.id.tv_pdjkf}) {
                assertEquals(disabled, ((TextView) home.findViewById(id)).getCurrentTextColor());
            }
        } finally {
            trainer().type = 'C';
        }
    }

    @Test
    public void mmkTabOpensKnowledgePagesAndTheQuestionnaire() throws Exception {
        openHome("openLotDevice");
        Host.tapText("课堂");
        Host.tapText("健康学堂");
        YxzWebViewActivity page = Host.waitForScreen(YxzWebViewActivity.class);
        String url = page.getIntent().getStringExtra("webUrl");
        assertTrue(url.endsWith("mmk/knowledge/page/25"));
        page.finish();
        Host.waitForScreen(HomeActivity.class);
        Host.tapText("问卷评估");
        Host.waitForScreen(QuestionEvaluationActivity.class);
        Host.waitFor(() -> Host.screen().contains("从不"));
        // Answering one question and submitting returns to the home screen, and the server must
        // have received the save-answer call.
        Host.tapText("6周内");
        Host.tapText("从不");
        Host.tapText("提交");
        Host.waitForScreen(HomeActivity.class);
        assertTrue(get("admin/mmk/received").contains("BISaveQuestionAnswer"));
    }

    @Test
    public void recordsTabCountsTheSavedRecords() throws Exception {
        openHome("openLotDevice");
        int idx = com.selviro.ysframework.other.LoginUtils.readUserInfo().getDocmentidx();
        // A finished record for the signed-in user's document index is posted with the token, so
        // the records tab has at least one record to count.
        String body = "{\"docmentrecorddocmentidx\":" + idx + ",\"docmentrecordprojecttypeid\":3105,\"docmentrecordprojectcode\":3105001,"
                + "\"docmentrecordbegindate\":\"2026-12-01\",\"docmentrecordbegintime\":\"08:00:00\",\"docmentrecordstate\":\"BIDRSTFN\"}";
        Host.post("mmk/recordapi/BISaveDocmentRecord", "tok-demo", body.getBytes(StandardCharsets.UTF_8));
        Host.tapText("记录");
        // Waits until the count text is filled in. The training count must include the posted
        // record, and the other count must stay 0.
        Host.waitFor(() -> ((TextView) Host.top().findViewById(R.id.tv_pdjxl_count)).getText().length() > 0);
        int training = Integer.parseInt(((TextView) Host.top().findViewById(R.id.tv_pdjxl_count)).getText().toString());
        assertTrue(training >= 1);
        assertEquals("0", ((TextView) Host.top().findViewById(R.id.tv_xbkf_count)).getText().toString());
    }

    @Test
    public void meTabShowsTheUserAndTheUnreadDotUntilTheMessageIsRead() {
        HomeActivity home = openHome("openLotDevice");
        Host.tapText("我的");
        // The me tab shows the user's name and the masked phone number from the login data.
        assertTrue(Host.screen().contains("王小美"));
        assertTrue(Host.screen().contains("138****0001"));
        View dot = home.findViewById(R.id.v_me_item_point);
        // The unread dot shows while a system message is unread, and must hide once the message
        // has been opened and its screen closed.
        Host.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        Host.tapText("系统消息");
        Host.tapText("欢迎使用盆底训练");
        Host.settle(1000);
        Host.top().finish();
        Host.waitForScreen(HomeActivity.class);
        Host.waitFor(() -> dot.getVisibility() == View.GONE);
    }

    static String get(String path) {
        // Checked exceptions become an AssertionError, so callers, including waitFor lambdas, need
        // no throws clause.
        try {
            return Host.get(path, null).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
