/*
 * Uses the scheme constructor of BaseDrillParam, then sets the two codes that constructor skips:
 * the plan code and the comparison code.
 */
package com.selviro.ysframework.bean;

/**
 *    desc   : 电疗康复(胸部、腹部、盆底肌)的参数
 */
public class RecoveryDrillParam extends BaseDrillParam {
    /** 自定义的通道、波形、预设，可为空 */
    private final ProjectParamBean customParam;

    /**
     * The parameter order differs from the base: projectPlanCode comes before the scheme codes and
     * tcocomparitionCode after them. Since all of them are long, swapped arguments still compile.
     */
    public RecoveryDrillParam(boolean isScheme, int total, int index, String drillName, String projectCode, String projectKind,
                              int projectTypeId, int drillTime, long projectPlanCode, long schemeCode, long schemeStageCode,
                              long schemeStageProjectCode, long tcocomparitionCode, ProjectParamBean customParam) {
        super(isScheme, total, index, drillName, projectCode, projectKind, projectTypeId, drillTime, schemeCode, schemeStageCode,
                schemeStageProjectCode);
        setProjectPlanCode(projectPlanCode);
        setSchemeTcocomparitionCode(tcocomparitionCode);
        this.customParam = customParam;
    }

    public ProjectParamBean getCustomParam() {
        return customParam;
    }
}
