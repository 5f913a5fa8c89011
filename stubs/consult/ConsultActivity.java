// Stand-in for the outside consultation services the app opens but cannot have here: the online
// doctor consultation (doctor list, my doctors) and the customer-service chat. It shows which
// service was asked for, with the user token and the source tag it was opened with.
package consult;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ConsultActivity extends Activity {
    public static final String EXTRA_SERVICE = "service";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SOURCE = "source";
    public static final String SERVICE_DOCTORS = "在线问诊";
    public static final String SERVICE_MY_DOCTORS = "我的医生";
    public static final String SERVICE_CUSTOMER = "在线客服";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(40, 40, 40, 40);
        text.setText(getIntent().getStringExtra(EXTRA_SERVICE) + "\n(stand-in: the service is not available here)\ntoken: "
                + getIntent().getStringExtra(EXTRA_TOKEN) + "\nsource: " + getIntent().getStringExtra(EXTRA_SOURCE));
        setContentView(text);
    }
}
