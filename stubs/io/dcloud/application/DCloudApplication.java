// Stand-in for the uni-app (DCloud) offline SDK's application class, which no registry serves.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
