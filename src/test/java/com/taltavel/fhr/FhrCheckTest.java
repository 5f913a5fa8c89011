/*
 * Tests the fetal-heart monitoring flow that the host's check command opens, against the
 * replacement server and the simulated monitor that Host.startHost places in range. It also tests
 * LmtpDecoder's packet parsing on its own. openCheck leaves the test on the home screen with the
 * monitor listed; recordAndSave must be called on the monitor screen and ends on the player. Local
 * saving is checked through RecordDBManager, uploading through the server's record list for the
 * new mother's token, and screen state through Host's text and view lookups.
 */
package com.taltavel.fhr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavel.app.vc.detail.DoctorDetailActivity;
import com.taltavel.app.vc.home.YxzBlueListFragmet;
import com.taltavel.app.vc.home.YxzMainActivity;
import com.taltavel.app.vc.record.MainRecordActivity;
import com.taltavel.fhr.checkAndPlay.LocalRecordListAct;
import com.taltavel.fhr.checkAndPlay.MonitorActivity;
import com.taltavel.fhr.checkAndPlay.PlayActivity;
import com.taltavel.fhr.setting.DPermissions;
import com.taltavel.fhr.setting.SettingAct;
import com.taltavel.lmtpdecorder.LmtpDecoder;
import com.taltavel.lmtpdecorder.data.FhrData;
import com.taltavel.lmtpdecorder.data.MhrData;
import com.taltavel.lmtpdecorder.data.VersionData;
import com.taltavel.model.RemoteRecordResponse;
import com.taltavel.net.MineApiProvider;
import com.taltavel.service.SPPBluetoothService;
import com.taltavel.greendao.RecordDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.Await;
import io.dcloud.Host;

/** Fetal-heart monitoring as the host's check command opens it, with the monitor stand-in in range. */
@RunWith(RobolectricTestRunner.class)
public class FhrCheckTest {

    /** check for a new mother who rents a monitor; the permission prompt is accepted and the scan lists the monitor. */
    private static String openCheck() throws Exception {
        Host.server();
        String token = Host.renter("0");
        Host.startHost();
        Host.plugin("check", token);
        Host.waitForScreen(YxzMainActivity.class);
        // Tapping here starts the search, and the wait ends once the monitor's device name is
        // listed.
        Host.tapText("去开启");
        Host.waitFor(() -> Host.screen().contains("eFM602021080218"));
        return token;
    }

    /** On the monitor screen: records a few seconds and stops early; the record is saved and the player opens. */
    private static void recordAndSave() {
        Host.tapText("开始监护");
        Host.tapText("确定");
        // Only a few seconds are recorded, far under the 10 minutes the scoring test's expected
        // refusal depends on.
        Host.settle(3000);
        Host.tapText("终止录制");
        Host.tapText("强制退出");
        Host.waitForScreen(PlayActivity.class);
    }

    @Test
    public void aMonitoredRecordIsSavedUploadedAndReplayed() throws Exception {
        String token = openCheck();
        // Counted first, since the local database may keep rows from earlier tests.
        int local = RecordDBManager.loadAll().size();
        // a rotation re-creates the home screen with its one device list
        Host.recreate();
        // After re-creation exactly one fragment sits in the tab container, so the restored one
        // was not added twice.
        assertEquals(1, ((YxzMainActivity) Host.top()).getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == com.dasiku.yibeinuo.R.id.real_tab_content_yb).count());
        Host.tapText("去开启");
        Host.waitFor(() -> Host.screen().contains("eFM602021080218"));
        Host.tapText("eFM602021080218");
        Host.waitForScreen(MonitorActivity.class);
        // Waits for 100% and for a three-digit number just before the heart-rate label, the live
        // reading from the monitor.
        Host.waitFor(() -> Host.screen().contains("100%") && Host.screen().get(Host.screen().indexOf("胎心") - 1).matches("\\d{3}"));
        recordAndSave();
        // There must be one more local record, and below, one record on the server for this
        // mother, whose token started with none.
        assertEquals(local + 1, RecordDBManager.loadAll().size());
        Host.waitFor(() -> Await.<RemoteRecordResponse>call(o -> MineApiProvider.getInstance().fetchRecordList(token, 1, o)).data.list.size() == 1);
    }

    @Test
    public void aLocalRecordIsReplayedAndSubmittedForScoring() throws Exception {
        openCheck();
        Host.tapText("eFM602021080218");
        Host.waitForScreen(MonitorActivity.class);
        recordAndSave();
        Host.top().onBackPressed();
        Host.waitForScreen(YxzMainActivity.class);
        Host.tapText("监护记录");
        // a long press opens the records kept on the phone
        Host.waitForScreen(MainRecordActivity.class).findViewById(com.dasiku.yibeinuo.R.id.lv_local_view).performLongClick();
        LocalRecordListAct local = Host.waitForScreen(LocalRecordListAct.class);
        // Taps the record by the time text its row shows.
        Host.tapText(((android.widget.TextView) local.findViewById(com.dasiku.yibeinuo.R.id.tv_local_time)).getText().toString());
        Host.waitForScreen(PlayActivity.class);
        Host.tap("doAsk");
        Host.tapText("提交");
        Host.waitForScreen(DoctorDetailActivity.class);
        // The record lasted seconds, so scoring is refused for being under 10 minutes.
        Host.waitFor(() -> Host.dialogTexts().contains("监护时长不足10分钟，无法评分"));
    }

    @Test
    public void theMonitorScreenObeysTheSettings() throws Exception {
        openCheck();
        Host.tapText("设置");
        Host.waitForScreen(SettingAct.class);
        // Granted before the permission page opens, so that it reads the phone state as on.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Host.tapText("系统权限");
        Host.waitForScreen(DPermissions.class);
        assertEquals("已开启", ((android.widget.TextView) Host.top().findViewById(com.dasiku.yibeinuo.R.id.tv_telephone_status)).getText().toString());
        Host.top().onBackPressed();
        Host.waitForScreen(SettingAct.class);
        Host.tapText("蓝牙连接方式");
        // SPP is chosen as the connection type and 15 as the toco reset value; both must hold on
        // the next connection.
        Host.tapText("SPP");
        Host.tapText("宫缩复位值");
        Host.tapText("宫缩复位到15");
        Host.top().onBackPressed();
        Host.waitForScreen(YxzMainActivity.class);
        // a new search takes the connection type chosen
        Host.tap("bluethood");
        Host.waitFor(() -> Host.dialog() != null);
        Host.tapText("去开启");
        Host.settle(2000);
        Host.tapText("eFM602021080218");
        MonitorActivity monitor = Host.waitForScreen(MonitorActivity.class);
        // The toco label carries the chosen reset value.
        Host.waitFor(() -> Host.screen().contains("宫缩(15)"));
        // The service field is private. Reading it by reflection and polling until it is the SPP
        // service confirms that the chosen connection type took effect.
        java.lang.reflect.Field service = MonitorActivity.class.getDeclaredField("mBluetoothBaseService");
        service.setAccessible(true);
        Host.waitFor(() -> {
            try {
                return service.get(monitor) instanceof SPPBluetoothService;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // the reset asks the monitor for the chosen value
        Host.tap("rlv_toco_reset");
        // This is the Monitor instance startHost added to PERIPHERALS; its tocoBase records the
        // value the reset asked for.
        device.Monitor inRange = (device.Monitor) com.clj.fastble.BleManager.PERIPHERALS.stream().filter(p -> p instanceof device.Monitor).findFirst().get();
        Host.waitFor(() -> inRange.tocoBase == 15);
    }

    @Test
    public void leavingTheHomeScreenEndsItsSearch() throws Exception {
        openCheck();
        Host.top().finish();
        Host.settle(500);
        // No receiver of the home list fragment may stay registered, nor of any class whose name
        // starts with the fragment's, which covers nested classes.
        assertTrue(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver.getClass().getName().startsWith(YxzBlueListFragmet.class.getName())));
    }

    @Test
    public void theDecoderFindsPacketsInAStreamAndDropsBadOnes() {
        List<Object> decoded = new ArrayList<>();
        // The listener keeps decoded values in arrival order: data objects, the version's cmd and
        // channel numbers.
        LmtpDecoder decoder = new LmtpDecoder(new LmtpDecoder.Listener() {
            @Override
            public void onFhr(FhrData data) {
                decoded.add(data);
            }

            @Override
            public void onMhr(MhrData data) {
                decoded.add(data);
            }

            @Override
            public void onVersion(VersionData data) {
                decoded.add(data.cmd);
            }

            @Override
            public void onChannel(int channel) {
                decoded.add(channel);
            }
        });
        // status1: signal 3, auto movement, manual mark; status2: battery 4, fhr1 and toco present
        byte[] fhr = LmtpDecoder.packet(LmtpDecoder.FHR, (byte) 142, (byte) 0, (byte) 25, (byte) 7, (byte) 0x0F, (byte) 0x54);
        byte[] bad = LmtpDecoder.packet(LmtpDecoder.CHANNEL, (byte) 2);
        // Changing the last byte spoils the channel packet, which must be dropped, so no channel
        // appears among the results.
        bad[bad.length - 1]++;
        byte[] version = LmtpDecoder.packet(LmtpDecoder.VERSION, "V1.0.2".getBytes());
        // Three stray bytes come before the packets, and the decoder must skip them.
        byte[] stream = new byte[3 + fhr.length + bad.length + version.length];
        stream[0] = 0x12;
        stream[1] = 0x55;
        stream[2] = 0x00;
        System.arraycopy(fhr, 0, stream, 3, fhr.length);
        System.arraycopy(bad, 0, stream, 3 + fhr.length, bad.length);
        System.arraycopy(version, 0, stream, 3 + fhr.length + bad.length, version.length);
        // fed in two pieces that split a packet
        decoder.feed(stream, 7);
        decoder.feed(java.util.Arrays.copyOfRange(stream, 7, stream.length), stream.length - 7);

        // Only the fhr packet and the version come through.
        assertEquals(2, decoded.size());
        FhrData data = (FhrData) decoded.get(0);
        assertArrayEquals(new int[]{142, 25, 7, 3, 1, 1, 0, 4, 1, 0, 1},
                new int[]{data.fhr1, data.toco, data.afm, data.fhrSignal, data.afmFlag, data.fmFlag, data.tocoFlag, data.devicePower,
                        data.isHaveFhr1, data.isHaveFhr2, data.isHaveToco});
        assertEquals("V1.0.2", decoded.get(1));
    }
}
