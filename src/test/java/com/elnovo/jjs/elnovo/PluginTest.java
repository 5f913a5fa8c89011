/*
 * Drives each plug-in command through the simulated host under Robolectric. A test starts a local
 * server and the host page, sends a command with its arguments, and checks what results: the
 * screen that opens, intents leaving the app, toasts, dialogs, or what reached the server. run and
 * sent wrap that path. download plays the system download manager's part in the update flow, and
 * release publishes a version for the app to find.
 */
package com.elnovo.jjs.elnovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.elnovo.jjs.elnovo.privacy.ConsumerVC;
import com.taltavel.app.doctor.YxzAiDetailActivity;
import com.taltavel.app.vc.home.YxzMainActivity;
import com.taltavel.app.vc.record.MainRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.dcloud.Host;

/** Each command of the plug-in as the host page calls it. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    /**
     * Each call restarts the server and host, so no screen carries over from an earlier call. The
     * one-second settle lets the command's screen come up before the top activity is read.
     */
    private static Activity run(String... args) {
        Host.server();
        Host.startHost();
        Host.plugin(args);
        Host.settle(1000);
        return Host.top();
    }

    /** The last intent that left the app. */
    private static Intent sent() {
        // Returns null rather than throwing when nothing has left the app yet, so it can be polled
        // inside waitFor.
        return Host.OUTSIDE.isEmpty() ? null : Host.OUTSIDE.get(Host.OUTSIDE.size() - 1);
    }

    @Test
    public void theScreenCommandsOpenTheirScreens() {
        assertTrue(run("check", "tok-demo") instanceof YxzMainActivity);
        assertTrue(run("checkList", "tok-demo") instanceof MainRecordActivity);
        assertTrue(run("fhrDetail", "tok-demo", "1004") instanceof YxzAiDetailActivity);
        // All three consultation commands land on the same activity class, named by string. The
        // command is the assertion message, so a failure names which one broke.
        for (String command : new String[]{"imDoctor", "imMeDoctor", "consumer"}) {
            Activity consult = run(command, "tok-demo");
            assertEquals(command, "consult.ConsultActivity", consult.getClass().getName());
        }
        // The token passed with the commands is the one the app stores for the user.
        assertEquals("tok-demo", com.taltavel.checkutils.UserInfoManager.getToken(Host.top()));
    }

    @Test
    public void webPagesOpenWithTheirTitles() {
        Activity page = run("openWebUrl", "https://assets.example/help.html", "帮助", "x");
        assertEquals("https://assets.example/help.html", page.getIntent().getStringExtra("pathUrl"));
        assertTrue(Host.screen().contains("帮助"));
        String[] titles = {"宝宝起名", "产后抑郁评估", "天赋评估", "生育时机", "姓名价值"};
        // The evaluation index picks the page title: 0 gives the first title and 4 the last.
        for (int i = 0; i < titles.length; i++) {
            Activity evaluation = run("evaluation", String.valueOf(i));
            assertTrue(evaluation instanceof ConsumerVC);
            assertEquals(titles[i], evaluation.getIntent().getStringExtra("title"));
        }
    }

    @Test
    public void sharingWithoutWeChatSaysSoAndAnImageGoesToTheChooser() throws Exception {
        run("sharePYQ", "/pages/index", "/cover.png", "好文", "https://assets.example/a");
        assertEquals("您还没有安装微信或微信版本过低", String.valueOf(ShadowToast.getTextOfLatestToast()));
        run("shareWX", "/pages/index", "/cover.png", "好文", "https://assets.example/a");
        assertEquals("您还没有安装微信或微信版本过低", String.valueOf(ShadowToast.getTextOfLatestToast()));

        // An 8 by 8 PNG is stored on the server at /poster.png for the shareImage command.
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        Host.storeFile("/poster.png", png.toByteArray());
        run("shareImage", "poster.png", "1");
        // Waits until an intent has left the app, then expects a chooser wrapping an image/jpeg
        // intent.
        Host.waitFor(() -> sent() != null);
        Intent chooser = sent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/jpeg", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void openAppSendsTheDeepLinkToThatApp() {
        run("openApp", "com.example.mall", "mall://goods/7");
        Intent out = sent();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("com.example.mall", out.getPackage());
        assertEquals("mall://goods/7", out.getDataString());
    }

    @Test
    public void authAppAsksForThePermissions() {
        // Of the permissions requested, only READ_PHONE_STATE is checked.
        Activity host = run("authApp");
        assertTrue(java.util.Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void thePrivacyConsentOpensBothPoliciesAndReportsConsent() {
        Host.server();
        Activity host = Host.startHost();
        boolean[] agreed = {false};
        // The consent dialog gets a callback that sets agreed when the user consents.
        new com.elnovo.jjs.elnovo.privacy.TJMakeSureDialog(host, true, view -> agreed[0] = true).show(0);
        Host.settle(300);
        int[] types = new int[2];
        String[] links = {"《用户协议》", "《隐私政策》"};
        // The agreement link is tapped first and the privacy link second. Each opens a WebVC whose
        // type extra is recorded, and the test waits to be back on the host before the next tap.
        for (int i = 0; i < 2; i++) {
            Host.tapText(links[i]);
            Activity policy = Host.waitForScreen(com.elnovo.jjs.elnovo.privacy.WebVC.class);
            types[i] = policy.getIntent().getIntExtra("type", -1);
            policy.finish();
            Host.waitFor(() -> Host.top() == host);
        }
        // So the agreement page gets type 1 and the privacy page gets type 0.
        assertTrue(java.util.Arrays.equals(new int[]{1, 0}, types));
        Host.tapText("同意");
        assertTrue(agreed[0]);
        boolean[] refused = {false};
        new com.elnovo.jjs.elnovo.privacy.TJMakeSureDialog(host, true, null).setCancelListener(() -> refused[0] = true).show(0);
        Host.tapText("不同意");
        // Refusing must run the cancel listener and leave no dialog showing.
        assertTrue(refused[0] && Host.dialog() == null);
    }

    /** The phone's download manager fetches the request from the server and reports the given status. */
    private static File download(int status) throws Exception {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        // Waits for the app to enqueue a request, then finds it by the download id the app saved
        // in its preferences.
        Host.waitFor(() -> shadow.getRequestCount() > 0);
        long id = com.elnovo.jjs.elnovo.utils.UserInfoSpUtils.getInstance().getDownLoadId();
        DownloadManager.Request request = shadow.getRequest(id);
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
        File file = new File(shadowRequest.getDestination().getPath());
        // Only a successful status writes the file, copying the bytes served at the request's URL
        // to its destination.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream(); FileOutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
        }
        shadowRequest.setStatus(status);
        // The completion broadcast carries the id so the app can match it to the download it
        // started.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Host.settle(500);
        return file;
    }

    /** An apk of the given version on the server, forced or optional. */
    private static void release(int versionCode, boolean force) throws Exception {
        Host.server();
        // The server answers update checks with this version. apkPath points at the file stored
        // next, whose bytes are the text "apk" followed by the version.
        Host.post("admin/fhr/version", null, ("{\"versionCode\":" + versionCode + ",\"versionDesc\":\"修复问题\",\"force\":" + force
                + ",\"apkPath\":\"/apk/app-" + versionCode + ".apk\"}").getBytes(StandardCharsets.UTF_8));
        Host.storeFile("/apk/app-" + versionCode + ".apk", ("apk " + versionCode).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void updatesAreOfferedOptionalOrForcedDownloadedAndInstalled() throws Exception {
        // With no release posted, the check reports that the app is already up to date.
        run("updateApp");
        Host.waitFor(() -> "已经是最新版本".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        release(900, false);
        run("update");
        // An optional update offers the later button, whose label ends with a space that tapText
        // must match exactly.
        Host.waitFor(() -> Host.dialogTexts().contains("下次再说 "));
        Host.tapText("现在更新");
        assertTrue(Host.dialogTexts().contains("下载中"));
        // cancelled, the download is removed: the next offer starts it again
        Host.tapText("下次再说 ");
        Host.plugin("update");
        Host.tapText("现在更新");
        assertTrue(Host.dialogTexts().contains("下载中"));
        // On success, the server's bytes sit at the destination, the dialog turns to install, and
        // an install intent leaves the app.
        File apk = download(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("apk 900", new String(java.nio.file.Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertTrue(Host.dialogTexts().contains("点击安装"));
        assertEquals("application/vnd.android.package-archive", sent().getType());

        release(901, true);
        run("update");
        Host.waitFor(() -> Host.dialogTexts().contains("现在更新"));
        // A forced update offers no later button in any spelling.
        assertTrue(Host.dialogTexts().stream().noneMatch(text -> text.startsWith("下次再说")));
        Host.tapText("现在更新");
        // A failed download turns the button into redownload and shows a failure toast.
        download(DownloadManager.STATUS_FAILED);
        assertTrue(Host.dialogTexts().contains("重新下载"));
        assertEquals("下载失败", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // the page is re-created (a rotation) while the dialog shows: the dialog Android re-creates closes
        Host.recreate();
        assertTrue(Host.dialog() == null);
    }
}
