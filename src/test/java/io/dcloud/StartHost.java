package io.dcloud;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elnovo.jjs.elnovo.MyActivityManager;
import com.elnovo.jjs.elnovo.privacy.TJMakeSureDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): plays the uni-app host. It starts the replacement server, the
 * Application and the host's entry activity, hands the plug-in the command line's arguments
 * (-Dstart.args="checkList tok-demo"), taps the views named in -Dstart.taps (comma separated: the text a view shows, once it
 * shows, or #id; @home leaves the app),
 * then prints the screen that opened and writes target/screens/start.png. With -Dstart.consent=true the host first
 * shows its privacy consent, as at its first start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    @Test
    public void start() throws Exception {
        Host.server();
        Activity host = Host.startHost();
        String args = System.getProperty("start.args", "").trim();
        Runnable page = () -> {
            if (!args.isEmpty()) {
                Host.plugin(args.split(" "));
            }
        };
        if (Boolean.getBoolean("start.consent")) {
            // as at the host's first start: the page goes on once the user agrees, and closes if not
            new TJMakeSureDialog(host, true, view -> page.run()).setCancelListener(host::finish).show(0);
        } else {
            page.run();
        }
        Host.settle(1500);
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            String step = tap.trim();
            if (step.equals("@home")) {
                Host.leaveApp();
            } else if (step.startsWith("#")) {
                Host.tap(step.substring(1));
            } else if (!step.isEmpty()) {
                // as a user does, wait for the text to show (a drill's end, a server's answer)
                Host.tapText(step, 300_000);
            }
            Host.settle(1500);
        }
        Activity top = MyActivityManager.getInstance().getCurrentActivity();
        print(top == null ? host : top);
    }

    private static void print(Activity activity) throws Exception {
        System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (closed)" : ""));
        System.out.println("texts: " + Host.texts(activity.getWindow().getDecorView()));
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            System.out.println("dialog: " + Host.texts(dialog.getWindow().getDecorView()));
        }
        for (View window : Host.floatingWindows()) {
            System.out.println("floating window: " + Host.texts(window));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Intent out : Host.OUTSIDE) {
            System.out.println("intent: " + out + (out.hasExtra(Intent.EXTRA_INTENT) ? " with " + out.getParcelableExtra(Intent.EXTRA_INTENT) : ""));
        }
        if (!PandoraEntryActivity.CALLBACKS.isEmpty()) {
            System.out.println("host page callbacks: " + PandoraEntryActivity.CALLBACKS);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("png: " + png.getAbsolutePath());
    }
}
