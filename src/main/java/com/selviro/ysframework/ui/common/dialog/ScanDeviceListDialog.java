/*
 * Lists devices found by a Bluetooth scan and connects to one when it is tapped. Showing the
 * dialog starts a BleUtils scan, and dismissing it stops the scan. onMessageEvent has no
 * subscriber annotation, so the owner must pass it the bus events. Rows read connection state from
 * BleUtils each time they bind, so a state change appears only after the adapter is refreshed.
 */
package com.selviro.ysframework.ui.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.BaseDialog;
import com.selviro.ysframework.R;
import com.selviro.ysframework.bean.DeviceInfo;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.event.MessageEvent;

import java.util.ArrayList;

/**
 *    desc   : 扫描到的设备列表，点击连接
 */
public final class ScanDeviceListDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {
        private final TextView mStatus;
        private final BaseQuickAdapter<DeviceInfo, BaseViewHolder> mAdapter;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.scan_device_list_dialog);
            // Width is four fifths of the screen, the same as CommonDialog.
            setWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
            mStatus = findViewById(R.id.tv_scan_status);
            mAdapter = new BaseQuickAdapter<DeviceInfo, BaseViewHolder>(R.layout.scan_device_item, new ArrayList<>()) {
                @Override
                protected void convert(BaseViewHolder holder, DeviceInfo item) {
                    holder.setText(R.id.tv_device_name, item.getName());
                    // Priority is connected, then connecting, then the connect prompt.
                    holder.setText(R.id.tv_device_state, BleUtils.getInstance().isConnected(item.getMac()) ? R.string.connected
                            : BleUtils.getInstance().isConnecting(item.getMac()) ? R.string.connecting : R.string.connect);
                }
            };
            mAdapter.setOnItemClickListener((adapter, view, position) -> {
                DeviceInfo device = mAdapter.getItem(position);
                // Tapping a device that is already connected does nothing. Other devices,
                // including ones still connecting, get a connect call.
                if (!BleUtils.getInstance().isConnected(device.getMac())) {
                    BleUtils.getInstance().connect(device.getMac());
                }
            });
            RecyclerView list = findViewById(R.id.rv_device_list);
            list.setAdapter(mAdapter);
            // Both buttons go to onClick.
            setOnClickListener(R.id.tv_scan_again, R.id.tv_scan_close);
            addOnShowListener(dialog -> BleUtils.getInstance().startScan());
            addOnDismissListener(dialog -> BleUtils.getInstance().stopScan());
        }

        /** 蓝牙事件：扫描开始/发现设备/结束，连接中/成功/失败/断开 */
        public void onMessageEvent(MessageEvent event) {
            // 1006 clears the list and shows the scanning text. 1007 appends event.data, which
            // must be a DeviceInfo. 1008 shows either no device found or the select prompt. 1003
            // refreshes and closes the dialog. 1004 shows the failure text. 1001 and 1005 only
            // refresh the rows, and other types are ignored.
            switch (event.type) {
                case 1006:
                    mAdapter.setList(new ArrayList<>());
                    mStatus.setText(R.string.scanning);
                    break;
                case 1007:
                    // Each event appends one row, so a device reported twice appears twice.
                    mAdapter.addData((DeviceInfo) event.data);
                    break;
                case 1008:
                    mStatus.setText(mAdapter.getData().isEmpty() ? R.string.no_device_found : R.string.select_device);
                    break;
                case 1003:
                    mAdapter.notifyDataSetChanged();
                    // Dismissing also stops the scan through the dismiss listener.
                    dismiss();
                    break;
                case 1004:
                    mStatus.setText(R.string.connect_fail);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 1001:
                case 1005:
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_scan_again) {
                // Stopping first restarts a scan that may still be running. The resulting
                // scan-start event clears the list.
                BleUtils.getInstance().stopScan();
                BleUtils.getInstance().startScan();
            } else {
                // The close button dismisses the dialog, which stops the scan.
                dismiss();
            }
        }
    }
}
