package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elnovo.jjs.elnovo.MyActivityManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * The start command (README): plays the uni-app host. It starts the replacement server, the
 * Application and the host's entry activity, hands the plug-in the command line's arguments
 * (-Dstart.args="checkList tok-demo"), taps the views named in -Dstart.taps (ids, comma separated),
 * then prints the screen that opened and writes target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    @Test
    public void start() throws Exception {
        Host.server();
        Activity host = Host.startHost();
        String args = System.getProperty("start.args", "").trim();
        if (!args.isEmpty()) {
            JSONArray array = new JSONArray().put("cb1");
            for (String arg : args.split(" ")) {
                array.put(arg);
            }
            callPlugin(array);
        }
        Host.settle(1500);
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                Host.tap(tap.trim());
                Host.settle(1500);
            }
        }
        Activity top = MyActivityManager.getInstance().getCurrentActivity();
        print(top == null ? host : top);
    }

    private static void callPlugin(JSONArray array) throws Exception {
        Class<?> plugin;
        try {
            plugin = Class.forName("com.elnovo.jjs.elnovo.PGPlugintest");
        } catch (ClassNotFoundException e) {
            System.out.println("the plug-in (PGPlugintest) is not in the build yet");
            return;
        }
        Method call = plugin.getMethod("PluginTestFunction", io.dcloud.common.DHInterface.IWebview.class, JSONArray.class);
        call.invoke(plugin.getDeclaredConstructor().newInstance(), PandoraEntryActivity.PAGE, array);
    }

    private static void print(Activity activity) throws Exception {
        System.out.println("screen: " + activity.getClass().getName());
        System.out.println("texts: " + Host.texts(activity.getWindow().getDecorView()));
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            System.out.println("dialog: " + Host.texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent out;
        while ((out = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("intent: " + out);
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
