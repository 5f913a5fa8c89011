/*
 * Plain holder for one settings group read by SettingAdapter; subModels starts empty, so a new
 * group has no options.
 */
package com.taltavel.fhr.setting;

import java.util.ArrayList;
import java.util.List;

/** 设置的一组：标题行(开关或展开箭头，或一个入口)和单选的选项 */
public class SettingModel {
    public int indexRow;
    public boolean isSwitch;
    /** 展开(开关时为开) */
    public boolean hasOpen;
    public String title;
    /** 只是一个入口，没有选项 */
    public boolean isItem;
    public List<SettingSubModel> subModels = new ArrayList<>();
}
