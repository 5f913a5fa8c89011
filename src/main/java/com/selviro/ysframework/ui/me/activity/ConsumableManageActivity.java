/*
 * Shows the remaining consumable counts and the device's remaining lease count, which come from
 * two sources. The counts come from an HTTP request and are written straight into two text views.
 * The lease count is requested by a device command, and the reply arrives later as an EventBus
 * MessageEvent handled on the main thread.
 */
package com.selviro.ysframework.ui.me.activity;

import android.widget.TextView;

import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.app.AppConstant;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.UserSPUtils;
import com.selviro.ysframework.other.event.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *    desc   : 耗材管理：压力和肌电耗材的剩余数量，设备剩余的租赁次数
 */
public final class ConsumableManageActivity extends AppActivity {

    /** 剩余耗材 */
    private static final class ConsumableListApi implements IRequestApi {
        /**
         * Stored user id, read when the request object is built in initData.
         */
        private final int userid = UserSPUtils.readKfqUserId();

        @Override
        public String getApi() {
            return "kfq/consumable/list";
        }
    }

    /**
     * The response is parsed straight into this type, not wrapped in HttpData like the other
     * requests.
     */
    public static final class Bean {
        /** 压力耗材、肌电耗材 */
        public int stress;
        public int emg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.consumable_manage_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.consumable_manage);
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    protected void initData() {
        EasyHttp.post(this).api(new ConsumableListApi()).request(new HttpCallback<Bean>(this) {
            @Override
            public void onSucceed(Bean result) {
                ((TextView) findViewById(R.id.tv_consumable_stress)).setText(getString(R.string.consumable_stress_d, result.stress));
                ((TextView) findViewById(R.id.tv_consumable_emg)).setText(getString(R.string.consumable_emg_d, result.emg));
            }
        });
        // Only sends the command; the lease count is shown when the matching event arrives.
        BleUtils.getInstance().sendCommand(AppConstant.Command.LEASE_REMAINING_NUMBER);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only events of type 1010 are handled here, and their data must be an Integer for the
        // cast to succeed.
        if (event.type == 1010) {
            ((TextView) findViewById(R.id.tv_consumable_lease)).setText(getString(R.string.lease_count_d, (Integer) event.data));
        }
    }
}
