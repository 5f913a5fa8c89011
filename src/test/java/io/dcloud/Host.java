package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnovo.jjs.elnovo.MyActivityManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltavel.net.AppConfig;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** The host's side for the start command and the tests: the replacement server with its seed, and reading the screen. */
public final class Host {
    private static ReplacementServer sServer;

    private Host() {
    }

    /** Starts the replacement server once, seeds it from start-seed.json and points the app at it. */
    public static synchronized ReplacementServer server() {
        if (sServer == null) {
            try {
                sServer = new ReplacementServer(0).start();
                try (Reader reader = new InputStreamReader(Host.class.getResourceAsStream("/start-seed.json"), StandardCharsets.UTF_8)) {
                    seed(JsonParser.parseReader(reader).getAsJsonArray());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        AppConfig.BASE_URL = sServer.baseUrl();
        return sServer;
    }

    private static void seed(JsonArray steps) throws Exception {
        for (JsonElement element : steps) {
            JsonObject step = element.getAsJsonObject();
            if (step.has("record")) {
                uploadRecord(step.getAsJsonObject("record"));
            } else {
                post(step.get("path").getAsString(), null, step.get("body").toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** A monitoring record as the monitor screen uploads it: fhr file and sound to storage, then the record. */
    public static void uploadRecord(JsonObject spec) throws Exception {
        String token = spec.get("token").getAsString();
        int minutes = spec.get("minutes").getAsInt();
        int baseline = spec.get("baseline").getAsInt();
        long begin = spec.get("begin").getAsLong();
        StringBuilder data = new StringBuilder();
        int samples = minutes * 60 * 4;
        for (int i = 0; i < samples; i++) {
            int second = i / 4;
            // a slow wave of +-6 bpm, with a 20 s acceleration of +20 bpm every 3 minutes and a movement with it
            boolean acc = second % 180 >= 60 && second % 180 < 80;
            int fhr = baseline + (int) Math.round(6 * Math.sin(i / 10.0)) + (acc ? 20 : 0);
            int afmFlag = acc && second % 180 == 60 ? 1 : 0;
            int fmFlag = second % 300 == 30 ? 1 : 0;
            data.append(data.length() == 0 ? "" : ",").append(fhr).append(",0,").append(acc ? 30 : 5).append(",")
                    .append(10 + second % 20).append(",3,").append(afmFlag).append(",").append(fmFlag).append(",4,0,0");
        }
        String fhrPath = "/prod/taltavel/fhr/seed/" + begin + ".json";
        String audioPath = "/prod/taltavel/audio/seed/" + begin + ".mp3";
        String wave = "{\"begindate\":" + begin + ",\"tlong\":\"" + minutes * 60 + "\",\"data\":[" + data + "]}";
        String uploadToken = get("fhr/oss/token", token).getAsJsonObject("data").get("uploadToken").getAsString();
        put("oss" + fhrPath, uploadToken, wave.getBytes(StandardCharsets.UTF_8));
        put("oss" + audioPath, uploadToken, new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x44, 0, 0, 0, 0});
        String record = "{\"enquire\":\"\",\"beginDate\":" + begin + ",\"timeLong\":\"" + minutes * 60 + "\",\"fhrpath\":\"" + fhrPath
                + "\",\"audioPath\":\"" + audioPath + "\",\"phoneModel\":\"robolectric\",\"deviceModel\":\"eFM602021080218\",\"hasAsk\":\"2\",\"hasAiScore\":\""
                + (spec.has("score") ? "1" : "2") + "\"}";
        post("fhr/record/upload", token, record.getBytes(StandardCharsets.UTF_8));
    }

    public static JsonObject post(String path, String token, byte[] json) throws Exception {
        return call("POST", path, token, json);
    }

    public static JsonObject get(String path, String token) throws Exception {
        return call("GET", path, token, null);
    }

    private static void put(String path, String uploadToken, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sServer.baseUrl() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setRequestProperty("uploadToken", uploadToken);
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        c.getInputStream().readAllBytes();
    }

    private static JsonObject call(String method, String path, String token, byte[] json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sServer.baseUrl() + path.replaceFirst("^/", "")).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        if (json != null) {
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            c.getOutputStream().write(json);
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads), for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pause();
        }
    }

    /** Lets pending answers come in for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Activity top() {
        return MyActivityManager.getInstance().getCurrentActivity();
    }

    /** The texts the view tree shows, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The dialog on top, if one shows. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
