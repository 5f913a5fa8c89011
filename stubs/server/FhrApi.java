// Part of the replacement server (see ReplacementServer): the fetal-heart back end that
// com.taltavel.net.MineApiProvider and OssService call, with its file storage. Mothers, rental
// orders, versions, coupons, reading packages and doctors' replies come in through the /admin/fhr/ calls.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static server.ReplacementServer.GSON;
import static server.ReplacementServer.fail;
import static server.ReplacementServer.ok;

class FhrApi {
    static final int PAGE_SIZE = 10;
    /** Samples per second and ints per sample in an fhr file. */
    static final int RATE = 4, STRIDE = 10;

    private final ReplacementServer mServer;
    private final AtomicInteger mIds = new AtomicInteger(1000);
    /** Mothers by token. */
    final Map<String, JsonObject> mothers = new ConcurrentHashMap<>();
    final Map<String, JsonObject> records = new ConcurrentHashMap<>();
    final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    final Map<String, String> uploadTokens = new ConcurrentHashMap<>();
    final List<JsonObject> versions = new ArrayList<>();
    final List<JsonObject> coupons = new ArrayList<>();
    final List<JsonObject> banners = new ArrayList<>();
    final List<JsonObject> goods = new ArrayList<>();
    final List<String> logs = new ArrayList<>();

    FhrApi(ReplacementServer server) {
        mServer = server;
    }

    Object handle(ReplacementServer.Request r) {
        if (r.path.startsWith("/admin/fhr/")) {
            return admin(r);
        }
        if (r.path.equals("/fhr/app/version")) {
            return version(r.intParam("versionCode", 0));
        }
        if (r.path.startsWith("/oss/")) {
            if (!uploadTokens.containsKey(r.header("uploadToken"))) {
                return fail(403, "上传凭证无效");
            }
            mServer.files.put(r.path.substring(4), r.body);
            return ok(r.path.substring(4));
        }
        JsonObject mother = mothers.get(r.header("token"));
        if (r.path.equals("/fhr/log")) {
            logs.add(r.param("log"));
            return ok(null);
        }
        if (mother == null) {
            return fail(401, "登录已失效，请重新登录");
        }
        String userId = mother.get("id").getAsString();
        switch (r.path) {
            case "/fhr/mother/info": {
                JsonObject reply = ok(null);
                JsonObject data = new JsonObject();
                data.add("gravidaVo", mother);
                reply.add("data", data);
                JsonObject user = new JsonObject();
                user.addProperty("id", userId);
                reply.add("loginUser", user);
                return reply;
            }
            case "/fhr/login/refresh":
                return ok(null);
            case "/fhr/device/canScan":
                return rentalDays(mother) > 0 ? ok(null) : fail(400, "您当前没有可用的租赁设备，请先租赁或续租");
            case "/fhr/oss/token": {
                String token = UUID.randomUUID().toString();
                uploadTokens.put(token, userId);
                JsonObject data = new JsonObject();
                data.addProperty("uploadToken", token);
                return ok(data);
            }
            case "/fhr/file/upload": {
                String path = "/" + r.param("folder") + "/" + r.param("file.filename");
                mServer.files.put(path, r.parts.get("file"));
                return ok(path);
            }
            case "/fhr/record/upload":
                return upload(userId, r);
            case "/fhr/record/list":
                return list(userId, r.intParam("page", 1));
            case "/fhr/record/realtime":
                return ok(null);
            case "/fhr/ad/list":
                return ok(banners);
            case "/fhr/coupon/list":
                return couponList(Float.parseFloat(r.param("buyTotal")));
            case "/fhr/service/goods":
                return ok(goods);
            case "/fhr/service/pay": {
                JsonObject chosen = goods.stream().filter(g -> g.get("id").getAsString().equals(r.param("goodsId"))).findFirst().orElse(null);
                if (chosen == null) {
                    return fail(404, "套餐不存在");
                }
                JsonObject data = new JsonObject();
                data.addProperty("aliAppPayParams", "method=alipay.trade.app.pay&out_trade_no=S" + mIds.incrementAndGet()
                        + "&total_amount=" + String.format("%.2f", chosen.get("price").getAsFloat()));
                return ok(data);
            }
            default:
                break;
        }
        if (r.path.startsWith("/fhr/order/")) {
            return order(mother, r);
        }
        JsonObject record = records.get(String.valueOf(r.param("id")));
        if (record == null || !record.get("userId").getAsString().equals(userId)) {
            return fail(404, "记录不存在");
        }
        switch (r.path) {
            case "/fhr/record/info":
                return ok(record);
            case "/fhr/record/delete":
                records.remove(record.get("id").getAsString());
                return ok(null);
            case "/fhr/record/remark":
                record.addProperty("remarks", r.param("remark"));
                return ok(null);
            case "/fhr/record/ask":
                return ask(mother, record, r.param("hasAsk"), r.param("hasAiScore"));
            default:
                return null;
        }
    }

    private int rentalDays(JsonObject mother) {
        return mother.has("orderId") && !mother.get("orderId").isJsonNull() ? mother.get("usableDay").getAsInt() : 0;
    }

    /** A record from the uploaded fhr file: movement counts, and an AI score when it is asked for. */
    private Object upload(String userId, ReplacementServer.Request r) {
        byte[] fhrFile = mServer.files.get(r.param("fhrpath"));
        if (fhrFile == null) {
            return fail(400, "胎心文件未上传");
        }
        JsonObject wave = JsonParser.parseString(new String(fhrFile, StandardCharsets.UTF_8)).getAsJsonObject();
        int[] data = GSON.fromJson(wave.get("data"), int[].class);
        JsonObject record = new JsonObject();
        String id = String.valueOf(mIds.incrementAndGet());
        record.addProperty("id", id);
        record.addProperty("mid", userId);
        record.addProperty("userId", userId);
        record.addProperty("shareId", UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString());
        record.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        record.addProperty("beginDate", r.param("beginDate"));
        record.addProperty("timeLong", Long.parseLong(r.param("timeLong")));
        record.addProperty("fhrPath", r.param("fhrpath"));
        record.addProperty("audioPath", r.param("audioPath"));
        record.addProperty("enquire", r.param("enquire"));
        record.addProperty("deviceModel", r.param("deviceModel"));
        JsonObject mother = mothers.values().stream().filter(m -> m.get("id").getAsString().equals(userId)).findFirst().get();
        record.addProperty("gestAgeText", mother.get("gravidaWeek").getAsString());
        int[] moves = FhrScore.movements(data);
        record.addProperty("fmCount", moves[0]);
        record.addProperty("hFmCount", moves[1]);
        record.addProperty("mergeFm", moves[2]);
        record.addProperty("hasAiScore", 2);
        record.addProperty("hasAsk", 2);
        record.addProperty("hasReport", 0);
        record.add("recordScore", new JsonArray());
        record.add("proposalList", new JsonArray());
        records.put(id, record);
        if ("1".equals(r.param("hasAiScore"))) {
            score(record);
        }
        JsonObject data2 = new JsonObject();
        data2.addProperty("id", id);
        return ok(data2);
    }

    private void score(JsonObject record) {
        byte[] fhrFile = mServer.files.get(record.get("fhrPath").getAsString());
        int[] data = GSON.fromJson(JsonParser.parseString(new String(fhrFile, StandardCharsets.UTF_8)).getAsJsonObject().get("data"), int[].class);
        JsonObject autoScore = FhrScore.score(data);
        record.add("autoScore", autoScore);
        boolean success = autoScore.get("success").getAsBoolean();
        record.addProperty("hasAiScore", success ? 1 : 3);
        record.addProperty("score", success ? autoScore.getAsJsonObject("param").get("score").getAsInt() : 0);
    }

    /** hasAsk "1": a doctor's reading (20 minutes at least, one credit unless unlimited); hasAiScore "1": AI scoring. */
    private Object ask(JsonObject mother, JsonObject record, String hasAsk, String hasAiScore) {
        if ("1".equals(hasAsk) && record.get("hasAsk").getAsInt() != 1) {
            if (record.get("timeLong").getAsLong() < 1200) {
                return fail(400, "本次监护时长不足20分钟，不能发起医生判读");
            }
            int credits = mother.get("usableCount").getAsInt();
            if (credits == 0) {
                return fail(400, "医生判读剩余次数为0，请先购买");
            }
            if (credits > 0) {
                mother.addProperty("usableCount", String.valueOf(credits - 1));
            }
            record.addProperty("hasAsk", 1);
            record.add("replyDate", null);
        }
        if ("1".equals(hasAiScore) && record.get("hasAiScore").getAsInt() == 2) {
            score(record);
        }
        return ok(null);
    }

    private Object list(String userId, int page) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject record : records.values()) {
            if (record.get("userId").getAsString().equals(userId)) {
                mine.add(record);
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(o.get("beginDate").getAsString())).reversed());
        JsonObject data = new JsonObject();
        data.addProperty("total", mine.size());
        int from = Math.min(mine.size(), (page - 1) * PAGE_SIZE);
        data.add("list", GSON.toJsonTree(mine.subList(from, Math.min(mine.size(), from + PAGE_SIZE))));
        return ok(data);
    }

    private Object order(JsonObject mother, ReplacementServer.Request r) {
        JsonObject order = orders.get(String.valueOf(r.param("orderId")));
        if (order == null || !order.get("orderId").getAsString().equals(mother.get("orderId").getAsString())) {
            return fail(404, "订单不存在");
        }
        switch (r.path) {
            case "/fhr/order/detail":
                return ok(order);
            case "/fhr/order/renewalGoods":
                return ok(order.get("renewal"));
            case "/fhr/order/renewal": {
                JsonObject renewal = order.getAsJsonObject("renewal");
                int days = "1".equals(r.param("rentType")) ? renewal.get("expiresLength").getAsInt() : r.intParam("length", 0);
                if (days <= 0) {
                    return fail(400, "请输入续租天数");
                }
                String orderNo = "R" + mIds.incrementAndGet();
                JsonObject pending = new JsonObject();
                pending.addProperty("days", days);
                pending.addProperty("amount", days * renewal.get("dayRentAmount").getAsFloat());
                order.getAsJsonObject("pending").add(orderNo, pending);
                return ok(orderNo);
            }
            case "/fhr/order/pay": {
                JsonObject pending = order.getAsJsonObject("pending").getAsJsonObject(r.param("orderNo"));
                if (pending == null) {
                    return fail(404, "续租订单不存在");
                }
                JsonObject data = new JsonObject();
                data.addProperty("aliAppPayParams", "method=alipay.trade.app.pay&out_trade_no=" + r.param("orderNo")
                        + "&total_amount=" + String.format("%.2f", pending.get("amount").getAsFloat()));
                return ok(data);
            }
            default:
                return null;
        }
    }

    private Object couponList(float buyTotal) {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject coupon : coupons) {
            long end = coupon.get("endTime").getAsLong();
            if (coupon.get("minPoint").getAsFloat() <= buyTotal && (end <= 0 || end > now)) {
                list.add(coupon);
            }
        }
        data.add("list", list);
        return ok(data);
    }

    private Object version(int versionCode) {
        JsonObject data = new JsonObject();
        JsonObject newest = versions.stream().max(Comparator.comparingInt(v -> v.get("versionCode").getAsInt())).orElse(null);
        boolean newer = newest != null && newest.get("versionCode").getAsInt() > versionCode;
        data.addProperty("canUpdata", newer);
        data.addProperty("selectUpdata", newer && !newest.get("force").getAsBoolean());
        data.addProperty("versionDesc", newer ? newest.get("versionDesc").getAsString() : "");
        data.addProperty("downloadUrl", newer ? mServer.baseUrl() + newest.get("apkPath").getAsString().substring(1) : "");
        return ok(data);
    }

    private Object admin(ReplacementServer.Request r) {
        JsonObject body = r.json;
        switch (r.path) {
            case "/admin/fhr/mother": {
                // {token, realName, age, gravidaWeek, usableCount, order: {productName, ..., usableDay, renewal: {...}}}
                JsonObject mother = new JsonObject();
                mother.addProperty("id", String.valueOf(mIds.incrementAndGet()));
                for (String key : new String[]{"realName", "age", "gravidaWeek", "usableCount"}) {
                    mother.add(key, body.get(key));
                }
                JsonObject order = body.getAsJsonObject("order");
                if (order != null) {
                    String orderId = "O" + mIds.incrementAndGet();
                    order.addProperty("orderId", orderId);
                    order.add("pending", new JsonObject());
                    orders.put(orderId, order);
                    mother.addProperty("orderId", orderId);
                    mother.addProperty("usableDay", order.get("usableDay").getAsString());
                } else {
                    mother.addProperty("usableDay", "0");
                }
                mothers.put(body.get("token").getAsString(), mother);
                return ok(mother);
            }
            case "/admin/fhr/reply": {
                // {recordId, remark, doctor: {...}, fhrType: {...}, ucType: {...}, proposals: [..], replyVideo}
                JsonObject record = records.get(body.get("recordId").getAsString());
                if (record == null || record.get("hasAsk").getAsInt() != 1) {
                    return fail(400, "该记录未申请医生判读");
                }
                long now = System.currentTimeMillis();
                JsonObject score = new JsonObject();
                score.add("remark", body.get("remark"));
                score.addProperty("createTm", now);
                record.getAsJsonArray("recordScore").add(score);
                record.add("doctorVo", body.get("doctor"));
                record.add("fhrTypeObj", body.get("fhrType"));
                record.add("ucTypeObj", body.get("ucType"));
                JsonArray proposals = new JsonArray();
                for (JsonElement text : body.getAsJsonArray("proposals")) {
                    JsonObject proposal = new JsonObject();
                    proposal.add("context", text);
                    proposals.add(proposal);
                }
                record.add("proposalList", proposals);
                record.add("docrotReplyVideo", body.get("replyVideo"));
                record.addProperty("replyDate", String.valueOf(now));
                record.addProperty("replyVersion", "200");
                record.addProperty("hasReport", 1);
                return ok(null);
            }
            case "/admin/fhr/version":
                // {versionCode, versionDesc, force, apkPath}
                versions.add(body);
                return ok(null);
            case "/admin/fhr/coupon":
                // {amount, minPoint, beginTime, endTime}
                coupons.add(body);
                return ok(null);
            case "/admin/fhr/goods":
                // {id, name, count, price}
                goods.add(body);
                return ok(null);
            case "/admin/fhr/banner":
                banners.add(body);
                return ok(null);
            case "/admin/fhr/logs":
                return ok(logs);
            default:
                return null;
        }
    }
}
