/*
 * Electromyography training settings on top of the shared drill fields. Only the scheme flag goes
 * through the constructor; everything else is set afterwards.
 */
package com.selviro.ysframework.bean;

/**
 *    desc   : 肌电训练、肌电评估的参数
 */
public class EMGDrillParam extends BaseDrillParam {
    /**
     * Screen title, kept apart from the inherited drillName.
     */
    private String title;
    /** 1 生物反馈，2 肌电触发，3 排尿控制，4 1分钟肌电评估，5 3分钟肌电评估 */
    private int drillType;
    /**
     * A single project segment, unlike the list held by StressDrillParam; null until set.
     */
    private ProjectParamBean projectParam;

    public EMGDrillParam(boolean isScheme) {
        super(isScheme);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDrillType() {
        return drillType;
    }

    public void setDrillType(int drillType) {
        this.drillType = drillType;
    }

    public ProjectParamBean getProjectParam() {
        return projectParam;
    }

    public void setProjectParam(ProjectParamBean projectParam) {
        this.projectParam = projectParam;
    }
}
