package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.elnovo.jjs.elnovo.MyActivityManager;
import com.elnovo.jjs.elnovo.PGPlugintest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltavel.net.AppConfig;
import com.taltavel.service.BLEBluetoothService;
import com.taltavel.service.SPPBluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import device.Monitor;
import device.Trainer;
import server.ReplacementServer;

/** The host's side for the start command and the tests: the replacement server with its seed, and reading the screen. */
public final class Host {
    /** The simulated trainer in range of the phone. */
    public static final String TRAINER_MAC = "C4:7F:51:20:24:01";
    /** The simulated fetal heart monitor in range. */
    public static final String MONITOR_MAC = "00:13:04:B6:C5:4B";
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
        com.selviro.ysframework.other.AppConfig.SERVER_URL = sServer.baseUrl();
        com.selviro.ysframework.other.AppConfig.SOCKET_URL = sServer.socketUrl();
        return sServer;
    }

    private static void seed(JsonArray steps) throws Exception {
        for (JsonElement element : steps) {
            JsonObject step = element.getAsJsonObject();
            if (step.has("record")) {
                uploadRecord(step.getAsJsonObject("record"));
            } else if (step.has("zip")) {
                // a zip file in the server's storage, its entries given as text
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                    for (Map.Entry<String, JsonElement> entry : step.getAsJsonObject("zip").entrySet()) {
                        zip.putNextEntry(new java.util.zip.ZipEntry(entry.getKey()));
                        zip.write(entry.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                storeFile(step.get("file").getAsString(), bytes.toByteArray());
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
        // ten seconds of sound: MPEG frames of 418 bytes
        byte[] sound = new byte[418 * 383];
        for (int frame = 0; frame < sound.length; frame += 418) {
            System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x44}, 0, sound, frame, 4);
        }
        put("oss" + audioPath, uploadToken, sound);
        String record = "{\"enquire\":\"\",\"beginDate\":" + begin + ",\"timeLong\":\"" + minutes * 60 + "\",\"fhrpath\":\"" + fhrPath
                + "\",\"audioPath\":\"" + audioPath + "\",\"phoneModel\":\"robolectric\",\"deviceModel\":\"eFM602021080218\",\"hasAsk\":\"2\",\"hasAiScore\":\""
                + (spec.has("score") ? "1" : "2") + "\"}";
        post("fhr/record/upload", token, record.getBytes(StandardCharsets.UTF_8));
    }

    private static int sMothers;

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
        post("admin/fhr/mother", null, ("{\"token\":\"" + token + "\",\"realName\":\"测试\",\"age\":\"30\",\"gravidaWeek\":\"30周\",\"usableCount\":\""
                + credits + "\"" + order + "}").getBytes(StandardCharsets.UTF_8));
        return token;
    }

    /** A monitoring record of the mother's, the given minutes long from the given time (ms), with a baseline of 140 bpm. */
    public static void record(String token, int minutes, long begin) throws Exception {
        JsonObject spec = new JsonObject();
        spec.addProperty("token", token);
        spec.addProperty("minutes", minutes);
        spec.addProperty("baseline", 140);
        spec.addProperty("begin", begin);
        uploadRecord(spec);
    }

    public static JsonObject post(String path, String token, byte[] json) throws Exception {
        return call("POST", path, token, json);
    }

    public static JsonObject get(String path, String token) throws Exception {
        return call("GET", path, token, null);
    }

    /** A file in the server's storage, at the given path ("/apk/app.apk"). */
    public static void storeFile(String path, byte[] body) throws Exception {
        put("admin/file?path=" + path, "", body);
    }

    private static void put(String path, String uploadToken, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sServer.baseUrl() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setRequestProperty("uploadToken", uploadToken);
        c.setRequestProperty("Content-Type", "application/octet-stream");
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

    /** An activity on the emulated back stack, and who asked for its result. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private static final List<Entry> STACK = new ArrayList<>();

    /** Starts the host's entry activity, the bottom of the back stack. */
    public static Activity startHost() {
        // the previous run's screens go away, as they do when the process ends
        for (int i = STACK.size() - 1; i >= 0; i--) {
            try {
                Activity old = STACK.get(i).controller.get();
                if (!old.isDestroyed()) {
                    STACK.get(i).controller.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // it was torn down with its test
            }
        }
        STACK.clear();
        freshProcess();
        OUTSIDE.clear();
        // the devices in range, just switched on
        BleManager.PERIPHERALS.clear();
        BleManager.PERIPHERALS.add(new Trainer(TRAINER_MAC));
        BleManager.PERIPHERALS.add(new Monitor(MONITOR_MAC));
        // the user has allowed Bluetooth, location, camera, storage and drawing over other apps, and Bluetooth and location are on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Context context = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(context.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), context.getPackageName());
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // no radio under Robolectric: a connection's GATT is Robolectric's, offering the device's services
        BleManager.sGattFactory = (device, services) -> {
            BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(device);
            services.forEach(shadowOf(gatt)::addDiscoverableService);
            gatt.discoverServices();
            return gatt;
        };
        // an LE scan sees the devices that advertise; the monitor's services bind as Android would bind them
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BleManager.Peripheral peripheral : BleManager.PERIPHERALS) {
            if (peripheral.getAdvertisement() != null) {
                BluetoothDevice device = adapter.getRemoteDevice(peripheral.getMac());
                shadowOf(device).setName(peripheral.getName());
                shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                        ScanRecord.parseFromBytes(peripheral.getAdvertisement()), -50, System.nanoTime()));
            }
        }
        // the media player knows a recorded sound's length as a decoder would (MPEG frames of 418 bytes, 1152 samples at 44.1 kHz)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(mp3Millis(source), 0));
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : Arrays.asList(BLEBluetoothService.class, SPPBluetoothService.class)) {
            Service service = Robolectric.buildService(type).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), service.onBind(null));
        }
        ActivityController<PandoraEntryActivity> host = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        STACK.add(new Entry(host, null, -1));
        return host.get();
    }

    /**
     * Each test starts the app as Android starts a new process: the app's singletons that outlive a
     * test in this JVM are made afresh and the devices in range drop their links.
     */
    public static void freshProcess() {
        try {
            java.lang.reflect.Field connections = BleManager.class.getDeclaredField("mConnections");
            connections.setAccessible(true);
            List<?> links = (List<?>) connections.get(BleManager.getInstance());
            for (Object link : links) {
                java.lang.reflect.Field peripheral = link.getClass().getDeclaredField("peripheral");
                peripheral.setAccessible(true);
                ((BleManager.Peripheral) peripheral.get(link)).onConnectionChanged(false, null);
            }
            links.clear();
            java.lang.reflect.Field rule = BleManager.class.getDeclaredField("mRule");
            rule.setAccessible(true);
            rule.set(BleManager.getInstance(), new com.clj.fastble.scan.BleScanRuleConfig());
            java.lang.reflect.Field screens = com.taltavel.checkutils.ActivityStack.class.getDeclaredField("mStack");
            screens.setAccessible(true);
            ((List<?>) screens.get(com.taltavel.checkutils.ActivityStack.getActivityStack())).clear();
            setStatic(com.selviro.ysframework.other.BleUtils.class, "instance", null);
            setStatic(com.selviro.ysframework.other.SocketUtils.class, "instance", null);
            setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
            setStatic(com.taltavel.fhr.checkAndPlay.MonitorActivity.class, "userToken", null);
            setStatic(com.elnovo.jjs.elnovo.update.apkupdata.UpdateManager.class, "instance", null);
            setStatic(com.elnovo.jjs.elnovo.update.apkupdata.UpdateManager.class, "hasShowAlter", false);
            java.lang.reflect.Field init = com.selviro.ysframework.app.MMkSdkManager.class.getDeclaredField("mInit");
            init.setAccessible(true);
            init.set(com.selviro.ysframework.app.MMkSdkManager.getInstance(), false);
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            java.lang.reflect.Field prefs = com.blankj.utilcode.util.SPUtils.class.getDeclaredField("SP_UTILS_MAP");
            prefs.setAccessible(true);
            ((java.util.Map<?, ?>) prefs.get(null)).clear();
            com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Does what Android does between two looper turns: finished activities leave, handing their result
     * to the caller, and the one below resumes unless another starts on top; then the activities the app
     * asked for start on top (or, where the manifest's launch mode says so, come as a new intent).
     */
    public static void pump() {
        List<Intent> starts = new ArrayList<>();
        List<Integer> requestCodes = new ArrayList<>();
        Intent intent;
        while (!STACK.isEmpty() && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ShadowActivity results = shadowOf(STACK.get(0).controller.get());
            ShadowActivity.IntentForResult forResult = results.peekNextStartedActivityForResult();
            int requestCode = -1;
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                results.getNextStartedActivityForResult();
                requestCode = forResult.requestCode;
            }
            starts.add(intent);
            requestCodes.add(requestCode);
        }
        for (int i = STACK.size() - 1; i > 0; i--) {
            Entry entry = STACK.get(i);
            Activity activity = entry.controller.get();
            if (!finished(activity)) {
                continue;
            }
            boolean wasTop = i == STACK.size() - 1;
            STACK.remove(i);
            if (!activity.isDestroyed()) {
                entry.controller.pause().stop().destroy();
            }
            if (entry.caller != null && entry.requestCode >= 0) {
                shadowOf(entry.caller).callOnActivityResult(entry.requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            Entry below = STACK.get(STACK.size() - 1);
            if (wasTop && starts.isEmpty() && !finished(below.controller.get())) {
                below.controller.restart().start().resume();
            }
        }
        for (int i = 0; i < starts.size(); i++) {
            launch(starts.get(i), requestCodes.get(i));
        }
    }

    private static boolean finished(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    /** Android re-creates the top activity (a rotation): its state is saved, a new instance restores it. */
    public static void recreate() {
        STACK.get(STACK.size() - 1).controller.recreate();
        settle(300);
    }

    /** The user leaves the app (home key): the top activity pauses and stops. */
    public static void leaveApp() {
        STACK.get(STACK.size() - 1).controller.pause().stop();
        settle(300);
    }

    private static int mp3Millis(DataSource source) {
        try {
            java.lang.reflect.Field path = DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            java.io.File file = new java.io.File(String.valueOf(path.get(source)));
            // the app's own sounds (music and effects) are resources, not files: a minute each
            return file.isFile() ? (int) (file.length() / 418 * 1152000L / 44100) : 60_000;
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** Intents that left the app (another app, the system), since the host started. */
    public static final List<Intent> OUTSIDE = new ArrayList<>();

    private static void launch(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            OUTSIDE.add(intent);
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        int mode;
        try {
            mode = app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            mode = ActivityInfo.LAUNCH_MULTIPLE;
        }
        // singleTop: the same class on top takes the intent; singleTask: so does an instance further
        // down, once the activities above it have finished
        for (int i = STACK.size() - 1; i >= 0; i--) {
            Entry entry = STACK.get(i);
            boolean top = i == STACK.size() - 1;
            if (entry.controller.get().getClass() == type && !finished(entry.controller.get())
                    && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || top && mode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
                for (Entry above : STACK.subList(i + 1, STACK.size())) {
                    above.controller.get().finish();
                }
                // a stopped screen on top (the app left) comes back to the front: started, the intent, resumed
                boolean stopped = top && !entry.controller.get().isResumed();
                if (stopped) {
                    entry.controller.restart().start();
                }
                entry.controller.newIntent(intent);
                if (stopped) {
                    entry.controller.resume();
                }
                return;
            }
        }
        Entry top = STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
        if (top != null) {
            top.controller.pause().stop();
        }
        STACK.add(new Entry(Robolectric.buildActivity(type, intent).setup(), top == null ? null : top.controller.get(), requestCode));
    }

    /** What the host page does: hands the plug-in [callbackId, command, args...] and lets the app answer. */
    public static void plugin(String... args) {
        org.json.JSONArray array = new org.json.JSONArray().put("cb1");
        for (String arg : args) {
            array.put(arg);
        }
        new PGPlugintest().PluginTestFunction(PandoraEntryActivity.PAGE, array);
        settle(300);
    }

    /** Waits until the top activity is of this class. */
    public static <T extends Activity> T waitForScreen(Class<T> type) {
        waitFor(() -> type.isInstance(top()));
        settle(300);
        return type.cast(top());
    }

    /** The texts of the dialog on top, empty when none shows. */
    public static List<String> dialogTexts() {
        Dialog dialog = dialog();
        return dialog == null ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads), by default for up to ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10_000);
    }

    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            tick();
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
            tick();
            pause();
        }
    }

    /** The app's clock moves on five times as fast as the wall clock: 100 ms a turn, running what falls due. */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pump();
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

    /**
     * Clicks the shown view with this id name in the dialog on top, else on the top activity, else on a window the app
     * floats over other apps, once it shows (as a user waits for a loading dialog to go).
     */
    public static void tap(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        untilShown(() -> shown(id) != null, 10_000);
        Dialog dialog = dialog();
        View view = shown(id);
        if (view == null) {
            throw new AssertionError("no view " + idName + " on " + (dialog != null ? "the dialog" : top().getClass().getSimpleName()));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pump();
    }

    private static View shown(int id) {
        View view = shown(front(), id);
        for (View window : floatingWindows()) {
            view = view != null ? view : shown(window, id);
        }
        return view;
    }

    /** The windows the app floats over other apps (the drill window). */
    public static List<View> floatingWindows() {
        List<View> windows = new ArrayList<>();
        for (View window : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (((android.view.WindowManager.LayoutParams) window.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                windows.add(window);
            }
        }
        return windows;
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the clickable view (or its clickable parent) that shows this text, in the dialog on top, else on the top activity, once it shows. */
    public static void tapText(String text) {
        tapText(text, 10_000);
    }

    /** As tapText(text), waiting up to the given time for the text to show (a drill's end). */
    public static void tapText(String text, long timeoutMillis) {
        untilShown(() -> find(front(), text) != null, timeoutMillis);
        Dialog dialog = dialog();
        View found = find(front(), text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + (dialog != null ? texts(dialog.getWindow().getDecorView()) : screen()));
        }
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pump();
    }

    /** The dialog on top, else the top activity: what a tap reaches. */
    private static View front() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** Waits, as waitFor, unless the condition already holds (a tap on what shows moves no clock); a timeout is left to the caller. */
    private static void untilShown(BooleanSupplier condition, long timeoutMillis) {
        try {
            if (!condition.getAsBoolean()) {
                waitFor(condition, timeoutMillis);
            }
        } catch (AssertionError e) {
            // the caller says what shows instead
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the top activity shows. */
    public static List<String> screen() {
        return texts(top().getWindow().getDecorView());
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

    /** The dialog on top, if one shows: one of the top activity's (a lower activity's dialog is hidden under it). */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        return dialog != null && dialog.isShowing() && (!(owner instanceof Activity) || owner == top()) ? dialog : null;
    }
}
