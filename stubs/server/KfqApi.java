// Part of the replacement server (see ReplacementServer): the rehab-ball back end that
// com.selviro.ysframework.http.kfq calls (paths "kfq/...", answers not wrapped; a refusal is an
// HTTP 400 with the reason as text). Users are found or made by phone; consumables come in
// through /admin/kfq/consumable.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

class KfqApi {
    /** Users by phone: {userid, projectcode, since, stress, emg}. */
    final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    final List<JsonObject> drills = new CopyOnWriteArrayList<>();
    final List<JsonObject> scores = new CopyOnWriteArrayList<>();

    /** Thrown for a refusal; the server answers 400 with the message. */
    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement value = o.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static long num(JsonObject o, String key) {
        String value = str(o, key);
        return value.isEmpty() ? 0 : (long) Double.parseDouble(value);
    }

    private JsonObject user(int id) {
        return users.values().stream().filter(u -> num(u, "userid") == id).findFirst().orElseThrow(() -> new Refused("用户未登录"));
    }

    Object handle(ReplacementServer.Request r) {
        JsonObject body = r.json == null ? new JsonObject() : r.json;
        if (r.path.equals("/admin/kfq/consumable")) {
            // {phone, stress, emg}
            JsonObject user = login(str(body, "phone"));
            user.add("stress", body.get("stress"));
            user.add("emg", body.get("emg"));
            return user;
        }
        JsonObject data = body.has("data") ? body.getAsJsonObject("data") : body;
        if (r.path.equals("/kfq/user/login")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("userid", str(data, "phone").isEmpty() ? 0 : num(login(str(data, "phone")), "userid"));
            return reply;
        }
        JsonObject user = user((int) num(data, "userid"));
        switch (r.path) {
            case "/kfq/stage/read":
                return stage(user);
            case "/kfq/stage/save":
                user.addProperty("projectcode", str(data, "projectcode"));
                user.addProperty("since", System.currentTimeMillis() / 1000);
                return stage(user);
            case "/kfq/stage/cancel":
                user.addProperty("projectcode", "");
                return new JsonObject();
            case "/kfq/drill/save":
                data.addProperty("saved", System.currentTimeMillis() / 1000);
                drills.add(data);
                return count(user);
            case "/kfq/drill/count":
                return count(user);
            case "/kfq/drill/records": {
                JsonArray list = new JsonArray();
                mine(user).filter(d -> num(d, "saved") >= num(data, "startdate") && num(d, "saved") <= num(data, "enddate")
                                && (str(data, "projectkind").isEmpty() || str(d, "projectkind").equals(str(data, "projectkind")))
                                && (str(data, "projectcode").isEmpty() || str(d, "projectcode").equals(str(data, "projectcode")))
                                && (num(data, "stageindex") == 0 || num(d, "stageindex") == num(data, "stageindex")))
                        .sorted((a, b) -> Long.compare(num(b, "saved"), num(a, "saved"))).forEach(d -> {
                            JsonObject item = new JsonObject();
                            item.add("enddate", d.get("enddate"));
                            item.add("endtime", d.get("endtime"));
                            item.add("complete", d.get("complete"));
                            list.add(item);
                        });
                JsonObject reply = new JsonObject();
                reply.add("data", list);
                return reply;
            }
            case "/kfq/drill/score": {
                data.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                scores.add(data);
                JsonArray dates = new JsonArray();
                scores.stream().filter(s -> num(s, "userid") == num(user, "userid") && str(s, "projectcode").equals(str(data, "projectcode"))
                        && num(s, "stageindex") == num(data, "stageindex")).map(s -> str(s, "date")).distinct().forEach(dates::add);
                JsonObject reply = new JsonObject();
                reply.add("dates", dates);
                return reply;
            }
            case "/kfq/consumable/list": {
                JsonObject reply = new JsonObject();
                reply.addProperty("stress", num(user, "stress"));
                reply.addProperty("emg", num(user, "emg"));
                return reply;
            }
            case "/kfq/consumable/use": {
                // 20: an EMG probe, 30: a pressure probe
                String kind = "30".equals(str(data, "consumablecode")) ? "stress" : "emg";
                long left = num(user, kind);
                if (left <= 0) {
                    throw new Refused("耗材已用完，请先购买");
                }
                user.addProperty(kind, left - 1);
                JsonObject reply = new JsonObject();
                reply.addProperty("remaining", left - 1);
                return reply;
            }
            default:
                return null;
        }
    }

    private JsonObject login(String phone) {
        return users.computeIfAbsent(phone, p -> {
            JsonObject user = new JsonObject();
            user.addProperty("userid", users.size() + 1);
            user.addProperty("projectcode", "");
            return user;
        });
    }

    private Stream<JsonObject> mine(JsonObject user) {
        return drills.stream().filter(d -> num(d, "userid") == num(user, "userid"));
    }

    private JsonObject count(JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("totalCount", mine(user).count());
        return reply;
    }

    /** The ball chosen and, for stages 1-6, on how many days a stage drill with it was completed since it was chosen. */
    private JsonObject stage(JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("projectcode", str(user, "projectcode"));
        JsonArray days = new JsonArray();
        for (int stage = 0; stage < 7; stage++) {
            int index = stage;
            days.add(mine(user).filter(d -> num(d, "stageindex") == index && index > 0 && num(d, "saved") >= num(user, "since")
                    && str(d, "projectcode").equals(str(user, "projectcode")) && "true".equals(str(d, "complete")))
                    .map(d -> num(d, "enddate")).distinct().count());
        }
        reply.add("stagedays", days);
        return reply;
    }
}
