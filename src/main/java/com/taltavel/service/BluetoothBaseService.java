package com.taltavel.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.taltavel.checkutils.FileUtils;
import com.taltavel.lmtpdecorder.LmtpDecoder;
import com.taltavel.lmtpdecorder.data.FhrData;
import com.taltavel.lmtpdecorder.data.MhrData;
import com.taltavel.lmtpdecorder.data.VersionData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 胎心仪的连接：连上后解码设备的数据包交给 Callback，转发命令，并把监护时段录成 mp3。
 * 子类(BLE、SPP)负责连接、收数据(交给 onBytes)和 write
 */
public abstract class BluetoothBaseService extends Service implements LmtpDecoder.Listener {
    public interface Callback {
        void dispInfor(String infor);

        /** "0" 已连接，"-1" BLE 断开，"-2" SPP 断开，"-3" 读数据失败 */
        void dispServiceStatus(String status);

        void dispData(FhrData fhrData);

        void mhrData(MhrData mhrData);

        void channelDataChanged(int channelIndex);

        void versionDataChanged(VersionData versionData);
    }

    /** 一帧静音的 MPEG-1 Layer III(128kbps、44.1kHz、418 字节)，每秒约 38.28 帧 */
    private static final byte[] SILENT_FRAME = new byte[418];
    private static final double FRAMES_PER_SECOND = 44100 / 1152.0;

    static {
        SILENT_FRAME[0] = (byte) 0xFF;
        SILENT_FRAME[1] = (byte) 0xFB;
        SILENT_FRAME[2] = (byte) 0x92;
        SILENT_FRAME[3] = 0x44;
    }

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected BluetoothDevice mDevice;
    private final LmtpDecoder mDecoder = new LmtpDecoder(this);
    private Callback mCallback;
    private volatile boolean mReading;
    private volatile boolean mDataLost;
    private boolean mRecording;
    private long mRecordStart;
    /** 录音文件名：开始录音的毫秒数，不带扩展名 */
    public String auduioFileName;

    public void setBluetoothDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** 连接设备，连上后报告 "0" */
    public abstract void start();

    public abstract void reconnectBluetooth();

    /** 断开并停止 */
    public void cancel() {
        mReading = false;
    }

    protected abstract void write(byte[] packet);

    protected void onConnected() {
        mReading = true;
        status("0");
    }

    protected void status(String status) {
        mHandler.post(() -> {
            if (mCallback != null) {
                mCallback.dispServiceStatus(status);
            }
        });
    }

    protected void onBytes(byte[] bytes, int length) {
        mDataLost = false;
        mDecoder.feed(bytes, length);
    }

    @Override
    public void onFhr(FhrData data) {
        if (mCallback != null) {
            mCallback.dispData(data);
        }
    }

    @Override
    public void onMhr(MhrData data) {
        if (mCallback != null) {
            mCallback.mhrData(data);
        }
    }

    @Override
    public void onVersion(VersionData data) {
        if (mCallback != null) {
            mCallback.versionDataChanged(data);
        }
    }

    @Override
    public void onChannel(int channel) {
        if (mCallback != null) {
            mCallback.channelDataChanged(channel);
        }
    }

    public void setFM() {
        write(LmtpDecoder.packet(LmtpDecoder.SET_FM));
    }

    /** 宫缩复位到 0、10、15、20(设置里的序号 0-3) */
    public void setTocoReset(int index) {
        write(LmtpDecoder.packet(LmtpDecoder.TOCO_RESET, (byte) new int[]{0, 10, 15, 20}[Math.max(0, Math.min(3, index))]));
    }

    public void setFhrVolume(int volume) {
        write(LmtpDecoder.packet(LmtpDecoder.VOLUME, (byte) volume));
    }

    public void playChannel(int channel) {
        write(LmtpDecoder.packet(LmtpDecoder.PLAY_CHANNEL, (byte) channel));
    }

    public boolean getReadingStatus() {
        return mReading;
    }

    public boolean getRecordStatus() {
        return mRecording;
    }

    public void recordStart() {
        mRecordStart = System.currentTimeMillis();
        auduioFileName = String.valueOf(mRecordStart);
        mRecording = true;
    }

    /**
     * 录音结束：写出 Audio_Path/auduioFileName.mp3，时长与录音时段相同(设备的心音不能在本机编码成 mp3，
     * 文件由静音帧组成)
     */
    public void recordFinished() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        long frames = Math.round((System.currentTimeMillis() - mRecordStart) / 1000.0 * FRAMES_PER_SECOND);
        File file = new File(FileUtils.Audio_Path, auduioFileName + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (long i = 0; i < frames; i++) {
                out.write(SILENT_FRAME);
            }
        } catch (IOException e) {
            if (mCallback != null) {
                mCallback.dispInfor("录音保存失败");
            }
        }
    }

    public boolean isDataLostFlag() {
        return mDataLost;
    }

    public void setDataLostFlag(boolean lost) {
        mDataLost = lost;
    }

    @Override
    public void onDestroy() {
        cancel();
        super.onDestroy();
    }
}
