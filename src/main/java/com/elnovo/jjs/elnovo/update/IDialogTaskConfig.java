/*
 * Contract for a dialog shown through a queue that is grouped by id and ordered by priority, with
 * its own show trigger and visibility state.
 */
package com.elnovo.jjs.elnovo.update;

/**
 * 按分组和优先级排队显示的弹窗
 */
public interface IDialogTaskConfig {
    String configDialogGroupId();

    String configDialogId();

    int configPriority();

    /** 0 按优先级显示下一个，2 移除整组 */
    int configNextShowHandle();

    void configTriggerShow();

    boolean configIsShow();
}
