/*
 * Serializable holder for one training run: the item's name, codes, kind, type id and duration,
 * plus its place inside a scheme. Subclasses add the settings for each mode. They also fill the
 * plan and comparison codes through setters, because the full constructor leaves those two at
 * zero.
 */
package com.selviro.ysframework.bean;

import java.io.Serializable;

/**
 *    desc   : 训练参数：项目、时长，以及所属方案的阶段和项目
 */
public class BaseDrillParam implements Serializable {
    /**
     * Fixed version id, so adding fields does not by itself make earlier serialized forms
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Set only by the constructors and with no setter, so the scheme flag is fixed for the
     * object's life.
     */
    private boolean isScheme;
    /**
     * Scheme position: how many items the scheme has and which one this is; both stay zero for an
     * object built with the short constructor.
     */
    private int schemeProjectTotalCount;
    private int schemeProjectCurrentIndex;
    private String drillName;
    private String projectCode;
    private String projectKind;
    private int projectTypeId;
    /** 秒 */
    private int drillTime;
    /**
     * Scheme identifiers; zero unless passed in or set.
     */
    private long schemeCode;
    private long schemeStageCode;
    private long schemeStageProjectCode;
    /**
     * Neither constructor sets this; RecoveryDrillParam and StressDrillParam set it after calling
     * super.
     */
    private long schemeTcocomparitionCode;
    /**
     * Among the classes here, only RecoveryDrillParam sets this; the others leave it zero.
     */
    private long projectPlanCode;

    /**
     * Single-item form: every other field keeps its default, null for strings and zero for
     * numbers.
     */
    public BaseDrillParam(boolean isScheme) {
        this.isScheme = isScheme;
    }

    /**
     * Scheme form: fills everything except the comparison and plan codes, which callers set
     * afterwards.
     */
    public BaseDrillParam(boolean isScheme, int schemeProjectTotalCount, int schemeProjectCurrentIndex, String drillName,
                          String projectCode, String projectKind, int projectTypeId, int drillTime, long schemeCode,
                          long schemeStageCode, long schemeStageProjectCode) {
        this.isScheme = isScheme;
        this.schemeProjectTotalCount = schemeProjectTotalCount;
        this.schemeProjectCurrentIndex = schemeProjectCurrentIndex;
        this.drillName = drillName;
        this.projectCode = projectCode;
        this.projectKind = projectKind;
        this.projectTypeId = projectTypeId;
        this.drillTime = drillTime;
        this.schemeCode = schemeCode;
        this.schemeStageCode = schemeStageCode;
        this.schemeStageProjectCode = schemeStageProjectCode;
    }

    public boolean isScheme() {
        return isScheme;
    }

    public int getSchemeProjectTotalCount() {
        return schemeProjectTotalCount;
    }

    public void setSchemeProjectTotalCount(int schemeProjectTotalCount) {
        this.schemeProjectTotalCount = schemeProjectTotalCount;
    }

    public int getSchemeProjectCurrentIndex() {
        return schemeProjectCurrentIndex;
    }

    public void setSchemeProjectCurrentIndex(int schemeProjectCurrentIndex) {
        this.schemeProjectCurrentIndex = schemeProjectCurrentIndex;
    }

    public String getDrillName() {
        return drillName;
    }

    public void setDrillName(String drillName) {
        this.drillName = drillName;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getProjectKind() {
        return projectKind;
    }

    public void setProjectKind(String projectKind) {
        this.projectKind = projectKind;
    }

    public int getProjectTypeId() {
        return projectTypeId;
    }

    public void setProjectTypeId(int projectTypeId) {
        this.projectTypeId = projectTypeId;
    }

    public int getDrillTime() {
        return drillTime;
    }

    public void setDrillTime(int drillTime) {
        this.drillTime = drillTime;
    }

    public long getSchemeCode() {
        return schemeCode;
    }

    public void setSchemeCode(long schemeCode) {
        this.schemeCode = schemeCode;
    }

    public long getSchemeStageCode() {
        return schemeStageCode;
    }

    public void setSchemeStageCode(long schemeStageCode) {
        this.schemeStageCode = schemeStageCode;
    }

    public long getSchemeStageProjectCode() {
        return schemeStageProjectCode;
    }

    public void setSchemeStageProjectCode(long schemeStageProjectCode) {
        this.schemeStageProjectCode = schemeStageProjectCode;
    }

    public long getSchemeTcocomparitionCode() {
        return schemeTcocomparitionCode;
    }

    public void setSchemeTcocomparitionCode(long schemeTcocomparitionCode) {
        this.schemeTcocomparitionCode = schemeTcocomparitionCode;
    }

    public long getProjectPlanCode() {
        return projectPlanCode;
    }

    public void setProjectPlanCode(long projectPlanCode) {
        this.projectPlanCode = projectPlanCode;
    }
}
