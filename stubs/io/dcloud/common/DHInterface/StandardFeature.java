// Stand-in for the uni-app (DCloud) SDK's native plug-in base class, which no registry serves.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public abstract class StandardFeature {
    public void onStart(Context context, Bundle savedInstanceState, String[] runningArgs) {
    }
}
