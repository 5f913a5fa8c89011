/*
 * Dialog with a seek bar from 0 to 9 for the device volume. The label follows every change. The
 * volume is sent only when the user releases the bar, as an "L" command framed by CommandUtils and
 * sent through BleUtils. updateVolume shows a reported value without sending anything, since
 * setting progress in code fires no touch callback.
 */
package com.selviro.ysframework.ui.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selviro.ysframework.R;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.CommandUtils;

/**
 *    desc   : 设备音量 0-9，拖动时发给设备
 */
public final class DeviceVolumeDialog {

    public static final class Builder extends CommonDialog.Builder<Builder> {
        private final SeekBar mSeekBar;
        private final TextView mValue;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.device_volume_dialog);
            mSeekBar = findViewById(R.id.sb_volume);
            mValue = findViewById(R.id.tv_volume_value);
            // Max 9 with the default minimum of 0 gives ten levels.
            mSeekBar.setMax(9);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mValue.setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // For example, progress 5 sends frame("L5").
                    BleUtils.getInstance().sendCommand(CommandUtils.frame("L" + seekBar.getProgress()));
                }
            });
        }

        /** 设备回复的音量 */
        public void updateVolume(int volume) {
            mSeekBar.setProgress(volume);
            mValue.setText(String.valueOf(volume));
        }

        @Override
        public void onClick(View view) {
            // Both buttons only close the dialog, and no command is sent here.
            autoDismiss();
        }
    }
}
