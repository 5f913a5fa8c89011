/*
 * Adds a drill type and an owned list of project segments to the shared fields. The list is never
 * null, because the constructor goes through setProjectParam.
 */
package com.selviro.ysframework.bean;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 压力训练、压力评估的参数
 */
public class StressDrillParam extends BaseDrillParam {
    /** 1 阶段，2 评估，3 快肌，4 慢肌，5 快慢肌，6 低阶，7 高阶 */
    private int drillType;
    private List<ProjectParamBean> projectParam;

    public StressDrillParam(boolean isScheme, int total, int index, String drillName, String projectCode, String projectKind,
                            int projectTypeId, int drillTime, long schemeCode, long schemeStageCode, long schemeStageProjectCode,
                            long tcocomparitionCode, int drillType, List<ProjectParamBean> projectParam) {
        super(isScheme, total, index, drillName, projectCode, projectKind, projectTypeId, drillTime, schemeCode, schemeStageCode,
                schemeStageProjectCode);
        setSchemeTcocomparitionCode(tcocomparitionCode);
        this.drillType = drillType;
        setProjectParam(projectParam);
    }

    public int getDrillType() {
        return drillType;
    }

    public List<ProjectParamBean> getProjectParam() {
        return projectParam;
    }

    public void setProjectParam(List<ProjectParamBean> projectParam) {
        // Always a private copy: later changes to the list passed in do not reach this object, and
        // null becomes an empty list.
        this.projectParam = projectParam == null ? new ArrayList<>() : new ArrayList<>(projectParam);
    }

    /**
     * Appends to the internal copy, which getProjectParam also returns directly.
     */
    public void addProjectParam(ProjectParamBean bean) {
        projectParam.add(bean);
    }
}
