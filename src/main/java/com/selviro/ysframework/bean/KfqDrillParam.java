/*
 * Describes a ball training session as a list of Command groups built with chained calls, for
 * example addCommand(new Command(10).shrink(3, 2, 5).rest(5, 0)). Total time and total count are
 * recomputed from that list on each call, so they follow commands added later. Stage start times
 * are set only for stage training, through setStageTimes.
 */
package com.selviro.ysframework.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 康复球训练参数：动作序列，总时间和次数；阶段训练的各期开始时间(秒)
 */
public class KfqDrillParam implements Serializable {
    /**
     * Fixed version id; Command carries its own.
     */
    private static final long serialVersionUID = 1L;
    /** 1 阶段训练，2 自由训练，3 场景训练 */
    private final int drillType;
    /**
     * Identity of the session, fixed at construction.
     */
    private final String projectkind;
    private final String projectcode;
    private final String projectdesc;
    private final int stageIndex;
    private final int ballNum;
    private final int currentDrillDay;
    /**
     * Insertion order is the order of play; the list itself is returned, so callers can append to
     * it.
     */
    private final List<Command> commandList = new ArrayList<>();
    /** 训练中分数的增加，合计 100 */
    private final int[] scoreSplit = {20, 20, 20, 20, 20};
    /**
     * Seconds; all zero until setStageTimes is called.
     */
    private int stageSlowStartTime;
    private int stageFastStartTime;
    private int stageWalkStartTime;
    private int stageWalkTime;

    public KfqDrillParam(int drillType, String projectkind, String projectcode, String projectdesc, int stageIndex, int ballNum,
                         int currentDrillDay) {
        this.drillType = drillType;
        this.projectkind = projectkind;
        this.projectcode = projectcode;
        this.projectdesc = projectdesc;
        this.stageIndex = stageIndex;
        this.ballNum = ballNum;
        this.currentDrillDay = currentDrillDay;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public KfqDrillParam addCommand(Command command) {
        commandList.add(command);
        return this;
    }

    /** 阶段训练：缓慢增长期、快速增长期、随缘期的开始秒数和随缘期时长 */
    public void setStageTimes(int slowStart, int fastStart, int walkStart, int walkTime) {
        stageSlowStartTime = slowStart;
        stageFastStartTime = fastStart;
        stageWalkStartTime = walkStart;
        stageWalkTime = walkTime;
    }

    /** 毫秒 */
    public long getTotalTime() {
        // Each group adds count times its seconds per repeat. For example, Command(10) with
        // shrink(3, 2, 5) and rest(5, 0) gives 10 × 15 = 150 s, returned as 150000 ms. The long
        // cast keeps the product from overflowing int.
        long seconds = 0;
        for (Command command : commandList) {
            seconds += (long) command.count * command.getSeconds();
        }
        return seconds * 1000;
    }

    /** 要完成的收缩次数 */
    public int getTotalCount() {
        // Groups whose countConsumeType is 0 add nothing: with Command(10).shrink(...) and
        // Command(3).walk(20), the total is 10.
        int count = 0;
        for (Command command : commandList) {
            count += command.countConsumeType == 0 ? 0 : command.count;
        }
        return count;
    }

    public List<Command> getCommandList() {
        return commandList;
    }

    /**
     * Returns the field itself, so writes to the array change this object's split.
     */
    public int[] getScoreSplit() {
        return scoreSplit;
    }

    public int getDrillType() {
        return drillType;
    }

    public int getStageSlowStartTime() {
        return stageSlowStartTime;
    }

    public int getStageFastStartTime() {
        return stageFastStartTime;
    }

    public int getStageWalkStartTime() {
        return stageWalkStartTime;
    }

    public int getStageWalkTime() {
        return stageWalkTime;
    }

    public int getCurrentDrillDay() {
        return currentDrillDay;
    }

    public String getProjectkind() {
        return projectkind;
    }

    public String getProjectcode() {
        return projectcode;
    }

    public String getProjectdesc() {
        return projectdesc;
    }

    public int getStageIndex() {
        return stageIndex;
    }

    public int getBallNum() {
        return ballNum;
    }

    /**
     * 一组动作，重复 count 次，各段秒数；countConsumeType 1 收缩计次，2 快速收缩后放松计次，0 不计次
     */
    public static class Command implements Serializable {
        private static final long serialVersionUID = 1L;
        private final int count;
        private int walkTime;
        private int shrinkTime;
        private int keepShrinkTime;
        private int relaxTime;
        private int quickShrinkTime;
        private int quickShrinkRelaxTime;
        private int restTime;
        private int middleRestTime;
        /**
         * Zero until shrink or quickShrink runs. Whichever of the two is called last sets it, so
         * shrink(...).quickShrink(1, 1, 0) ends up not counted.
         */
        private int countConsumeType;

        public Command(int count) {
            this.count = count;
        }

        /**
         * Seconds, like every other segment setter.
         */
        public Command walk(int seconds) {
            walkTime = seconds;
            return this;
        }

        /** 收缩、保持、放松 */
        public Command shrink(int shrink, int keep, int relax) {
            shrinkTime = shrink;
            keepShrinkTime = keep;
            relaxTime = relax;
            countConsumeType = 1;
            return this;
        }

        /** 快速收缩和放松 */
        public Command quickShrink(int shrink, int relax, int countConsumeType) {
            quickShrinkTime = shrink;
            quickShrinkRelaxTime = relax;
            this.countConsumeType = countConsumeType;
            return this;
        }

        public Command rest(int rest, int middleRest) {
            restTime = rest;
            middleRestTime = middleRest;
            return this;
        }

        /**
         * Length of one repeat: the sum of all eight segments, each zero when not set.
         */
        int getSeconds() {
            return walkTime + shrinkTime + keepShrinkTime + relaxTime + quickShrinkTime + quickShrinkRelaxTime + restTime + middleRestTime;
        }

        public int getCount() {
            return count;
        }

        public int getWalkTime() {
            return walkTime;
        }

        public int getShrinkTime() {
            return shrinkTime;
        }

        public int getKeepShrinkTime() {
            return keepShrinkTime;
        }

        public int getRelaxTime() {
            return relaxTime;
        }

        public int getQuickShrinkTime() {
            return quickShrinkTime;
        }

        public int getQuickShrinkRelaxTime() {
            return quickShrinkRelaxTime;
        }

        public int getRestTime() {
            return restTime;
        }

        public int getMiddleRestTime() {
            return middleRestTime;
        }

        public int getCountConsumeType() {
            return countConsumeType;
        }
    }
}
