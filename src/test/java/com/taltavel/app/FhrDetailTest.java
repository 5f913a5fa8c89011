/*
 * UI tests of the record detail page that the host opens through the fhrDetail plugin, on a test
 * server seeded by each test. openScored is the shared setup. It creates a mother with a given
 * number of reading credits, stores one record of the given length and sends a request for it
 * through the app's own API client. It then starts the host and waits for the page to show the
 * heart-rate value. The tests then drive the page's doctor-reading, playback, landscape and share
 * actions and check dialogs, toasts and the screen that follows.
 */
package com.taltavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dasiku.yibeinuo.R;
import com.taltavel.app.doctor.YxzAiDetailActivity;
import com.taltavel.app.vc.report.YxzReportActivity;
import com.taltavel.fhr.checkAndPlay.ScoreDetailAct;
import com.taltavel.fhr.debuger.BuyServiceAct;
import com.taltavel.model.BaseResponse;
import com.taltavel.model.RemoteRecord;
import com.taltavel.model.RemoteRecordResponse;
import com.taltavel.net.MineApiProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import io.dcloud.Await;
import io.dcloud.Host;

/** The record detail the host opens with fhrDetail: AI score, player, doctor reading and reports, on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FhrDetailTest {

    /** A mother with the given credits and one scored record of the given minutes, opened with fhrDetail; returns the record's id. */
    static String openScored(String credits, int minutes) throws Exception {
        Host.server();
        String token = Host.mother(credits);
        // A fixed start timestamp makes the record the same on every run.
        Host.record(token, minutes, 1_765_000_000_000L);
        MineApiProvider api = MineApiProvider.getInstance();
        // Await blocks on the callback-style client; the new mother has only this record, so the
        // first item of page 1 is it.
        RemoteRecord record = Await.<RemoteRecordResponse>call(o -> api.fetchRecordList(token, 1, o)).data.list.get(0);
        Await.<BaseResponse>call(o -> api.doAskBody(token, record.id, "2", "1", o));
        Host.startHost();
        Host.plugin("fhrDetail", token, record.id);
        Host.waitForScreen(YxzAiDetailActivity.class);
        // The page counts as loaded once the 140 bpm value shows.
        Host.waitFor(() -> Host.screen().contains("[140bpm]"));
        return record.id;
    }

    private static String text(int id) {
        // Reads a TextView on the top activity; an id absent from it gives a NullPointerException.
        return ((TextView) Host.top().findViewById(id)).getText().toString();
    }

    @Test
    public void theAiPageShowsTheScoreAndPlaysTheSound() throws Exception {
        openScored("0", 25);
        // the doctor-reading bar is filled in once the record has loaded
        Host.waitFor(() -> !text(R.id.bottom_tip).isEmpty());
        // The count shown in brackets must read 8.
        assertTrue(Host.screen().contains("[8次]"));
        // the total time is the record's length
        assertEquals("/ 25:00", text(R.id.time_right));
        Host.tap("play");
        Host.settle(2000);
        // After two seconds of playback, the clock and heart-rate fields must have left their idle
        // values 00:00 and --.
        assertNotEquals("00:00", text(R.id.time));
        assertNotEquals("--", text(R.id.fhr));
    }

    @Test
    public void aDoctorReadingIsAskedWithACreditThenItsReplyAndReportRead() throws Exception {
        String id = openScored("1", 25);
        Host.tap("doView");
        Host.waitFor(() -> Host.dialogTexts().contains("剩余医生判读1次，是否继续？"));
        Host.tapText("确定");
        ScoreDetailAct reading = Host.waitForScreen(ScoreDetailAct.class);
        // The reading screen receives the record's length in seconds as a string: 25 minutes × 60
        // = 1500.
        assertEquals("1500", reading.getIntent().getStringExtra("tmLong"));
        // the pending reading is named on the page, and loading it brings no network error
        Host.waitFor(() -> "医生判读中".equals(text(R.id.tv_optitle)));
        assertNotEquals("网络异常，请稍后重试", String.valueOf(ShadowToast.getTextOfLatestToast()));
        String reply = "{\"recordId\":\"" + id + "\",\"remark\":\"胎心基线正常，反应型\",\"doctor\":{\"doctorName\":\"张医生\",\"hospitalName\":\"市妇幼保健院\"},"
                + "\"fhrType\":{\"typeName\":\"正常\"},\"ucType\":{\"typeName\":\"无宫缩\"},\"proposals\":[\"继续每日监护\"]}";
        // The doctor's reply is posted to the server while the page still shows the reading as
        // pending.
        Host.post("admin/fhr/reply", null, reply.getBytes(StandardCharsets.UTF_8));
        // while the reading is pending its dialog reloads the page
        Host.tap("doView");
        Host.waitFor(() -> Host.dialogTexts().contains("确定"));
        Host.tapText("确定");
        // After the reload, the doctor's and the hospital's names appear on the page.
        Host.waitFor(() -> Host.screen().containsAll(java.util.Arrays.asList("张医生", "市妇幼保健院")));
        Host.tap("doView");
        Host.waitForScreen(YxzReportActivity.class);
        // The report joins the remark, a line break, then the doctor and the hospital separated by
        // two spaces.
        Host.waitFor(() -> Host.screen().toString().contains("医生判读：胎心基线正常，反应型\n张医生  市妇幼保健院"));
    }

    @Test
    public void creditsDecideWhetherAReadingIsAskedOrBought() throws Exception {
        // With zero credits, the dialog sends the user to buy a reading.
        openScored("0", 25);
        Host.tap("doView");
        Host.waitFor(() -> Host.dialogTexts().contains("当前医生判读剩余次数为0，需购买医生判读权益后才能发起。"));
        Host.tapText("去购买");
        Host.waitForScreen(BuyServiceAct.class);
        Host.tapText("医生判读10次");
        // Buying the ten-reading pack ends with the 支付失败 toast here.
        Host.waitFor(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // A credit value of -1 skips the remaining-count prompt and asks a plain confirmation
        // instead.
        openScored("-1", 25);
        Host.tap("doView");
        Host.waitFor(() -> Host.dialogTexts().contains("是否发起医生判读?"));
        // the server cannot be reached: the wait ends with a message
        com.taltavel.net.AppConfig.BASE_URL = "http://127.0.0.1:1/";
        Host.tapText("确定");
        // The dialog must also be gone, so the wait covers the whole failed request and not just
        // the toast.
        Host.waitFor(() -> "网络异常，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && Host.dialog() == null);

        // 15 minutes is under the 20-minute minimum, so the request is refused even with a credit.
        openScored("1", 15);
        Host.tap("doView");
        Host.waitFor(() -> Host.dialogTexts().contains("本次监护时长不足20分钟，不能发起医生判读，建议重新监护。"));
    }

    @Test
    public void withoutStorageThePageAsksForItFirst() throws Exception {
        Host.server();
        String token = Host.mother("0");
        Host.record(token, 25, 1_765_000_000_000L);
        String id = Await.<RemoteRecordResponse>call(o -> MineApiProvider.getInstance().fetchRecordList(token, 1, o)).data.list.get(0).id;
        Host.startHost();
        // Storage permissions are denied before the page opens, so the page has to request them.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.plugin("fhrDetail", token, id);
        YxzAiDetailActivity page = Host.waitForScreen(YxzAiDetailActivity.class);
        // Of the requested permissions, only READ_EXTERNAL_STORAGE is checked.
        assertTrue(java.util.Arrays.asList(org.robolectric.Shadows.shadowOf(page).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    @Test
    public void theCurvePlaysInLandscape() throws Exception {
        openScored("0", 25);
        Host.tapText("横屏查看");
        Host.waitForScreen(com.taltavel.app.vc.YxzPlayActivity.class);
    }

    @Test
    public void sharingWithoutWeChatSavesTheCurveToTheGallery() throws Exception {
        openScored("0", 25);
        Host.tapText("分享");
        // Without WeChat, sharing falls back to saving the curve to the gallery, which the toast
        // confirms.
        Host.waitFor(() -> "已保存至系统相册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
