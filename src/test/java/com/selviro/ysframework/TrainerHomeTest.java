package com.selviro.ysframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovo.jjs.elnovo.utils.YxzRouterManager;
import com.selviro.ysframework.ui.main.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.Host;

@RunWith(RobolectricTestRunner.class)
public class TrainerHomeTest {

    private static void openHome() {
        Host.server();
        Host.startHost();
        YxzRouterManager.getInstance().openLotDevice("tok-demo", "H1");
        Host.waitFor(() -> Host.top() instanceof HomeActivity);
        Host.settle(500);
    }

    @Test
    public void connectDevice() {
        openHome();
        Host.tapText("连接设备");
        Host.settle(3000);
        System.out.println("dialog " + (Host.dialog() == null ? null : Host.texts(Host.dialog().getWindow().getDecorView())) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> Host.dialog() != null && Host.texts(Host.dialog().getWindow().getDecorView()).contains("C2024001"));
        Host.tapText("C2024001");
        Host.waitFor(() -> Host.screen().contains("C2024001"));
        Host.settle(4000);
        System.out.println(Host.screen());
        try { System.out.println(Host.get("admin/mmk/received", null)); } catch (Exception e) { throw new AssertionError(e); }
    }
}
