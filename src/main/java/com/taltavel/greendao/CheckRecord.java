package com.taltavel.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 本地保存的一条监护记录
 */
@Entity
public class CheckRecord {
    @Id
    public String id;
    /** 监护时长，秒 */
    public String checkDuration;
    /** 胎心数据文件名 */
    public String fhrPath;
    /** 胎心音文件名 */
    public String audioPath;
    /** 开始时间，毫秒 */
    public String createTime;
    public String deviceName;

    @Generated(hash = 1456370372)
    public CheckRecord(String id, String checkDuration, String fhrPath, String audioPath, String createTime,
            String deviceName) {
        this.id = id;
        this.checkDuration = checkDuration;
        this.fhrPath = fhrPath;
        this.audioPath = audioPath;
        this.createTime = createTime;
        this.deviceName = deviceName;
    }

    @Generated(hash = 1813296318)
    public CheckRecord() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCheckDuration() {
        return this.checkDuration;
    }

    public void setCheckDuration(String checkDuration) {
        this.checkDuration = checkDuration;
    }

    public String getFhrPath() {
        return this.fhrPath;
    }

    public void setFhrPath(String fhrPath) {
        this.fhrPath = fhrPath;
    }

    public String getAudioPath() {
        return this.audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
