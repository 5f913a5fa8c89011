/*
 * Turns a list of template parameters into a DrillBean timeline for a pressure-training session.
 * The timeline holds commands, drill types, optional sounds and completion counts keyed by
 * millisecond offset, plus one amplitude value per 200 ms. getDrillBean repeats the template's
 * shrink/relax cycles until the requested length is filled, and cuts the last phase at the end. A
 * single parameter with mode 52 and the YLPG code instead gets the fixed 69-second layout built by
 * assessment and phase. fill is the only place that appends amplitudes, so the list length follows
 * from the covered time.
 */
package com.selviro.ysframework.other;

import com.blankj.utilcode.util.StringUtils;
import com.selviro.ysframework.R;
import com.selviro.ysframework.bean.DrillBean;
import com.selviro.ysframework.bean.DrillCommandBean;
import com.selviro.ysframework.bean.ProjectParamBean;

import java.util.List;

/**
 *    desc   : 由模板参数生成压力训练的时间线(每 200 毫秒一个点)
 */
public final class DrillParamUtils {
    /** 压力评估的参数编码 */
    public static final long YLPG = 52001;
    /**
     * Milliseconds per amplitude point.
     */
    private static final int STEP = 200;

    /**
     * @param totalSecond  训练秒数，-1 为模板一遍的时长；模板不够长时重复
     * @param stressAverage 平均压力，收缩强度按它的百分比
     * @param showSound    是否加入提示音
     */
    public static DrillBean getDrillBean(int totalSecond, int stressAverage, List<ProjectParamBean> params, boolean showSound) {
        DrillBean bean = new DrillBean();
        // Only a list holding exactly this one parameter takes the fixed assessment path.
        if (params.size() == 1 && params.get(0).modeId == 52 && params.get(0).code == YLPG) {
            return assessment(bean, stressAverage);
        }
        int templateSeconds = 0;
        for (ProjectParamBean param : params) {
            // Length of one template pass. For example, count 3 with shrink 5 s and relax 5 s
            // gives 30 s.
            templateSeconds += param.count * (param.shrinkTime + param.relaxTime);
        }
        // -1, or any negative value, means one template pass.
        int total = totalSecond < 0 ? templateSeconds : totalSecond;
        bean.drillTotalTime = total;
        long end = total * 1000L;
        long time = 0;
        int done = 0;
        // Raised to at least 10, so a stressAverage of 0 still gives visible amplitudes.
        int base = Math.max(10, stressAverage);
        // The templateSeconds guard stops endless looping when every parameter contributes zero
        // seconds. Each pass with a positive length advances time.
        while (templateSeconds > 0 && time < end) {
            for (ProjectParamBean param : params) {
                for (int i = 0; i < param.count && time < end; i++) {
                    long shrinkEnd = Math.min(end, time + param.shrinkTime * 1000L);
                    bean.commandMap.put(time, new DrillCommandBean(param.shrinkTime, StringUtils.getString(R.string.shrink), 1));
                    // Shrinks of 2 s or less get type 41, and longer shrinks get type 42.
                    bean.typeMap.put(time, param.shrinkTime <= 2 ? 41 : 42);
                    if (showSound) {
                        bean.soundMap.put(time, param.shrinkTime <= 2 ? R.raw.quick_shirk : R.raw.frag);
                    }
                    // Percent below 100 is raised to 100. For example, base 40 and percent 150
                    // give 40*150/100 = 60.
                    fill(bean, time, shrinkEnd, base * Math.max(100, param.percent) / 100);
                    done++;
                    // The count is keyed at the end of each shrink, even when the shrink was
                    // clipped at the end of the session.
                    bean.countMap.put(shrinkEnd, done);
                    long relaxEnd = Math.min(end, shrinkEnd + param.relaxTime * 1000L);
                    // The relax phase is skipped when the shrink already reached the end or
                    // relaxTime is 0.
                    if (shrinkEnd < relaxEnd) {
                        bean.commandMap.put(shrinkEnd, new DrillCommandBean(param.relaxTime, StringUtils.getString(R.string.relax), 0));
                        bean.typeMap.put(shrinkEnd, 0);
                        if (showSound) {
                            bean.soundMap.put(shrinkEnd, R.raw.relax);
                        }
                        // Relax amplitude is half of base. For example, base 40 gives 20.
                        fill(bean, shrinkEnd, relaxEnd, base / 2);
                    }
                    // The next repetition starts where this relax ended.
                    time = relaxEnd;
                }
            }
        }
        bean.drillTotalCount = done;
        return bean;
    }

    /** 压力评估 69 秒：放松 15 秒，收缩 11 秒，Ⅱ类肌纤维(快速收缩) 19 秒，Ⅰ类肌纤维(持续收缩) 24 秒 */
    private static DrillBean assessment(DrillBean bean, int stressAverage) {
        // Same floor of 10 as the normal path.
        int base = Math.max(10, stressAverage);
        bean.drillTotalTime = 69;
        // The phases run back to back: 0–15 s, 15–26 s, 26–45 s and 45–69 s. With base 40 the
        // amplitudes are 20, 80, 80 and 60. No sounds or counts are added.
        phase(bean, 0, 15, R.string.relax, 0, 0, base / 2);
        phase(bean, 15, 11, R.string.shrink, 1, 0, base * 2);
        phase(bean, 26, 19, R.string.quick_shrink, 1, 41, base * 2);
        phase(bean, 45, 24, R.string.keep_shrink_k, 1, 42, base * 3 / 2);
        bean.drillTotalCount = 0;
        return bean;
    }

    /**
     * Writes one command and one type at the phase start, then fills amplitudes for its whole
     * length.
     */
    private static void phase(DrillBean bean, int start, int seconds, int name, int type, int drillType, int amplitude) {
        long time = start * 1000L;
        bean.commandMap.put(time, new DrillCommandBean(seconds, StringUtils.getString(name), type));
        bean.typeMap.put(time, drillType);
        fill(bean, time, time + seconds * 1000L, amplitude);
    }

    /**
     * The end is exclusive, so a partial step still adds a point. For example, 0–5000 ms gives 25
     * points and 0–5100 ms gives 26.
     */
    private static void fill(DrillBean bean, long from, long to, int amplitude) {
        for (long t = from; t < to; t += STEP) {
            bean.amplitudeList.add(amplitude);
        }
    }
}
