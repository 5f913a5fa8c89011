// Stand-in for the uni-app (DCloud) host's entry activity: the host page that calls the native
// plug-in. It shows the callbacks that the plug-in's screens send back to the page.
package io.dcloud;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;

public class PandoraEntryActivity extends FragmentActivity {
    /** Callbacks the page got, as "callbackId:message". */
    public static final List<String> CALLBACKS = new ArrayList<>();

    public static final IWebview PAGE = (callbackId, message, status, keepCallback) -> CALLBACKS.add(callbackId + ":" + message);

    private TextView mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = new TextView(this);
        setContentView(mPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPage.setText("uni-app host page" + (CALLBACKS.isEmpty() ? "" : "\ncallbacks: " + CALLBACKS));
    }
}
