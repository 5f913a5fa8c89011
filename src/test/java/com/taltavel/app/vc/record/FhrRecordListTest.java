/*
 * Drives the record list screen under Robolectric. openList seeds the replacement server with a
 * renting mother and her records, starts the host, sends checkList and waits for
 * MainRecordActivity to fill. Each test then acts through Host's taps, drags and dialog lookups.
 * It checks the outcome on screen through rows() and on the server through serverRecords, which
 * reads page 1 over the app's own API. Every test goes through openList, and its startHost call
 * first tears down the previous test's screens and singletons.
 */
package com.taltavel.app.vc.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dasiku.yibeinuo.R;
import com.taltavel.app.vc.detail.DoctorDetailActivity;
import com.taltavel.fhr.debuger.BuyServiceAct;
import com.taltavel.model.RemoteRecord;
import com.taltavel.model.RemoteRecordResponse;
import com.taltavel.net.MineApiProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.dcloud.Await;
import io.dcloud.Host;
import io.dcloud.PandoraEntryActivity;

/** The record list the host opens with checkList, and what it leads to, on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FhrRecordListTest {

    /** A renting mother with the given credits and records of the given minutes (the last one newest); opens checkList. */
    private static String openList(String credits, int... minutes) throws Exception {
        // The server starts only on the first call, but the app's base URL is pointed at it on
        // every call, which is what puts a test back on the server after it changed the URL.
        Host.server();
        String token = Host.renter(credits);
        for (int i = 0; i < minutes.length; i++) {
            // Begin times step one hour from a fixed base, so the last minutes value is the newest
            // record; the third record, for example, begins 7_200_000 ms after the first.
            Host.record(token, minutes[i], 1_765_000_000_000L + i * 3_600_000L);
        }
        Host.startHost();
        Host.plugin("checkList", token);
        Host.waitForScreen(MainRecordActivity.class);
        // With no records the list stays empty, and waiting for a row would time out after ten
        // seconds.
        if (minutes.length > 0) {
            Host.waitFor(() -> rows() > 0);
        }
        return token;
    }

    private static List<RemoteRecord> serverRecords(String token) {
        // Await runs the main looper until the API answers and turns an onError into an
        // AssertionError, so a failed fetch fails the test.
        return Await.<RemoteRecordResponse>call(o -> MineApiProvider.getInstance().fetchRecordList(token, 1, o)).data.list;
    }

    private static int rows() {
        RecyclerView list = Host.top().findViewById(R.id.recordList);
        // An adapter not yet attached counts as no rows, which lets waitFor poll before the list
        // is set up.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A finger drags over the refresh layout by dy pixels. */
    private static void drag(float dy) {
        // All four events start from the layout's centre, 50 ms apart. A negative dy moves the
        // finger up and a positive one pulls down.
        View layout = Host.top().findViewById(R.id.main_refresh);
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void theListShowsThePanelAndLoadsMorePagesAndRefreshes() throws Exception {
        // Twelve one-minute records with -1 credits. The panel must show the rental's 9 usable
        // days and the text for the credits, and the first page holds only 10 of the 12 rows.
        openList("-1", 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        assertTrue(Host.screen().containsAll(java.util.Arrays.asList("9", "不限")));
        assertEquals(10, rows());
        RecyclerView list = Host.top().findViewById(R.id.recordList);
        list.scrollToPosition(9);
        Host.settle(300);
        // the server cannot be reached: loading more ends, and the next try asks for the same page
        com.taltavel.net.AppConfig.BASE_URL = "http://127.0.0.1:1/";
        // Dragging up at the bottom asks for the next page, which fails against the unreachable
        // address.
        drag(-400);
        Host.settle(1000);
        Host.server();
        drag(-400);
        // Twelve rows, 10 plus the remaining 2, show that the failed page was asked for again
        // rather than skipped.
        Host.waitFor(() -> rows() == 12);
        list.scrollToPosition(0);
        Host.settle(300);
        // Pulling down at the top refreshes, which brings the list back to the first page of 10.
        drag(400);
        Host.waitFor(() -> rows() == 10);
    }

    @Test
    public void aRecordIsDeletedAfterConfirmingAndItsRemarkEdited() throws Exception {
        String token = openList("0", 5, 6);
        // Host.tap clicks the first visible remark button it meets depth-first, and the check
        // below reads the first record the server lists.
        Host.tap("rl_remark_btn");
        Host.waitFor(() -> Host.dialog() != null);
        ((TextView) Host.dialog().findViewById(R.id.ed_remark)).setText("早餐后监护");
        Host.dialog().findViewById(R.id.tv_remark_upload).performClick();
        Host.waitFor(() -> "早餐后监护".equals(serverRecords(token).get(0).remarks));

        Host.top().findViewById(R.id.lv_toco_view).performLongClick();
        Host.waitFor(() -> Host.dialogTexts().contains("您确定删除这条胎心监护数据吗？"));
        Host.tapText("确定");
        // Both the server and the list must drop to the one remaining record.
        Host.waitFor(() -> serverRecords(token).size() == 1 && rows() == 1);
    }

    @Test
    public void aDoctorReadingNeedsTwentyMinutesAndACredit() throws Exception {
        // Records of 25 and 15 minutes with 0 credits. The first row's button must give the
        // under-20-minutes dialog, and the row at adapter position 1 must give the no-credits
        // dialog, so that row passed the length rule.
        openList("0", 25, 15);
        Host.tap("rl_doctor_btn");
        Host.waitFor(() -> Host.dialogTexts().contains("本次监护时长不足20分钟，不能发起医生判读，建议重新监护。"));
        Host.dialog().dismiss();
        RecyclerView list = Host.top().findViewById(R.id.recordList);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_doctor_btn).performClick();
        Host.waitFor(() -> Host.dialogTexts().contains("当前医生判读剩余次数为0，需购买医生判读权益后才能发起。"));
        Host.tapText("去购买");
        Host.waitForScreen(BuyServiceAct.class);
    }

    @Test
    public void anAiScoreIsAskedThenOpenedWithItsExplanation() throws Exception {
        openList("0", 25);
        // without storage the permission is asked for first
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.tap("rv_ai_btn");
        Host.settle(500);
        assertTrue(Host.top() instanceof MainRecordActivity && java.util.Arrays.asList(org.robolectric.Shadows.shadowOf(Host.top())
                .getLastRequestedPermission().requestedPermissions).contains(android.Manifest.permission.READ_EXTERNAL_STORAGE));
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.tap("rv_ai_btn");
        Host.waitForScreen(DoctorDetailActivity.class);
        // The seeded record marks a movement at second 60 of each 180 s cycle. Within 25 minutes
        // (1500 s) that happens at 60, 240 and so on up to 1320, eight times.
        Host.waitFor(() -> Host.screen().contains("[8次]"));
        Host.tap("score_desc_view");
        Host.waitForScreen(YxzScoreDescActivity.class);
    }

    @Test
    public void theRentalIsRenewedUpToAPaymentThatFails() throws Exception {
        String token = openList("0");
        Host.tapText("续租");
        YxzRentActivity rent = Host.waitForScreen(YxzRentActivity.class);
        Host.waitFor(() -> Host.screen().contains("胎心监护仪"));
        // a second tap while the first is on its way orders nothing more
        View order = rent.findViewById(R.id.rlv_bottom_layout);
        order.performClick();
        order.performClick();
        Host.waitFor(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The server's detail for this order must list exactly one pending entry, so the second
        // click added none.
        assertEquals(1, Host.get("fhr/order/detail?orderId=" + rent.orderId, token).getAsJsonObject("data").getAsJsonObject("pending").size());
    }

    @Test
    public void rentingMoreGoesBackToTheHostPage() throws Exception {
        openList("0");
        // Cleared so that only callbacks from this tap count toward the check below.
        PandoraEntryActivity.CALLBACKS.clear();
        Host.tapText("开通权益");
        Host.waitFor(() -> PandoraEntryActivity.CALLBACKS.toString().contains("categoryId"));
    }
}
