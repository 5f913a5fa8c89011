/*
 * Holds device command frames built once through CommandUtils, a toast for unsupported functions,
 * and the builder for staged training plans on the rehabilitation ball. The command frames are
 * static byte arrays shared by every caller, so they must not be changed in place. getStageParam
 * works out each stage's repetitions and timings from the stage index and the count of past
 * training.
 */
package com.selviro.ysframework.app;

import com.hjq.toast.ToastUtils;
import com.selviro.ysframework.R;
import com.selviro.ysframework.bean.KfqDrillParam;
import com.selviro.ysframework.other.CommandUtils;

/**
 *    desc   : 常量：设备指令
 */
public final class AppConstant {

    /** 提示设备不支持该功能 */
    public static void checkNoSupportFunction() {
        ToastUtils.show(R.string.no_support_function);
    }

    public static final class Command {
        /** 查询版本(回复 V) */
        public static final byte[] DEVICE_VERSION = CommandUtils.COMMAND_DEV_VERSION;
        /** 查询剩余租赁次数(回复 K) */
        public static final byte[] LEASE_REMAINING_NUMBER = CommandUtils.COMMAND_LEASE_COUNT;
        /** 读取音量(回复 L) */
        public static final byte[] VOLUME_READ = CommandUtils.frame("L?");

        /** 盆底肌训练：充放气和压力评估的阶段 */
        public static final class PDJXL {
            /** 充气到 50mmHg / 评估充气到 50、35 */
            public static final byte[] AIRTOFIVE = CommandUtils.frame("Q5");
            public static final byte[] EVALUATION_50 = CommandUtils.frame("Q5");
            public static final byte[] EVALUATION_35 = CommandUtils.frame("Q3");
            /** 停止充气并放气 */
            public static final byte[] STOPCommand = CommandUtils.frame("Q0");
            /** 充气前关闭放气阀(回复 E9) */
            public static final byte[] GBQFCommand = CommandUtils.frame("E9");
            /** 评估的阶段：放松、收缩、Ⅰ类肌纤维、Ⅱ类肌纤维 */
            public static final byte[] REST = CommandUtils.frame("J0");
            public static final byte[] SHRINK = CommandUtils.frame("J1");
            public static final byte[] FIBER_I = CommandUtils.frame("J2");
            public static final byte[] FIBER_II = CommandUtils.frame("J3");
            /** 评估结束(回复 P6 评估结果) */
            public static final byte[] ASSESS_FINNISH = CommandUtils.frame("J8");
            /** 停止阶段训练 */
            public static final byte[] STAGESTOP = CommandUtils.frame("J9");
        }
    }

    /**
     * 康复球阶段训练：热身走动，缓慢增长期(收缩保持放松)，快速增长期(快速收缩)，随缘期走动。
     * 阶段越高保持越久、次数越多；已训练的天数越多快速收缩越多。球号 B4/B5/B6 为 4/5/6
     */
    public static final class KfqDrill {
        /**
         * Length in seconds of each walking phase; it is used for both the warm-up and the closing
         * walk and in the timing offsets.
         */
        public static final int WALK_SECONDS = 60;

        public static KfqDrillParam getStageParam(String projectcode, int stageIndex, int drillCount) {
            // The ball number is the second character of the project code, so B5 gives 5; a null
            // or one-character code falls back to 4.
            int ball = projectcode == null || projectcode.length() < 2 ? 4 : projectcode.charAt(1) - '0';
            KfqDrillParam param = new KfqDrillParam(1, "BP", projectcode,
                    com.blankj.utilcode.util.StringUtils.getString(com.blankj.utilcode.util.ResourceUtils.getStringIdByName("stage_drill_" + stageIndex)),
                    stageIndex, ball, drillCount);
            // The slow command's value grows by 2 per stage, and its middle shrink value is 2 +
            // stage: stage 2 passes 12 and 4.
            KfqDrillParam.Command slow = new KfqDrillParam.Command(8 + stageIndex * 2).shrink(3, 2 + stageIndex, 5);
            // The fast command's value grows with drillCount but stops at 20: drillCount 3 gives
            // 13, and drillCount 15 gives 20.
            KfqDrillParam.Command fast = new KfqDrillParam.Command(10 + Math.min(drillCount, 10)).quickShrink(1, 1, 1);
            param.addCommand(new KfqDrillParam.Command(1).walk(WALK_SECONDS))
                    .addCommand(slow)
                    .addCommand(new KfqDrillParam.Command(1).rest(0, 30))
                    .addCommand(fast)
                    .addCommand(new KfqDrillParam.Command(1).walk(WALK_SECONDS));
            // Start of the fast phase in seconds: the warm-up walk, plus slow repetitions times
            // the summed shrink values, plus the 30-second rest. With a slow count of 12 at stage
            // 2, this is 60 + 12 × (3 + 2 + 2 + 5) + 30 = 234.
            int fastStart = WALK_SECONDS + slow.getCount() * (3 + 2 + stageIndex + 5) + 30;
            // The third value adds 2 seconds per fast repetition, so 13 repetitions give fastStart
            // + 26.
            param.setStageTimes(WALK_SECONDS, fastStart, fastStart + fast.getCount() * 2, WALK_SECONDS);
            return param;
        }
    }
}
