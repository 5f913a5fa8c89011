package com.taltavel.greendao;

import com.elnovo.jjs.elnovo.Application;

/**
 * 本地监护记录的存取
 */
public class RecordDBManager {

    public static void insertARecord(CheckRecord record) {
        Application.getInstance().getDaoSession().getCheckRecordDao().insertOrReplace(record);
    }
}
