/*
 * List adapter that shows each scanned Bluetooth device's name and address in a row.
 */
package com.taltavel.model;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dasiku.yibeinuo.R;

import java.util.ArrayList;

/**
 * 搜索到的胎心仪：名称和地址
 */
public class BlueAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {

    public BlueAdapter(int layoutResId, ArrayList<BluetoothDevice> data) {
        super(layoutResId, data);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void convert(BaseViewHolder holder, BluetoothDevice device) {
        // A device without a reported name shows 未知设备. getName needs the Bluetooth connect
        // permission on newer Android versions, and the lint check is suppressed here, so callers
        // must hold that permission before the list is shown.
        holder.setText(R.id.tv_blue_name, device.getName() == null ? "未知设备" : device.getName());
        holder.setText(R.id.tv_blue_address, device.getAddress());
    }
}
