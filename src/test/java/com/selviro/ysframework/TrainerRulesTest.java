/*
 * Checks of the rules that the trainer screens depend on, made without the UI. Most tests call the
 * test server directly through call, each with a user made by newUser, so that only their own
 * records count. saveRecord stamps every record with today's date in the default time zone, which
 * the one-drill-a-day schedule check relies on. The last two tests build response and request
 * objects directly and check the values they derive or that Gson writes out.
 */
package com.selviro.ysframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selviro.ysframework.http.api.LoadDrillProjectApi;
import com.selviro.ysframework.http.api.LoadReportApi;
import com.selviro.ysframework.http.api.SaveDrillProjectApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import io.dcloud.Host;

/** The rules the trainer's jobs rest on: record counts, plan progress, the schedule, report grades, request fields. */
@RunWith(RobolectricTestRunner.class)
public class TrainerRulesTest {

    /**
     * Posts the body as UTF-8 to the path with the given token and returns the parsed reply.
     */
    private static JsonObject call(String path, String token, String body) throws Exception {
        return Host.post(path, token, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A user of its own, so that other tests' records do not count. */
    private static int newUser(String token) throws Exception {
        // The remainder is taken before Math.abs, so the value stays within 0 to 9999 and Math.abs
        // never meets Integer.MIN_VALUE. It is not padded, so a remainder of 42 gives 139000042.
        // Returns the new document index from the reply's data.
        return call("admin/mmk/user", null, "{\"token\":\"" + token + "\",\"personphone\":\"1390000" + Math.abs(token.hashCode() % 10000)
                + "\",\"usernick\":\"测试\"}").getAsJsonObject("data").get("docmentidx").getAsInt();
    }

    private static void saveRecord(String token, int idx, String fields) throws Exception {
        // The fields follow the index and begin date, so they must be bare JSON members;
        // SimpleDateFormat uses the default time zone, so the date is the device's today.
        call("mmk/recordapi/BISaveDocmentRecord", token, "{\"docmentrecorddocmentidx\":" + idx + ",\"docmentrecordbegindate\":\""
                + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "\"," + fields + "}");
    }

    @Test
    public void recordsCountUnderTheirTypeTheirGroupAndPelvicTraining() throws Exception {
        Host.server();
        int idx = newUser("tok-count");
        // Three records of three project types: two of them count as training, each group checked
        // below gets one, and assessment gets none.
        saveRecord("tok-count", idx, "\"docmentrecordprojecttypeid\":3105,\"docmentrecordprojectcode\":3105001");
        saveRecord("tok-count", idx, "\"docmentrecordprojecttypeid\":3202,\"docmentrecordprojectcode\":374946750315626496");
        saveRecord("tok-count", idx, "\"docmentrecordprojecttypeid\":2001,\"docmentrecordprojectcode\":2001001");
        // The counts come back per category for this user's records.
        JsonObject counts = call("mmk/recordapi/WLGetProjectTypeID", "tok-count", "{}").getAsJsonObject("data");
        assertEquals(2, counts.get("trainingcount").getAsInt());
        assertEquals(1, counts.get("pressurefastmusclecount").getAsInt());
        assertEquals(1, counts.get("stressbiofeedbackcount").getAsInt());
        assertEquals(1, counts.get("emgbiofeedbackcount").getAsInt());
        assertEquals(1, counts.get("myoelectricslowmusclecount").getAsInt());
        assertEquals(1, counts.get("chestcount").getAsInt());
        assertEquals(0, counts.get("assessmentcount").getAsInt());
        // the list for a group holds its members' records
        assertEquals(2, call("mmk/recordapi/BILoadDocmentRecord", "tok-count",
                "{\"defineid\":\"2112\",\"docmentrecordprojectcode\":11111,\"docmentrecorddatetime\":\"\"}").getAsJsonArray("data").size());
    }

    @Test
    public void aPlanAdvancesByItsFinishedDrillsAndAllowsOneADay() throws Exception {
        Host.server();
        int idx = newUser("tok-plan");
        // The plan has two stages of one project each, 60 and 90 seconds long.
        call("admin/mmk/scheme", null, "{\"token\":\"tok-plan\",\"scheme\":{\"tbidocmentschemeCode\":8001,\"tbidocmentschemeDesc\":\"方案\",\"stages\":["
                + "{\"tbidocmentschemestageCode\":8101,\"drillProjectList\":[{\"tbidocmentschemestageprojectCode\":8111,\"tbidocmentschemestageprojectLongtime\":60}]},"
                + "{\"tbidocmentschemestageCode\":8102,\"drillProjectList\":[{\"tbidocmentschemestageprojectCode\":8121,\"tbidocmentschemestageprojectLongtime\":90}]}]}}");
        String schedule = "{\"docmentrecordschemecode\":8001,\"docmentscheduletype\":\"SCHEME\"}";
        // Before any drill the schedule answers 200.
        assertEquals(200, call("mmk/recordapi/BILoadDocmentSchedule", "tok-plan", schedule).get("code").getAsInt());
        // The first stage's only project, finished with 60 seconds used.
        saveRecord("tok-plan", idx, "\"docmentrecordschemecode\":8001,\"docmentrecordschemestageprojectcode\":8111,\"docmentrecordusedtime\":60,"
                + "\"docmentrecordstate\":\"BIDRSTFN\"");
        // an unfinished drill does not count
        saveRecord("tok-plan", idx, "\"docmentrecordschemecode\":8001,\"docmentrecordschemestageprojectcode\":8121,\"docmentrecordstate\":\"BIDRSTBT\"");
        JsonObject plan = call("mmk/schemeapi/BIDocmentScheme", "tok-plan", "{\"defineid\":\"2211\"}").getAsJsonArray("data").get(0).getAsJsonObject();
        // Two stages, one of them done, since the first stage's only project is finished.
        assertEquals(2, plan.get("tbidocmentschemeStageqty").getAsInt());
        assertEquals(1, plan.get("tbidocmentschemeDonestageqty").getAsInt());
        assertEquals(1, plan.get("tbidocmentschemeDoneprojectqty").getAsInt());
        // Lengths come back in milliseconds: (60 + 90) × 1000 = 150000 in all, and 60 × 1000 =
        // 60000 done.
        assertEquals(150000, plan.get("tbidocmentschemeLongtime").getAsInt());
        assertEquals(60000, plan.get("tbidocmentschemeDonelongtime").getAsInt());
        JsonObject second = call("mmk/schemeapi/BIDocmentSchemeStage", "tok-plan", "{\"docmentschemestagedocmentschemecode\":\"8001\"}")
                .getAsJsonArray("data").get(1).getAsJsonObject();
        // The second stage, whose only project was left unfinished, reports BISCSTNS.
        assertEquals("BISCSTNS", second.get("tbidocmentschemestageState").getAsString());
        // a drill of the plan was finished today: the next waits for tomorrow
        assertEquals(400, call("mmk/recordapi/BILoadDocmentSchedule", "tok-plan", schedule).get("code").getAsInt());
    }

    @Test
    public void reportGradesAreComputedWhereTheServerGaveNone() {
        // The JSON holds no result of its own, so the grades come from the client's rules applied
        // to these parameters; the assertions pin the values those rules give for this input.
        LoadReportApi.Bean bean = new LoadReportApi.Bean("{\"AP.C.I.V\":4,\"AP.C.II.V\":1,\"WB.B.AVG.V\":7,\"WB.B.CV.V\":0.25,"
                + "\"CI.F.P.V\":35,\"RRLV.FS\":\"C\"}");
        LoadReportApi.Bean.ReportParam report = bean.getReportParam();
        assertEquals("较差", report.getResult());
        assertEquals(R.string.level_remark_2, report.getLevelRemark());
        assertEquals("A-", report.getGrade());
        assertEquals("B+", report.getPdjGrade());
        assertEquals("C", report.getKsGrade());
        // An empty parameter string still yields a report, whose result falls back to 继续努力.
        assertEquals("继续努力", new LoadReportApi.Bean("").getReportParam().getResult());
    }

    @Test
    public void requestsCarryTheirOperationCodes() {
        com.tencent.mmkv.MMKV.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        // The constructor picks the operation from the code it is given: 374946424514674688 yields
        // 3011 with project type 1001 and project code 0, whereas 3105001 below yields 3012.
        JsonObject pressureAssessment = gson.toJsonTree(new LoadDrillProjectApi("13800000001", 374946424514674688L)).getAsJsonObject();
        assertEquals("3011", pressureAssessment.get("defineid").getAsString());
        assertEquals("1001", pressureAssessment.get("projecttypeid").getAsString());
        assertEquals(0, pressureAssessment.get("projectcode").getAsLong());
        assertEquals("3012", gson.toJsonTree(new LoadDrillProjectApi("13800000001", 3105001L)).getAsJsonObject().get("defineid").getAsString());
        // A first argument of 0 yields 3001 and 5 yields 3002; projectkind BAPJKDSS is checked
        // only on the second.
        assertEquals("3001", gson.toJsonTree(new SaveDrillProjectApi(0, "新", "3105", true, "1", "[]")).getAsJsonObject().get("defineid").getAsString());
        JsonObject change = gson.toJsonTree(new SaveDrillProjectApi(5, "改", "3105", false, "1", "[]")).getAsJsonObject();
        assertEquals("3002", change.get("defineid").getAsString());
        assertTrue("BAPJKDSS".equals(change.get("projectkind").getAsString()));
    }
}
