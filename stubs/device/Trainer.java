// Stand-in for the pelvic-floor trainer (a Bluetooth device, not rebuilt here). It advertises as
// "Medical-<type><serial>", offers the command service (CDEACB80-...: notify 81, write 82) and the
// Nordic DFU service, and answers the app's frames (0x02, letter, ASCII digits, 0x03) from a
// simulated state: device type, serial, version, battery, lease count, volume, valve and air
// pressure, and a user who relaxes for 5 s and squeezes for 5 s, from the start of each drill;
// pressure and EMG stream at 5 Hz while the app is linked. The pressure assessment's report ('P6')
// and the EMG assessment's results ('O') are computed from what the user did during them.
package device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Trainer implements BleManager.Peripheral {
    public static final UUID SERVICE = UUID.fromString("CDEACB80-5235-4C07-8846-93A37EE6B86D");
    public static final UUID NOTIFY = UUID.fromString("CDEACB81-5235-4C07-8846-93A37EE6B86D");
    public static final UUID WRITE = UUID.fromString("CDEACB82-5235-4C07-8846-93A37EE6B86D");
    public static final UUID DFU_SERVICE = UUID.fromString("0000FE59-0000-1000-8000-00805F9B34FB");
    public static final UUID DFU_CONTROL = UUID.fromString("8ec90003-f315-4f60-9fb8-838830daea50");
    /** Samples a second while a drill runs. */
    static final int RATE = 5;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mMac;
    public char type = 'C';
    public String serial = "2024001";
    public int battery = 4;
    public int leaseCount = 30;
    public int volume = 3;
    /** Electrotherapy strength. */
    public int strength;
    public boolean valveClosed;
    /** Air pressure the bag is inflated to, mmHg. */
    public int airPressure;
    /** Squeeze the simulated user adds, mmHg. */
    public int squeeze = 40;
    public String name;
    private BleManager.Notifier mNotifier;
    private boolean mRunning;
    private int mTick;
    /** Pressures seen during an assessment: rest, shrink, fibre I, fibre II. */
    private final List<int[]> mAssessment = new ArrayList<>();
    private int mPhase = -1;
    /** The project mode the app chose ('M'): 1101 and 1102 are the EMG assessments. */
    private String mMode = "";
    /** Whether the app asked for drill data ('R1'). */
    private boolean mDrilling;
    /** EMG seen during an EMG assessment: both channels, a sample each. */
    private final List<int[]> mEmg = new ArrayList<>();
    /** Frames the app wrote, for whoever inspects the device. */
    public final List<String> received = new ArrayList<>();

    public Trainer(String mac) {
        mMac = mac;
        name = "Medical-" + type + serial;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMac() {
        return mMac;
    }

    @Override
    public List<BluetoothGattService> getServices() {
        List<BluetoothGattService> services = new ArrayList<>();
        BluetoothGattService main = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        main.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        main.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        services.add(main);
        BluetoothGattService dfu = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        dfu.addCharacteristic(new BluetoothGattCharacteristic(DFU_CONTROL, BluetoothGattCharacteristic.PROPERTY_INDICATE, 0));
        services.add(dfu);
        return services;
    }

    @Override
    public void onConnectionChanged(boolean connected, BleManager.Notifier notifier) {
        mNotifier = notifier;
        if (!connected) {
            stopRunning();
        }
    }

    private void send(String body) {
        byte[] ascii = body.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[ascii.length + 2];
        frame[0] = 0x02;
        System.arraycopy(ascii, 0, frame, 1, ascii.length);
        frame[frame.length - 1] = 0x03;
        if (mNotifier != null) {
            mNotifier.notify(NOTIFY, frame);
        }
    }

    @Override
    public void onWrite(UUID characteristic, byte[] data) {
        if (characteristic.equals(DFU_CONTROL)) {
            if (data.length > 2 && data[1] == 0x0E) {
                name = new String(data, 2, data.length - 2, StandardCharsets.US_ASCII);
            }
            return;
        }
        if (data.length < 3 || data[0] != 0x02 || data[data.length - 1] != 0x03) {
            return;
        }
        String body = new String(data, 1, data.length - 2, StandardCharsets.US_ASCII);
        received.add(body);
        answer(body);
    }

    private void answer(String body) {
        char command = body.charAt(0);
        String args = body.substring(1);
        switch (command) {
            case 'B':
                if ("1".equals(args)) {
                    send("G" + battery);
                    startRunning();
                } else {
                    stopRunning();
                }
                break;
            case 'S':
                send("SN" + type + serial);
                break;
            case 'V':
                // supplier 1, type 2, version 1.3, built 2024-06-18
                send("V12132468");
                break;
            case 'K':
                send(String.format("K%03d", leaseCount));
                break;
            case 'L':
                if (!"?".equals(args)) {
                    volume = args.charAt(0) - '0';
                }
                send("L" + volume);
                break;
            case 'E':
                valveClosed = true;
                send("E90");
                break;
            case 'Q':
                airPressure = args.charAt(0) == '0' ? 0 : (args.charAt(0) - '0') * 10;
                if (airPressure == 0) {
                    valveClosed = false;
                }
                send(String.format("P1%03d", airPressure));
                break;
            case 'M':
                mMode = args;
                mEmg.clear();
                break;
            case 'R':
                mDrilling = "1".equals(args);
                if (mDrilling) {
                    // a drill starts: the user begins relaxed
                    mTick = 0;
                } else if (isEmgAssessment() && !mEmg.isEmpty()) {
                    emgReport();
                }
                break;
            case 'D':
                send("D");
                break;
            case 'F':
                // channel, wave mode, two-digit preset: P1-P6, P7, or custom (preset 0)
                int preset = Integer.parseInt(args.substring(2, 4));
                send(preset == 7 ? "F7001" : preset == 0 ? "F6100" : "F600" + preset);
                break;
            case 'C':
                strength = Integer.parseInt(args.substring(1));
                send(String.format("C1%03d", strength));
                break;
            case 'J':
                assessment(args.charAt(0) - '0');
                break;
            default:
                break;
        }
    }

    private void assessment(int phase) {
        if (phase == 0 && mPhase < 0) {
            mAssessment.clear();
        }
        if (phase == 8) {
            send(report());
            mPhase = -1;
            return;
        }
        mPhase = phase;
    }

    /** The assessment report ('P','6') from the pressures seen in each phase. */
    private String report() {
        int rest = 0, restCount = 0, max = 0, fibreISum = 0, fibreICount = 0, fibreIIMax = 0;
        int holdTicks = 0, fastCount = 0;
        boolean up = false;
        for (int[] sample : mAssessment) {
            int phase = sample[0], pressure = sample[1];
            if (phase == 0) {
                rest += pressure;
                restCount++;
            } else if (phase == 1) {
                max = Math.max(max, pressure);
            } else if (phase == 2) {
                fibreISum += pressure;
                fibreICount++;
                holdTicks += pressure > airPressure + squeeze / 2 ? 1 : 0;
            } else {
                fibreIIMax = Math.max(fibreIIMax, pressure);
                // a fast contraction: the pressure rises past half the squeeze
                boolean squeezing = pressure > airPressure + squeeze / 2;
                fastCount += squeezing && !up ? 1 : 0;
                up = squeezing;
            }
        }
        int jxy = restCount == 0 ? airPressure : rest / restCount;
        int cxssy = fibreICount == 0 ? 0 : fibreISum / fibreICount - jxy;
        int holdTenths = Math.min(99, holdTicks * 10 / RATE);
        int ksssy = Math.max(0, fibreIIMax - jxy);
        int iLevel = Math.min(5, holdTenths / 20);
        int iiLevel = Math.min(5, ksssy / 10);
        return String.format("P6%03d%03d%02d%03d%d%03d%d%d", jxy, Math.max(0, max - jxy), holdTenths, Math.max(0, cxssy), Math.min(9, fastCount), ksssy, iLevel, iiLevel);
    }

    private boolean isEmgAssessment() {
        return "1101".equals(mMode) || "1102".equals(mMode);
    }

    /**
     * The EMG assessment's results, one 'O' frame a type, from the EMG seen since the app chose the
     * assessment: rest is EMG up to twice its lowest value, a contraction what lies above (as the app
     * counts contractions). 0 stability: the rest's mean and variation; 1 fast: the highest EMG and
     * the seconds from a contraction's peak back to rest; 2 slow: the contractions' mean, variation
     * and those seconds; 3 breathing: the second channel's mean and variation at rest; 4 fatigue of
     * the first and last contraction (mean, peak) in percent, and the second channel's share of the
     * contractions in percent.
     */
    private void emgReport() {
        int lowest = Integer.MAX_VALUE;
        for (int[] sample : mEmg) {
            lowest = Math.min(lowest, sample[0]);
        }
        List<Integer> rest = new ArrayList<>(), work = new ArrayList<>(), restSecond = new ArrayList<>();
        List<int[]> contractions = new ArrayList<>();
        int[] current = null;
        long workSum = 0, workSecond = 0;
        int relaxTicks = 0;
        for (int[] sample : mEmg) {
            if (sample[0] > 2 * lowest) {
                if (current == null) {
                    // sum, count, peak, ticks since the peak
                    current = new int[4];
                    contractions.add(current);
                }
                current[0] += sample[0];
                current[1]++;
                current[3] = sample[0] >= current[2] ? 0 : current[3] + 1;
                current[2] = Math.max(current[2], sample[0]);
                work.add(sample[0]);
                workSum += sample[0];
                workSecond += sample[1];
            } else {
                if (current != null) {
                    relaxTicks += current[3] + 1;
                    current = null;
                }
                rest.add(sample[0]);
                restSecond.add(sample[1]);
            }
        }
        int relaxed = contractions.size() - (current == null ? 0 : 1);
        int relaxHundredths = relaxed == 0 ? 0 : relaxTicks * 100 / RATE / relaxed;
        int[] first = contractions.isEmpty() ? new int[]{0, 1, 0} : contractions.get(0);
        int[] last = contractions.isEmpty() ? first : contractions.get(contractions.size() - 1);
        int tonicDrop = first[0] == 0 ? 0 : Math.max(0, 100 - last[0] * first[1] * 100 / (last[1] * first[0]));
        int fastDrop = first[2] == 0 ? 0 : Math.max(0, 100 - last[2] * 100 / first[2]);
        send(String.format("O0%05d%03d", hundredths(mean(rest)), Math.min(999, hundredths(variation(rest)))));
        send(String.format("O1%05d%03d", Math.min(99999, work.stream().mapToInt(Integer::intValue).max().orElse(0) * 100), relaxHundredths));
        send(String.format("O2%05d%03d%03d", hundredths(mean(work)), Math.min(999, hundredths(variation(work))), relaxHundredths));
        send(String.format("O3%05d%03d", hundredths(mean(restSecond)), Math.min(999, hundredths(variation(restSecond)))));
        send(String.format("O4%03d%03d%03d", Math.min(999, tonicDrop), Math.min(999, fastDrop), workSum == 0 ? 0 : workSecond * 100 / workSum));
    }

    private static double mean(List<Integer> values) {
        return values.stream().mapToInt(Integer::intValue).average().orElse(0);
    }

    /** Coefficient of variation: standard deviation over the mean. */
    private static double variation(List<Integer> values) {
        double mean = mean(values);
        double squares = values.stream().mapToDouble(v -> (v - mean) * (v - mean)).average().orElse(0);
        return mean == 0 ? 0 : Math.sqrt(squares) / mean;
    }

    private static int hundredths(double value) {
        return (int) Math.min(99999, Math.round(value * 100));
    }

    private final Runnable mStream = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            // relax for 5 s, squeeze for 5 s
            boolean squeezing = (mTick / (5 * RATE)) % 2 == 1;
            int pressure = Math.min(199, airPressure + (squeezing ? squeeze : 2));
            int emg = squeezing ? 800 + (mTick % RATE) * 40 : 120;
            send(String.format("%03d", pressure));
            send(String.format("Y1%04d", emg));
            send(String.format("Y2%04d", emg / 2));
            if (mDrilling && isEmgAssessment()) {
                mEmg.add(new int[]{emg, emg / 2});
            }
            if (mPhase >= 0) {
                mAssessment.add(new int[]{mPhase, pressure});
            }
            mTick++;
            mHandler.postDelayed(this, 1000 / RATE);
        }
    };

    private void startRunning() {
        if (!mRunning) {
            mRunning = true;
            mTick = 0;
            mHandler.post(mStream);
        }
    }

    private void stopRunning() {
        mRunning = false;
        mHandler.removeCallbacks(mStream);
    }

    /** Battery runs low: the device reports it. */
    public void setBattery(int level) {
        battery = level;
        send("G" + level);
    }

    /** An alarm: air leak ('1'), over-pressure ('2'), pressure-channel error ('3'). */
    public void alarm(char air) {
        send("A" + air + "000000");
    }
}
