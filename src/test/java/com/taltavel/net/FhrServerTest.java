package com.taltavel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elnovo.jjs.elnovo.Application;
import com.google.gson.JsonObject;
import com.taltavel.app.model.LoginManager;
import com.taltavel.model.BaseResponse;
import com.taltavel.model.RecordDetailResponse;
import com.taltavel.model.RemoteRecord;
import com.taltavel.model.RemoteRecordResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import io.dcloud.Await;
import io.dcloud.Host;

@RunWith(RobolectricTestRunner.class)
public class FhrServerTest {
    private static int sMothers;
    private final MineApiProvider api = MineApiProvider.getInstance();

    @Before
    public void setUp() {
        Host.server();
    }

    /** A new mother on the server with the given doctor-reading credits; returns her token. */
    public static String mother(String credits) throws Exception {
        return mother(credits, "");
    }

    /** A new mother with the given credits who rents a monitor for 9 more days; returns her token. */
    public static String renter(String credits) throws Exception {
        return mother(credits, ",\"order\":{\"productName\":\"胎心监护仪\",\"specId\":\"标准版\",\"moneyRentalShow\":2.0,\"usableDay\":\"9\","
                + "\"renewal\":{\"dayRentAmount\":\"2.00\",\"expiresUnit\":\"1\",\"expiresLength\":\"30\"}}");
    }

    private static String mother(String credits, String order) throws Exception {
        String token = "tok-test-" + (++sMothers);
        Host.post("admin/fhr/mother", null, ("{\"token\":\"" + token + "\",\"realName\":\"测试\",\"age\":\"30\",\"gravidaWeek\":\"30周\",\"usableCount\":\""
                + credits + "\"" + order + "}").getBytes(StandardCharsets.UTF_8));
        return token;
    }

    public static void record(String token, int minutes, long begin) throws Exception {
        JsonObject spec = new JsonObject();
        spec.addProperty("token", token);
        spec.addProperty("minutes", minutes);
        spec.addProperty("baseline", 140);
        spec.addProperty("begin", begin);
        Host.uploadRecord(spec);
    }

    private RemoteRecord[] page(String token, int page) {
        RemoteRecordResponse response = Await.call(o -> api.fetchRecordList(token, page, o));
        return response.data.list.toArray(new RemoteRecord[0]);
    }

    @Test
    public void initUserInfoLoadsTheMotherOfTheToken() {
        Application.mUserToken = "tok-demo";
        Application.initUserInfo();
        Host.waitFor(() -> LoginManager.getInstance().mMotherInfo != null);
        assertEquals("王小美", LoginManager.getInstance().mMotherInfo.realName);
        assertEquals("3", Application.getInstance().mMotherInfo.usableCount);
        assertEquals(LoginManager.getInstance().mLoginUser.id, Application.mUserId);
        assertFalse(Application.mUserId.isEmpty());
    }

    @Test
    public void recordListIsPagedNewestFirstAndDeleteTakesOneOut() throws Exception {
        String token = mother("0");
        for (int i = 0; i < 11; i++) {
            record(token, 1, 1_700_000_000_000L + i * 60_000L);
        }
        RemoteRecord[] first = page(token, 1);
        assertEquals(10, first.length);
        assertEquals("1700000600000", first[0].beginDate);
        assertEquals(1, page(token, 2).length);

        BaseResponse deleted = Await.call(o -> api.delFhr(token, first[0].id, o));
        assertTrue(deleted.isSuccess());
        assertEquals("1700000540000", page(token, 1)[0].beginDate);
        assertEquals(0, page(token, 2).length);
        // another mother's token cannot delete it
        String other = mother("0");
        BaseResponse foreign = Await.call(o -> api.delFhr(other, first[1].id, o));
        assertFalse(foreign.isSuccess());
    }

    @Test
    public void doctorReadingNeedsTwentyMinutesAndSpendsACredit() throws Exception {
        String token = mother("1");
        record(token, 25, 1_700_000_000_000L);
        record(token, 21, 1_700_100_000_000L);
        record(token, 12, 1_700_200_000_000L);
        RemoteRecord[] records = page(token, 1);
        BaseResponse tooShort = Await.call(o -> api.doAskMore(token, records[0].id, "", "1", "1", o));
        assertFalse(tooShort.isSuccess());
        BaseResponse asked = Await.call(o -> api.doAskMore(token, records[1].id, "", "1", "1", o));
        assertTrue(asked.isSuccess());
        BaseResponse noCredit = Await.call(o -> api.doAskMore(token, records[2].id, "", "1", "1", o));
        assertFalse(noCredit.isSuccess());
        RecordDetailResponse detail = Await.call(o -> api.fetchRecordInfo(token, records[1].id, true, o));
        assertTrue(detail.data.hasAsk());
        assertEquals("0", Await.<com.taltavel.model.MotherResponse>call(o -> api.fetchMotherInfo(token, o)).data.gravidaVo.usableCount);

        String unlimited = mother("-1");
        record(unlimited, 25, 1_700_000_000_000L);
        String id = page(unlimited, 1)[0].id;
        assertTrue(Await.<BaseResponse>call(o -> api.doAskMore(unlimited, id, "", "1", "1", o)).isSuccess());
        assertEquals("-1", Await.<com.taltavel.model.MotherResponse>call(o -> api.fetchMotherInfo(unlimited, o)).data.gravidaVo.usableCount);
    }

    @Test
    public void aiScoreIsComputedFromTheUploadedHeartRates() throws Exception {
        String token = mother("0");
        record(token, 25, 1_700_000_000_000L);
        record(token, 5, 1_700_100_000_000L);
        RemoteRecord[] records = page(token, 1);
        for (RemoteRecord record : records) {
            assertTrue(Await.<BaseResponse>call(o -> api.doAskBody(token, record.id, "2", "1", o)).isSuccess());
        }
        RemoteRecord scored = Await.<RecordDetailResponse>call(o -> api.fetchRecordInfo(token, records[1].id, true, o)).data;
        assertEquals(1, scored.hasAiScore);
        assertTrue(scored.autoScore.success);
        assertEquals(5, scored.autoScore.param.items.size());
        assertEquals("140bpm", scored.autoScore.param.items.get(0).remark);
        assertEquals(2, scored.autoScore.param.items.get(0).value);
        assertEquals(scored.score, Integer.parseInt(scored.autoScore.param.score));
        // 25 minutes with an acceleration every 3 minutes: 8 accelerations, movements merged
        assertEquals("8次", scored.autoScore.param.items.get(3).remark);
        assertEquals(8, scored.fmCount);
        assertEquals(5, scored.hFmCount);

        RemoteRecord tooShort = Await.<RecordDetailResponse>call(o -> api.fetchRecordInfo(token, records[0].id, true, o)).data;
        assertEquals(3, tooShort.hasAiScore);
        assertNotNull(tooShort.autoScore.errmsg_text);
    }
}
