// Part of the replacement server (see ReplacementServer): what the fetal-heart server computes from
// an uploaded fhr file (4 samples a second, 10 ints a sample: fhr1, fhr2, afm, toco, fhrSignal,
// afmFlag, fmFlag, devicePower, 0, tocoReset): movement counts and a five-item score (0-2 each).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

import static server.FhrApi.RATE;
import static server.FhrApi.STRIDE;

final class FhrScore {
    /** Shortest record that can be scored, seconds. */
    static final int MIN_SECONDS = 600;
    /** Movements closer than this count once when merged, seconds. */
    static final int MERGE_SECONDS = 120;

    private FhrScore() {
    }

    /** {automatic movements, manual marks, merged movements}: rising edges of afmFlag and fmFlag. */
    static int[] movements(int[] data) {
        int auto = 0, manual = 0, merged = 0;
        int lastMerged = -MERGE_SECONDS * RATE;
        boolean afmBefore = false, fmBefore = false;
        for (int i = 0; i + STRIDE <= data.length; i += STRIDE) {
            boolean afm = data[i + 5] == 1, fm = data[i + 6] == 1;
            boolean event = false;
            if (afm && !afmBefore) {
                auto++;
                event = true;
            }
            if (fm && !fmBefore) {
                manual++;
                event = true;
            }
            int sample = i / STRIDE;
            if (event && sample - lastMerged >= MERGE_SECONDS * RATE) {
                merged++;
                lastMerged = sample;
            }
            afmBefore = afm;
            fmBefore = fm;
        }
        return new int[]{auto, manual, merged};
    }

    /** {success, errmsg_text, param: {score, items: [{value, remark}]}} */
    static JsonObject score(int[] data) {
        int samples = data.length / STRIDE;
        int[] fhr = new int[samples];
        int valid = 0;
        for (int i = 0; i < samples; i++) {
            int value = data[i * STRIDE];
            fhr[i] = value >= 50 && value <= 210 ? value : 0;
            if (fhr[i] > 0) {
                valid++;
            }
        }
        JsonObject result = new JsonObject();
        if (samples < MIN_SECONDS * RATE || valid * 2 < samples) {
            result.addProperty("success", false);
            result.addProperty("errmsg_text", samples < MIN_SECONDS * RATE ? "监护时长不足10分钟，无法评分" : "有效胎心数据不足，无法评分");
            return result;
        }
        int baseline = baseline(fhr);
        int[] episodes = episodes(fhr, baseline);
        double[] variability = variability(fhr, baseline);
        int amplitude = (int) Math.round(variability[0]);
        int cycles = (int) Math.round(variability[1]);
        int[] values = {
                baseline >= 110 && baseline <= 160 ? 2 : baseline >= 100 && baseline <= 170 ? 1 : 0,
                amplitude >= 10 && amplitude <= 25 ? 2 : amplitude >= 5 ? 1 : 0,
                cycles >= 6 ? 2 : cycles >= 3 ? 1 : 0,
                episodes[0] >= 5 ? 2 : episodes[0] >= 1 ? 1 : 0,
                episodes[1] == 0 ? 2 : episodes[1] == 1 ? 1 : 0};
        String[] remarks = {baseline + "bpm", amplitude + "bpm", cycles + "次/分", episodes[0] + "次", episodes[1] + "次"};
        JsonArray items = new JsonArray();
        int total = 0;
        for (int i = 0; i < values.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("value", values[i]);
            item.addProperty("remark", remarks[i]);
            items.add(item);
            total += values[i];
        }
        JsonObject param = new JsonObject();
        param.addProperty("score", String.valueOf(total));
        param.add("items", items);
        result.addProperty("success", true);
        result.add("param", param);
        return result;
    }

    /** Mean of the valid heart rates within 15 bpm of their median (accelerations and decelerations left out). */
    static int baseline(int[] fhr) {
        int[] valid = Arrays.stream(fhr).filter(v -> v > 0).sorted().toArray();
        int median = valid[valid.length / 2];
        return (int) Math.round(Arrays.stream(valid).filter(v -> Math.abs(v - median) < 15).average().getAsDouble());
    }

    /**
     * {accelerations, decelerations}: runs of 15 s or more above (below) the baseline by more than 7 bpm
     * that reach 15 bpm above (below) it.
     */
    static int[] episodes(int[] fhr, int baseline) {
        int[] counts = new int[2];
        for (int sign = 1, k = 0; k < 2; sign = -1, k++) {
            int run = 0, peak = 0;
            for (int i = 0; i <= fhr.length; i++) {
                int delta = i < fhr.length && fhr[i] > 0 ? sign * (fhr[i] - baseline) : 0;
                if (delta > 7) {
                    run++;
                    peak = Math.max(peak, delta);
                } else {
                    counts[k] += run >= 15 * RATE && peak >= 15 ? 1 : 0;
                    run = 0;
                    peak = 0;
                }
            }
        }
        return counts;
    }

    /** {mean amplitude (max - min per minute), mean cycles per minute (crossings of the minute's mean / 2)}, episodes left out. */
    static double[] variability(int[] fhr, int baseline) {
        int minute = 60 * RATE;
        double amplitude = 0, cycles = 0;
        int minutes = 0;
        for (int start = 0; start + minute <= fhr.length; start += minute) {
            int min = Integer.MAX_VALUE, max = 0, count = 0;
            long sum = 0;
            for (int i = start; i < start + minute; i++) {
                if (fhr[i] > 0 && Math.abs(fhr[i] - baseline) < 15) {
                    min = Math.min(min, fhr[i]);
                    max = Math.max(max, fhr[i]);
                    sum += fhr[i];
                    count++;
                }
            }
            if (count < minute / 2) {
                continue;
            }
            double mean = (double) sum / count;
            int crossings = 0;
            int side = 0;
            for (int i = start; i < start + minute; i++) {
                if (fhr[i] > 0 && Math.abs(fhr[i] - baseline) < 15 && fhr[i] != mean) {
                    int now = fhr[i] > mean ? 1 : -1;
                    if (side != 0 && now != side) {
                        crossings++;
                    }
                    side = now;
                }
            }
            amplitude += max - min;
            cycles += crossings / 2.0;
            minutes++;
        }
        return minutes == 0 ? new double[]{0, 0} : new double[]{amplitude / minutes, cycles / minutes};
    }
}
