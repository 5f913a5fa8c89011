// Part of the replacement server (see ReplacementServer): the pelvic-floor trainer's back end that the
// com.selviro.ysframework http/api classes call (paths "mmk/...", every answer wrapped as
// {code, message, data}). Users, device types, projects, plans, treatment plans, knowledge items,
// messages, hospitals, stores and firmware versions come in through the /admin/mmk/ calls; records,
// scores, templates, answers and settings through the app's own calls.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static server.ReplacementServer.GSON;

class TrainerApi {
    static final String FINISHED = "BIDRSTFN";
    static final String STAGE_DONE = "BISCSTFN";
    /** Record categories: a code stands for the project codes and type ids listed under it. */
    static final Map<String, List<String>> CATEGORIES = new LinkedHashMap<>();
    /** The record counts and the category each one counts. */
    static final Map<String, String> COUNTS = new LinkedHashMap<>();

    static {
        CATEGORIES.put("11111", Arrays.asList("374944849490608128", "374946750315626496", "3401", "374947262222041088"));
        CATEGORIES.put("374944849490608128", Arrays.asList("3101", "3103", "3104", "3105", "3106", "3107", "3108", "3109"));
        CATEGORIES.put("374946750315626496", Arrays.asList("55555"));
        CATEGORIES.put("55555", Arrays.asList("3201", "3202", "3203", "3204", "3205", "3206"));
        CATEGORIES.put("374947262222041088", Arrays.asList("66666"));
        CATEGORIES.put("66666", Arrays.asList("3301", "3302"));
        CATEGORIES.put("33333", Arrays.asList("1001", "77777"));
        CATEGORIES.put("77777", Arrays.asList("1101", "1102"));
        String[][] counts = {{"chestcount", "2001"}, {"abdomencount", "2101"}, {"recoverycount", "2201"},
                {"trainingcount", "11111"}, {"assessmentcount", "33333"}, {"stressbiofeedbackcount", "374944849490608128"},
                {"emgbiofeedbackcount", "374946750315626496"}, {"myoelectrictriggeringcount", "3401"},
                {"urinationcount", "374947262222041088"}, {"stressstagetrainingcount", "3101"},
                {"pressurefastmusclecount", "3105"}, {"slowpressuremusclecount", "3106"}, {"stressfastslowmusclecount", "3107"},
                {"thefirstorderofurinecontrolcount", "3108"}, {"highorderurinecontrolcount", "3109"},
                {"myoelectricfastmusclecount", "3201"}, {"myoelectricslowmusclecount", "3202"},
                {"myoelectricfastslowmusclecount", "3203"}, {"highmyoelectricordercount", "3204"},
                {"myoelectronicurinaryfirststagecount", "3301"}, {"myoelectronicurinehighordercount", "3302"}};
        for (String[] count : counts) {
            COUNTS.put(count[0], count[1]);
        }
    }

    private final ReplacementServer mServer;
    private final AtomicLong mIds = new AtomicLong(500000);
    /** Users by token. */
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Device functions by device type letter. */
    final Map<String, JsonObject> deviceTypes = new ConcurrentHashMap<>();
    final List<JsonObject> projects = new CopyOnWriteArrayList<>();
    final List<JsonObject> records = new CopyOnWriteArrayList<>();
    final List<JsonObject> schemes = new CopyOnWriteArrayList<>();
    final List<JsonObject> treatments = new CopyOnWriteArrayList<>();
    final List<JsonObject> knowledge = new CopyOnWriteArrayList<>();
    final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    final List<JsonObject> hospitals = new CopyOnWriteArrayList<>();
    final List<JsonObject> stores = new CopyOnWriteArrayList<>();
    final List<JsonObject> versions = new CopyOnWriteArrayList<>();
    /** What users send that nothing reads back: device connections, answers, feedback. */
    final List<JsonObject> received = new CopyOnWriteArrayList<>();

    TrainerApi(ReplacementServer server) {
        mServer = server;
    }

    static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("message", "成功");
        reply.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return reply;
    }

    static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 400);
        reply.addProperty("message", message);
        return reply;
    }

    private static String str(JsonObject o, String key) {
        JsonElement value = o.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long num(JsonObject o, String key) {
        String value = str(o, key);
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    Object handle(ReplacementServer.Request r) {
        String path = r.path.trim();
        if (path.startsWith("/admin/mmk/")) {
            return admin(path, r.json);
        }
        if (path.startsWith("/mmk/knowledge/page/")) {
            return page(path.substring("/mmk/knowledge/page/".length()));
        }
        JsonObject body = r.json == null ? new JsonObject() : r.json;
        JsonObject user = users.get(r.header("token"));
        if (path.equals("/mmk/userapi/YbnACRegisterPerson")) {
            return login(r.header("token"), user, body);
        }
        if (user == null) {
            return fail("登录已失效，请重新进入");
        }
        int idx = (int) num(user, "docmentidx");
        switch (path) {
            case "/mmk/userapi/YbnLogout":
                return ok(JsonNull.INSTANCE);
            case "/mmk/userapi/YbnChangeUserParam":
                user.add("userParamInfo", body.get("userParamInfo"));
                return ok(JsonNull.INSTANCE);
            case "/mmk/userapi/YbnChangePhone":
                return changePhone(user, str(body, "newphone"));
            case "/mmk/userapi/YbnResetPassword":
                if (!str(user, "password").equals(str(body, "oldpassword"))) {
                    return fail("原密码错误");
                }
                user.addProperty("password", str(body, "newpassword"));
                return ok(JsonNull.INSTANCE);
            case "/mmk/userapi/YbnCancelAccount":
                users.remove(r.header("token"));
                records.removeIf(record -> num(record, "tbidocmentrecordDocmentidx") == idx);
                return ok(JsonNull.INSTANCE);
            case "/mmk/userapi/YbnSearchHospital": {
                JsonArray found = new JsonArray();
                hospitals.stream().filter(h -> str(h, "hospitalname").contains(str(body, "hospitalname"))).forEach(found::add);
                return ok(found);
            }
            case "/mmk/storeapi/YbnLoadStore":
                return ok(GSON.toJsonTree(stores));
            case "/mmk/feedbackapi/YbnSaveFeedback":
            case "/mmk/tbiquestionanswerapi/BISaveQuestionAnswer":
            case "/mmk/tlgdeviceeapi/BISaveTlgdevice":
                body.addProperty("path", path);
                received.add(body);
                return ok(JsonNull.INSTANCE);
            case "/mmk/tlgdeviceeapi/BILoadDeviceFunction": {
                JsonObject type = deviceTypes.get(str(body, "devicemodel"));
                if (type == null) {
                    return ok(JsonNull.INSTANCE);
                }
                JsonObject data = new JsonObject();
                data.add("param", type);
                return ok(data);
            }
            case "/mmk/tlgversionapi/BILoadTlgversion":
                return ok(versions.stream().filter(v -> str(v, "devicemodel").equals(str(body, "devicemodel")))
                        .max(Comparator.comparing(v -> str(v, "tlgversionVersionname"))).map(v -> (Object) v).orElse(JsonNull.INSTANCE));
            case "/mmk/tbaprojectapi/BALoadProject":
                return ok(loadProjects(user, body));
            case "/mmk/tbaprojectapi/BASaveProject":
                return saveProject(user, body);
            case "/mmk/tbaprojectapi/BALoadProjectParam": {
                JsonArray list = new JsonArray();
                for (JsonObject project : projects) {
                    if ("3021".equals(str(body, "defineid")) ? num(project, "tbaprojectCode") == num(body, "projectcode")
                            : str(project, "tbaprojectTypeid").equals(str(body, "projecttypeid"))) {
                        JsonObject param = new JsonObject();
                        param.add("tbaprojectCode", project.get("tbaprojectCode"));
                        param.add("tbaprojectParamParam", project.get("tbaprojectParamParam"));
                        list.add(param);
                    }
                }
                return ok(list);
            }
            case "/mmk/tbaknowledgeapi/BALoadKnowledge": {
                JsonArray list = new JsonArray();
                knowledge.stream().filter(k -> str(k, "tbaknowledgeTypeid").equals(str(body, "knowledgetypeid"))
                        && (str(body, "knowledgekind").isEmpty() || str(k, "tbaknowledgeKind").equals(str(body, "knowledgekind"))))
                        .forEach(list::add);
                return ok(list);
            }
            case "/mmk/systemmessageapi/OTLoadSystemmessage":
                return ok(messages(user, num(body, "systemmessagecode")));
            case "/mmk/systemmessageapi/OTReadSystemmessage":
                readList(user).add(str(body, "systemmessagecode"));
                return ok(JsonNull.INSTANCE);
            case "/mmk/recordapi/BISaveDocmentRecord":
                return saveRecord(user, body);
            case "/mmk/recordapi/BILoadDocmentRecord":
                return "2114".equals(str(body, "defineid")) ? chart(idx, num(body, "docmentrecordcode")) : ok(loadRecords(idx, body));
            case "/mmk/recordapi/WLGetProjectTypeID": {
                JsonObject data = new JsonObject();
                COUNTS.forEach((name, code) -> data.addProperty(name, mine(idx).filter(rec -> in(rec, code)).count()));
                return ok(data);
            }
            case "/mmk/recordapi/WLGetProjectFNCount":
                return ok(finishedDays(idx, str(body, "projecttypeid")));
            case "/mmk/recordapi/BILoadDocmentReport":
                return mine(idx).filter(rec -> str(rec, "tbidocmentrecordCode").equals(str(body, "docmentrecordcode"))).findFirst()
                        .map(rec -> {
                            JsonObject data = new JsonObject();
                            data.addProperty("docmentreportparam", str(rec, "docmentreportparam"));
                            return (Object) ok(data);
                        }).orElse(fail("记录不存在"));
            case "/mmk/recordapi/BILoadDocmentSchedule":
                return schedule(idx, body);
            case "/mmk/recordapi/BILoadDocmentScore":
                return ok(scores(idx, "BIDSKD" + str(body, "gametype"), "2152".equals(str(body, "defineid"))));
            case "/mmk/schemeapi/BIDocmentScheme":
            case "/mmk/schemeapi/BIDocmentSchemeStage":
            case "/mmk/schemeapi/BIDocmentSchemeStageProject":
                return ok(plans(idx, path, body));
            case "/mmk/tbaprojectplan/BALoadTbaprojectplan": {
                JsonArray list = new JsonArray();
                treatments.stream().filter(t -> num(t, "tbaprojectplanProjectcode") == num(body, "projectplanprojectcode")).forEach(list::add);
                return ok(list);
            }
            case "/mmk/tbaprojectplan/BALoadTbaprojectplanOption":
                return treatmentOption(user, idx, body);
            default:
                return null;
        }
    }

    /** Logs the token's user in under a hospital; an unknown token with a phone number registers a new user. */
    private Object login(String token, JsonObject user, JsonObject body) {
        if (user == null) {
            if (str(body, "userphone").isEmpty()) {
                return fail("用户未注册");
            }
            user = new JsonObject();
            user.addProperty("personphone", str(body, "userphone"));
            user.addProperty("token", token);
            admin("/admin/mmk/user", user);
            user = users.get(token);
        }
        user.addProperty("hospitaluuid", str(body, "hospitaluuid"));
        user.addProperty("parnteruuid", str(body, "parnteruuid"));
        user.addProperty("loginmodelversion", str(body, "loginmodelversion"));
        return ok(publicUser(user));
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"docmentidx", "personphone", "usernick", "userimagename", "useraccode", "userParamInfo"}) {
            info.add(key, user.get(key));
        }
        return info;
    }

    private Object changePhone(JsonObject user, String phone) {
        if (!phone.matches("1\\d{10}")) {
            return fail("手机号格式不正确");
        }
        if (users.values().stream().anyMatch(u -> str(u, "personphone").equals(phone))) {
            return fail("该手机号已被使用");
        }
        user.addProperty("personphone", phone);
        user.addProperty("useraccode", phone);
        return ok(publicUser(user));
    }

    /** Built-in projects (level 9) and the user's own templates; by code (3012) or by type, level and kind (3011). */
    private JsonArray loadProjects(JsonObject user, JsonObject body) {
        JsonArray list = new JsonArray();
        for (JsonObject project : projects) {
            boolean visible = num(project, "tbaprojectLevel") == 9 || str(project, "tbaprojectAccode").equals(str(user, "personphone"));
            boolean match = "3012".equals(str(body, "defineid")) ? num(project, "tbaprojectCode") == num(body, "projectcode")
                    : str(project, "tbaprojectTypeid").equals(str(body, "projecttypeid"))
                    && (str(body, "projectlevel").isEmpty() || str(project, "tbaprojectLevel").equals(str(body, "projectlevel")))
                    && (str(body, "projectkind").isEmpty() || str(project, "tbaprojectKind").equals(str(body, "projectkind")));
            if (visible && match) {
                list.add(project);
            }
        }
        return list;
    }

    /** A template of the user's: 3001 adds one, 3002 changes the user's own. */
    private Object saveProject(JsonObject user, JsonObject body) {
        JsonObject project;
        if ("3002".equals(str(body, "defineid"))) {
            project = projects.stream().filter(p -> num(p, "tbaprojectCode") == num(body, "projectcode")
                    && str(p, "tbaprojectAccode").equals(str(user, "personphone"))).findFirst().orElse(null);
            if (project == null) {
                return fail("模板不存在");
            }
        } else {
            project = new JsonObject();
            project.addProperty("tbaprojectCode", mIds.incrementAndGet());
            project.addProperty("tbaprojectAccode", str(user, "personphone"));
            project.addProperty("tbaprojectDatetime", now("yyyy-MM-dd HH:mm:ss"));
            projects.add(project);
        }
        project.addProperty("tbaprojectDesc", str(body, "projectdesc"));
        project.addProperty("tbaprojectTypeid", num(body, "projecttypeid"));
        project.addProperty("tbaprojectKind", str(body, "projectkind"));
        project.addProperty("tbaprojectLevel", num(body, "projectlevel"));
        project.addProperty("tbaprojectParamParam", str(body, "projectparamparam"));
        project.addProperty("tbaprojectLastdatetime", now("yyyy-MM-dd HH:mm:ss"));
        return ok(JsonNull.INSTANCE);
    }

    private java.util.stream.Stream<JsonObject> mine(int idx) {
        return records.stream().filter(rec -> num(rec, "tbidocmentrecordDocmentidx") == idx);
    }

    /** Whether a record falls under a code: its project code, its type id, or a category holding either. */
    static boolean in(JsonObject record, String code) {
        if (code.equals(str(record, "tbidocmentrecordProjectcode")) || code.equals(str(record, "tbidocmentrecordProjecttypeid"))) {
            return true;
        }
        for (String member : CATEGORIES.getOrDefault(code, new ArrayList<>())) {
            if (in(record, member)) {
                return true;
            }
        }
        return false;
    }

    private Object saveRecord(JsonObject user, JsonObject body) {
        JsonObject record = new JsonObject();
        long code = mIds.incrementAndGet();
        record.addProperty("tbidocmentrecordCode", code);
        record.addProperty("tbidocmentrecordIdx", code);
        record.addProperty("tbidocmentrecordDatetime", now("yyyy-MM-dd HH:mm:ss"));
        String[] keys = {"docmentidx", "projectkind", "projecttypeid", "projectcode", "projectdesc", "plannedtime", "usedtime",
                "begindate", "begintime", "enddate", "endtime", "schemecode", "schemestagecode", "schemestageprojectcode", "state", "param"};
        for (String key : keys) {
            String field = "tbidocmentrecord" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            String value = str(body, key.equals("param") ? "docmentrecordparam" : "docmentrecord" + key);
            if (key.matches("(begin|end)(date|time)")) {
                // a time stamp in ms is stored as the date (yyyy-MM-dd) or the time of day (HH:mm:ss)
                value = value.matches("\\d{12,}") ? new SimpleDateFormat(key.endsWith("date") ? "yyyy-MM-dd" : "HH:mm:ss")
                        .format(new Date(Long.parseLong(value))) : value;
            }
            if (!value.isEmpty()) {
                record.addProperty(field, value);
            }
        }
        record.addProperty("tbidocmentrecordComparitioncode", str(body, "comparitioncode"));
        record.addProperty("tbidocmentrecordPlancode", str(body, "projectplancode"));
        record.addProperty("tbidocmentrecordDevicemodelname", str(body, "docmentrecorddevicemodel"));
        String ext = str(body, "docmentrecordextparam");
        record.addProperty("tbidocmentrecordDevicemodel", ext.startsWith("{") ? str(JsonParser.parseString(ext).getAsJsonObject(), "devicemodel") : "");
        record.addProperty("docmentdataparam", str(body, "docmentdataparam"));
        record.addProperty("docmentreportparam", str(body, "docmentreportparam"));
        if (body.has("drillscorekind")) {
            record.addProperty("drillscore", num(body, "drillscore"));
            record.addProperty("drillscorekind", str(body, "drillscorekind"));
            record.addProperty("usernick", str(user, "usernick"));
        }
        records.add(record);
        JsonObject data = new JsonObject();
        data.addProperty("tbidocmentrecordcode", code);
        return ok(data);
    }

    /** The user's records under a code, newest first, on one day (yyyy-MM-dd) or month (yyyy-MM) when given. */
    private JsonArray loadRecords(int idx, JsonObject body) {
        String code = str(body, "docmentrecordprojectcode");
        String day = str(body, "docmentrecorddatetime");
        JsonArray list = new JsonArray();
        mine(idx).filter(rec -> in(rec, code) && str(rec, "tbidocmentrecordBegindate").startsWith(day))
                .sorted(Comparator.comparing((JsonObject rec) -> str(rec, "tbidocmentrecordBegindate") + str(rec, "tbidocmentrecordBegintime")).reversed())
                .forEach(rec -> {
                    JsonObject shown = rec.deepCopy();
                    shown.remove("docmentdataparam");
                    shown.remove("docmentreportparam");
                    list.add(shown);
                });
        return list;
    }

    private Object chart(int idx, long code) {
        return mine(idx).filter(rec -> num(rec, "tbidocmentrecordCode") == code).findFirst().map(rec -> {
            String chart = str(rec, "docmentdataparam");
            return (Object) ok(chart.startsWith("{") ? JsonParser.parseString(chart) : new JsonObject());
        }).orElse(fail("记录不存在"));
    }

    /** For each project of a type: on how many days the user finished it. */
    private JsonArray finishedDays(int idx, String typeId) {
        JsonArray list = new JsonArray();
        for (JsonObject project : projects) {
            if (!str(project, "tbaprojectTypeid").equals(typeId)) {
                continue;
            }
            String code = str(project, "tbaprojectCode");
            long days = mine(idx).filter(rec -> code.equals(str(rec, "tbidocmentrecordProjectcode")) && FINISHED.equals(str(rec, "tbidocmentrecordState")))
                    .map(rec -> str(rec, "tbidocmentrecordBegindate")).distinct().count();
            JsonObject count = new JsonObject();
            count.addProperty("name", str(project, "tbaprojectDesc"));
            count.addProperty("projectCode", num(project, "tbaprojectCode"));
            count.addProperty("twlprojectFNCount", days);
            list.add(count);
        }
        return list;
    }

    /** A plan's drill or a preset stage may be done once a day: refused when one was finished today. */
    private Object schedule(int idx, JsonObject body) {
        String type = str(body, "docmentscheduletype");
        String today = now("yyyy-MM-dd");
        boolean doneToday = mine(idx).anyMatch(rec -> FINISHED.equals(str(rec, "tbidocmentrecordState")) && today.equals(str(rec, "tbidocmentrecordBegindate"))
                && ("SCHEME".equals(type) ? num(rec, "tbidocmentrecordSchemecode") == num(body, "docmentrecordschemecode")
                : "AIRPRESET".equals(type) && "3101".equals(str(rec, "tbidocmentrecordProjecttypeid"))));
        return doneToday ? fail("今天已完成训练，请明天再来") : ok(new JsonObject());
    }

    /** 2151: the user's best score; 2152: each user's best, highest first, ten at most. */
    private JsonArray scores(int idx, String kind, boolean rank) {
        Map<String, JsonObject> best = new LinkedHashMap<>();
        records.stream().filter(rec -> kind.equals(str(rec, "drillscorekind")) && (rank || num(rec, "tbidocmentrecordDocmentidx") == idx))
                .forEach(rec -> best.merge(str(rec, "tbidocmentrecordDocmentidx"), rec, (a, b) -> num(a, "drillscore") >= num(b, "drillscore") ? a : b));
        JsonArray list = new JsonArray();
        best.values().stream().sorted(Comparator.comparingLong((JsonObject rec) -> num(rec, "drillscore")).reversed()).limit(rank ? 10 : 1)
                .forEach(rec -> {
                    JsonObject score = new JsonObject();
                    score.addProperty("tbidocmentscoreValue", num(rec, "drillscore"));
                    score.addProperty("usernick", str(rec, "usernick"));
                    list.add(score);
                });
        return list;
    }

    /** Plans with their progress worked out from the user's finished records. */
    private JsonArray plans(int idx, String path, JsonObject body) {
        JsonArray list = new JsonArray();
        for (JsonObject scheme : schemes) {
            if (!str(scheme, "tbidocmentschemeDocmentidx").equals(String.valueOf(idx))) {
                continue;
            }
            JsonObject plan = progress(idx, scheme);
            if (path.endsWith("BIDocmentScheme")) {
                if (!"2212".equals(str(body, "defineid")) || num(plan, "tbidocmentschemeCode") == num(body, "tbidocmentschemeCode")) {
                    JsonObject shown = plan.deepCopy();
                    shown.remove("stages");
                    list.add(shown);
                }
                continue;
            }
            for (JsonElement stage : plan.getAsJsonArray("stages")) {
                JsonObject s = stage.getAsJsonObject();
                if (path.endsWith("Stage") && str(s, "tbidocmentschemestageDocmentschemecode").equals(str(body, "docmentschemestagedocmentschemecode"))) {
                    list.add(s);
                } else if (path.endsWith("Project") && num(s, "tbidocmentschemestageCode") == num(body, "docmentschemestageprojectdocmentschemestagecode")) {
                    s.getAsJsonArray("drillProjectList").forEach(list::add);
                }
            }
        }
        return list;
    }

    private JsonObject progress(int idx, JsonObject stored) {
        JsonObject plan = stored.deepCopy();
        long schemeCode = num(plan, "tbidocmentschemeCode");
        int doneStages = 0, doneProjects = 0, projectCount = 0, doneTime = 0, planTime = 0;
        JsonArray stages = plan.getAsJsonArray("stages");
        for (JsonElement element : stages) {
            JsonObject stage = element.getAsJsonObject();
            stage.addProperty("tbidocmentschemestageDocmentschemecode", schemeCode);
            boolean stageDone = true;
            int stageTime = 0;
            for (JsonElement p : stage.getAsJsonArray("drillProjectList")) {
                JsonObject project = p.getAsJsonObject();
                stageTime += num(project, "tbidocmentschemestageprojectLongtime");
                project.addProperty("tbidocmentschemestageprojectDocmentschemecode", schemeCode);
                project.add("tbidocmentschemestageprojectDocmentschemestagecode", stage.get("tbidocmentschemestageCode"));
                long code = num(project, "tbidocmentschemestageprojectCode");
                JsonObject done = mine(idx).filter(rec -> num(rec, "tbidocmentrecordSchemestageprojectcode") == code
                        && FINISHED.equals(str(rec, "tbidocmentrecordState"))).findFirst().orElse(null);
                projectCount++;
                if (done != null) {
                    doneProjects++;
                    doneTime += num(done, "tbidocmentrecordUsedtime");
                    project.addProperty("tbidocmentschemestageprojectState", STAGE_DONE);
                    project.addProperty("tbidocmentschemestageprojectDonedate", str(done, "tbidocmentrecordBegindate"));
                } else {
                    stageDone = false;
                    project.addProperty("tbidocmentschemestageprojectState", "BISCSTNS");
                }
            }
            stage.addProperty("tbidocmentschemestageState", stageDone ? STAGE_DONE : "BISCSTNS");
            stage.addProperty("tbidocmentschemestageQty", stage.getAsJsonArray("drillProjectList").size());
            stage.addProperty("tbidocmentschemestageLongtime", stageTime);
            planTime += stageTime;
            doneStages += stageDone ? 1 : 0;
        }
        plan.addProperty("tbidocmentschemeStageqty", stages.size());
        plan.addProperty("tbidocmentschemeProjectqty", projectCount);
        // the plan's times are in ms, a drill's in seconds
        plan.addProperty("tbidocmentschemeLongtime", planTime * 1000L);
        plan.addProperty("tbidocmentschemeDonestageqty", doneStages);
        plan.addProperty("tbidocmentschemeDoneprojectqty", doneProjects);
        plan.addProperty("tbidocmentschemeDonelongtime", doneTime * 1000L);
        plan.addProperty("tbidocmentschemeState", doneStages == stages.size() ? STAGE_DONE : "BISCSTNS");
        return plan;
    }

    /** The user's treatment plan on a project (the one chosen last, else the first) and how often it was finished. */
    private Object treatmentOption(JsonObject user, int idx, JsonObject body) {
        long projectCode = num(body, "projectcode");
        if ("3222".equals(str(body, "defineid"))) {
            user.addProperty("plan" + projectCode, num(body, "plancode"));
            return ok(JsonNull.INSTANCE);
        }
        long chosen = num(user, "plan" + projectCode);
        JsonObject plan = treatments.stream().filter(t -> num(t, "tbaprojectplanProjectcode") == projectCode
                && (chosen == 0 || num(t, "tbaprojectplanCode") == chosen)).findFirst().orElse(null);
        JsonObject data = new JsonObject();
        if (plan != null) {
            JsonObject info = new JsonObject();
            long planCode = num(plan, "tbaprojectplanCode");
            info.addProperty("plancode", planCode);
            info.addProperty("plandesc", str(plan, "tbaprojectplanDesc"));
            info.add("totalquantity", JsonParser.parseString(str(plan, "tbaprojectplanParam")).getAsJsonObject().get("totalquantity"));
            data.add("ooptionParamInfo", info);
            data.addProperty("twlprojectplanFncount", mine(idx).filter(rec -> num(rec, "tbidocmentrecordPlancode") == planCode
                    && FINISHED.equals(str(rec, "tbidocmentrecordState"))).count());
        }
        return ok(data);
    }

    private static JsonArray readList(JsonObject user) {
        if (!user.has("read")) {
            user.add("read", new JsonArray());
        }
        return user.getAsJsonArray("read");
    }

    /** Messages after a code (a time stamp), newest first, each marked read (1) or not (0) for this user. */
    private JsonArray messages(JsonObject user, long after) {
        Set<String> read = new HashSet<>();
        readList(user).forEach(code -> read.add(code.getAsString()));
        JsonArray list = new JsonArray();
        messages.stream().filter(m -> num(m, "totsystemmessageCode") > after)
                .sorted(Comparator.comparingLong((JsonObject m) -> num(m, "totsystemmessageCode")).reversed())
                .forEach(m -> {
                    JsonObject shown = m.deepCopy();
                    shown.addProperty("systemmessagestate", read.contains(str(m, "totsystemmessageCode")) ? 1 : 0);
                    list.add(shown);
                });
        return list;
    }

    private byte[] page(String code) {
        return knowledge.stream().filter(k -> str(k, "tbaknowledgeCode").equals(code)).findFirst()
                .map(k -> ("<html><head><meta charset=\"utf-8\"><title>" + str(k, "tbaknowledgeDesc") + "</title></head><body><h3>"
                        + str(k, "tbaknowledgeDesc") + "</h3><p>" + str(k, "page") + "</p></body></html>").getBytes(StandardCharsets.UTF_8))
                .orElse(null);
    }

    private Object admin(String path, JsonObject body) {
        switch (path) {
            case "/admin/mmk/user": {
                // {token, personphone, usernick, password}
                JsonObject user = body.deepCopy();
                user.addProperty("docmentidx", mIds.incrementAndGet());
                user.addProperty("useraccode", str(body, "personphone"));
                users.put(str(body, "token"), user);
                return ok(publicUser(user));
            }
            case "/admin/mmk/deviceType":
                // {type, param: TbideviceParam}
                deviceTypes.put(str(body, "type"), body.getAsJsonObject("param"));
                return ok(JsonNull.INSTANCE);
            case "/admin/mmk/project":
                projects.add(body);
                return ok(JsonNull.INSTANCE);
            case "/admin/mmk/scheme": {
                // {token, scheme: {tbidocmentschemeCode, tbidocmentschemeDesc, ..., stages: [{..., drillProjectList: [..]}]}}
                JsonObject scheme = body.getAsJsonObject("scheme");
                scheme.add("tbidocmentschemeDocmentidx", users.get(str(body, "token")).get("docmentidx"));
                schemes.add(scheme);
                return ok(JsonNull.INSTANCE);
            }
            case "/admin/mmk/treatment":
                treatments.add(body);
                return ok(JsonNull.INSTANCE);
            case "/admin/mmk/knowledge":
                // {tbaknowledgeCode, tbaknowledgeTypeid, tbaknowledgeDesc, tbaknowledgeParam, page}
                body.addProperty("tbaknowledgeContent", "mmk/knowledge/page/" + str(body, "tbaknowledgeCode"));
                knowledge.add(body);
                return ok(JsonNull.INSTANCE);
            case "/admin/mmk/message":
                body.addProperty("totsystemmessageCode", System.currentTimeMillis() + messages.size());
                body.addProperty("systemmessageDatetime", now("yyyy-MM-dd HH:mm"));
                messages.add(body);
                return ok(JsonNull.INSTANCE);
            case "/admin/mmk/hospital":
                hospitals.add(body);
                return ok(JsonNull.INSTANCE);
            case "/admin/mmk/store":
                stores.add(body);
                return ok(JsonNull.INSTANCE);
            case "/admin/mmk/version":
                // {devicemodel, tlgversionVersionname, tlgversionUpdatecontent, file}: the firmware at a stored file path
                body.addProperty("tlgversionDownloadurl", mServer.baseUrl() + str(body, "file").substring(1));
                versions.add(body);
                return ok(JsonNull.INSTANCE);
            case "/admin/mmk/received":
                return ok(GSON.toJsonTree(received));
            case "/admin/mmk/records":
                return ok(GSON.toJsonTree(records));
            default:
                return null;
        }
    }
}
