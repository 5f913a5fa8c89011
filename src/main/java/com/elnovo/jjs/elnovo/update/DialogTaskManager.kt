/*
 * Keeps one global queue of dialog tasks and shows one at a time per group, highest priority
 * first. addWhenShow enqueues a task, skips duplicates in matching groups, sorts by descending
 * priority and opens the head of the current group. removeWhenDismissAndShowNext must be called on
 * dismiss; it drops the task and, by the task's next-show mode, shows the next one or clears the
 * group. filterGroup counts tasks in commonGroup or currentDifGroup as matching any group, and
 * isOpenShow gates every display.
 */
package com.elnovo.jjs.elnovo.update

/**
 * dialog任务
 */
@Suppress("unused")
object DialogTaskManager {
    /**
     * Sorted by descending configPriority after each add that leaves more than one task, so
     * firstOrNull in openCurrentGroupDialog picks the highest priority.
     */
    var mTasks = ArrayList<IDialogTaskConfig>()
    @JvmStatic
    var commonGroup = ""
    @JvmStatic
    var currentDifGroup = "-1"
    @JvmStatic
    var isOpenShow = true

    /**
     * 添加触发
     */
    @JvmStatic
    fun addWhenShow(dialog: IDialogTaskConfig) {
        // Any non-common group becomes currentDifGroup, so filterGroup then matches its tasks for
        // every group.
        if (dialog.configDialogGroupId() != commonGroup) {
            currentDifGroup = dialog.configDialogGroupId()
        }
        // An empty queue shows the task at once, skipping the duplicate check and
        // openCurrentGroupDialog.
        if (mTasks.isEmpty()) {
            /**
             * 本次没队列数据时，直接展示
             * 其他情况交由自动触发就好
             */
            mTasks.add(dialog)
            showDialog(dialog)
            return
        }
        // A duplicate is a task with the same dialog id in a matching group; the new instance is
        // then dropped, but sorting and opening still run.
        val filterTask =
                mTasks.filter {
                    filterGroup(it.configDialogGroupId(), dialog.configDialogGroupId())
                }.firstOrNull {
                    it.configDialogId() == dialog.configDialogId()
                }
        if (null == filterTask) {
            //判断此弹窗是否已经存在过了
            mTasks.add(dialog)
        }
        if (mTasks.size > 1) {
            // Comparing o2 to o1 gives descending order: priorities 1, 5, 3 become 5, 3, 1. The
            // sort is stable, so equal priorities keep insertion order.
            mTasks.sortWith { o1, o2 -> o2.configPriority().compareTo(o1.configPriority()) }
        }
        openCurrentGroupDialog(dialog.configDialogGroupId())
    }

    /**
     * 消失时
     * 没销毁会一直持有
     */
    @JvmStatic
    fun removeWhenDismissAndShowNext(dialog: IDialogTaskConfig) {
        mTasks.removeAll { it.configDialogId() == dialog.configDialogId() && dialog.configDialogGroupId() == it.configDialogGroupId() }
        // Mode 0 shows the highest-priority matching task and mode 2 removes all matching tasks;
        // any other value shows nothing and leaves the rest queued.
        when (dialog.configNextShowHandle()) {
            0 -> {//从高到低优先级顺序依次弹出
                val findNext = mTasks.filter {
                    filterGroup(it.configDialogGroupId(), dialog.configDialogGroupId())
                }.maxByOrNull { it.configPriority() }
                if (null != findNext) {
                    showDialog(findNext)
                }
            }
            2 -> {//全不显示
                mTasks.removeAll {
                    filterGroup(it.configDialogGroupId(), dialog.configDialogGroupId())
                }
            }
        }
    }

    private fun showDialog(dialog: IDialogTaskConfig) {
        // While closed, tasks stay queued; handleOpenShow(true) later opens the current group.
        if (isOpenShow) {
            dialog.configTriggerShow()
        }
    }

    /**
     * 开关弹窗显示，开启时显示当前组的弹窗
     */
    @JvmStatic
    fun handleOpenShow(isOpen: Boolean) {
        isOpenShow = isOpen
        if (isOpen) {
            openCurrentGroupDialog(currentDifGroup)
        }
    }

    /**
     * 按优先级顺序依次开启弹窗
     */
    @JvmStatic
    fun openCurrentGroupDialog(groupId: String) {
        if (groupId != commonGroup) {
            currentDifGroup = groupId
        }
        // If any matching task is already showing, nothing new opens, which keeps one dialog per
        // group at a time.
        if (mTasks.filter {
                    filterGroup(it.configDialogGroupId(), groupId)
                }.any { it.configIsShow() }) {
            return
        }
        val findNext = mTasks.firstOrNull {
            filterGroup(it.configDialogGroupId(), groupId)
        }
        if (null != findNext) {
            showDialog(findNext)
        }
    }

    /**
     * 过滤条件，false都不会执行_异常情况
     */
    private fun filterGroup(thisGroupId: String, otherGroupId: String): Boolean {
        // With commonGroup "" and currentDifGroup "-1", a task in group "" always matches; a task
        // in "A" matches only when otherGroupId or currentDifGroup is "A".
        return thisGroupId == commonGroup || thisGroupId == otherGroupId || thisGroupId == currentDifGroup
    }

}
