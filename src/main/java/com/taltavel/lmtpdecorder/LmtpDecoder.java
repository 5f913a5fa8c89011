/*
 * Frames and parses the fetal monitor's byte stream and builds outgoing command packets. feed
 * accepts arbitrary chunks and accumulates bytes in one buffer kept across calls. Each complete
 * frame goes to dispatch, which checks the checksum and turns recognized commands into listener
 * calls. The buffer is the only shared state and feed is synchronized, so listener callbacks run
 * on the feeding thread while the lock is held.
 */
package com.taltavel.lmtpdecorder;

import com.taltavel.lmtpdecorder.data.FhrData;
import com.taltavel.lmtpdecorder.data.MhrData;
import com.taltavel.lmtpdecorder.data.VersionData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 胎心仪的数据包：0x55 0xAA、命令、长度、数据、校验(命令、长度和数据之和的低 8 位)。
 * 设备发来：0x01 胎心采样(胎心1、胎心2、宫缩、胎动、状态1、状态2)，0x02 母亲心率，0x03 版本(文字)，
 * 0x04 通道；发给设备：0x10 手动胎动，0x11 宫缩复位到某值，0x12 音量，0x13 播放通道。
 * 数据可以被拆开或粘连着到达，feed 按字节拼出完整的包，校验不对的丢掉
 */
public class LmtpDecoder {
    /**
     * Commands the device sends, matched against the command byte in dispatch.
     */
    public static final int FHR = 0x01, MHR = 0x02, VERSION = 0x03, CHANNEL = 0x04;
    /**
     * Commands sent to the device, used with packet.
     */
    public static final int SET_FM = 0x10, TOCO_RESET = 0x11, VOLUME = 0x12, PLAY_CHANNEL = 0x13;

    public interface Listener {
        void onFhr(FhrData data);

        void onMhr(MhrData data);

        void onVersion(VersionData data);

        void onChannel(int channel);
    }

    private final Listener mListener;
    /**
     * Bytes of the frame in progress; empty means the decoder is waiting for 0x55.
     */
    private final ByteArrayOutputStream mPacket = new ByteArrayOutputStream();

    public LmtpDecoder(Listener listener) {
        mListener = listener;
    }

    /** 一个包 */
    public static byte[] packet(int command, byte... data) {
        // The frame holds header, command, length, data and checksum, so it is 5 bytes longer than
        // data. Data must be at most 255 bytes because length is one byte. For example,
        // packet(VOLUME, (byte) 5) gives 55 AA 12 01 05 18, since 0x12 + 1 + 5 = 0x18.
        byte[] packet = new byte[data.length + 5];
        packet[0] = 0x55;
        packet[1] = (byte) 0xAA;
        packet[2] = (byte) command;
        packet[3] = (byte) data.length;
        int sum = command + data.length;
        for (int i = 0; i < data.length; i++) {
            packet[4 + i] = data[i];
            sum += data[i] & 0xFF;
        }
        // The cast keeps only the low 8 bits of the sum, matching the check in dispatch.
        packet[packet.length - 1] = (byte) sum;
        return packet;
    }

    /**
     * Only the first length bytes are read, so a reused read buffer can be passed as is. A partial
     * frame at the end stays buffered and is completed by the next call.
     */
    public synchronized void feed(byte[] bytes, int length) {
        for (int i = 0; i < length; i++) {
            int b = bytes[i] & 0xFF;
            int size = mPacket.size();
            // Resynchronizes on a bad header byte. The buffer is dropped, but a 0x55 is kept as a
            // possible new start, so 55 55 AA still begins a frame at the second 0x55.
            if (size == 0 && b != 0x55 || size == 1 && b != 0xAA) {
                mPacket.reset();
                if (b == 0x55) {
                    mPacket.write(b);
                }
                continue;
            }
            mPacket.write(b);
            byte[] packet = mPacket.toByteArray();
            // Once the length byte has arrived, the frame is complete at length + 5 bytes; for
            // example, length 6 needs 11 bytes. The buffer is cleared before dispatch so the next
            // byte starts a new frame.
            if (packet.length >= 4 && packet.length == (packet[3] & 0xFF) + 5) {
                mPacket.reset();
                dispatch(packet);
            }
        }
    }

    private void dispatch(byte[] packet) {
        int sum = 0;
        // The checksum covers command, length and data: index 2 up to the byte before the last.
        for (int i = 2; i < packet.length - 1; i++) {
            sum += packet[i] & 0xFF;
        }
        // A frame with a bad checksum is dropped silently.
        if ((byte) sum != packet[packet.length - 1]) {
            return;
        }
        int length = packet[3] & 0xFF;
        switch (packet[2]) {
            case FHR:
                // A sample needs six data bytes, at indexes 4 to 9.
                if (length < 6) {
                    return;
                }
                FhrData data = new FhrData();
                data.fhr1 = packet[4] & 0xFF;
                data.fhr2 = packet[5] & 0xFF;
                data.toco = packet[6] & 0xFF;
                data.afm = packet[7] & 0xFF;
                int status1 = packet[8] & 0xFF, status2 = packet[9] & 0xFF;
                // status1 bits 0-1 are signal, bit 2 auto movement, bit 3 manual movement and bit
                // 4 toco reset. status2 bits 0-2 are power, and bits 4-7 show which channels are
                // present. For example, status1 0x0E gives signal 2, afm 1, fm 1 and toco 0.
                data.fhrSignal = status1 & 0x03;
                data.afmFlag = (byte) (status1 >> 2 & 1);
                data.fmFlag = status1 >> 3 & 1;
                data.tocoFlag = status1 >> 4 & 1;
                data.devicePower = status2 & 0x07;
                data.isHaveFhr1 = status2 >> 4 & 1;
                data.isHaveFhr2 = status2 >> 5 & 1;
                data.isHaveToco = status2 >> 6 & 1;
                data.isHaveAfm = status2 >> 7 & 1;
                mListener.onFhr(data);
                break;
            case MHR:
                MhrData mhr = new MhrData();
                mhr.mhr = packet[4] & 0xFF;
                mListener.onMhr(mhr);
                break;
            case VERSION:
                VersionData version = new VersionData();
                // The data bytes are read as ASCII text of exactly length bytes.
                version.cmd = new String(packet, 4, length, StandardCharsets.US_ASCII);
                mListener.onVersion(version);
                break;
            case CHANNEL:
                mListener.onChannel(packet[4] & 0xFF);
                break;
            // Unknown commands are ignored.
            default:
                break;
        }
    }
}
