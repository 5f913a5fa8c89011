/*
 * One selectable option of a settings group: its label and whether it is the chosen one.
 */
package com.taltavel.fhr.setting;

/** 设置项的一个选项 */
public class SettingSubModel {
    public String title;
    public boolean hasSelected;

    public SettingSubModel(String title, boolean hasSelected) {
        this.title = title;
        this.hasSelected = hasSelected;
    }
}
